package mo.gov.iam.appdata.builder;

/**
 * The enum Verify status.
 */
public enum VerifyEnum {
    /**
     * Authorized verify enum.
     */
    Authorized, /**
     * Maintained verify enum.
     */
    Maintained, /**
     * Upgraded verify enum.
     */
    Upgraded, /**
     * Need auth verify enum.
     */
    NeedAuth
}
