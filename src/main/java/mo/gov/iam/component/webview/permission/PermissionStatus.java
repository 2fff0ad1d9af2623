/*
 * Lists five permission states, from Authorized through Unkonw, carrying no data.
 */
package mo.gov.iam.component.webview.permission;

public enum PermissionStatus {
    Authorized, Denied, Disabled, NotDetermined, Unkonw;
    PermissionStatus() {
    }
}
