package mo.gov.iam.appdata.domain;

/**
 * The enum App display type.
 */
public enum AppDisplayType {
    /**
     * Favorite app display type.
     */
    FAVORITE, /**
     * Normal app display type.
     */
    NORMAL, /**
     * Hidden app display type.
     */
    HIDDEN
}
