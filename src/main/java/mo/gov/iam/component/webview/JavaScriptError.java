package mo.gov.iam.component.webview;

/**
 * Error codes reported to the page as the code of {code, message}; the page sees the constant
 * name.
 */
public enum JavaScriptError {
    /**
     * The page receives name(), so renaming a constant changes the code string that every page
     * sees.
     */
    NOT_AUTHENTICATED, INVALID_PARAMETER, CLIENT_ERROR, SERVICE_ERROR;
    JavaScriptError() {
    }
}
