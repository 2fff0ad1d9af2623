package mo.gov.iam.appdata.domain;

/**
 * The enum App type.
 */
public enum AppType {
    /**
     * React app type.
     */
    REACT, /**
     * Web app type.
     */
    WEB
}
