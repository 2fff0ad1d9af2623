package mo.gov.iam.api.auth;

/**
 * The enum App auth type.
 */
public enum AppAuthType {
    /**
     * Mobile app auth type.
     */
    Mobile,
    /**
     * Gov service app auth type.
     */
    GovService
}
