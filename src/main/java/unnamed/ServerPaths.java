package unnamed;

/**
 * Paths of the pay gateway, relative to MyHttpClient.paymentBaseUrl.
 */
public class ServerPaths {

    /** The web cashier: POST with the form body "MSG=" + payInfo. */
    public static final String USER_PATH = "cashier";
}
