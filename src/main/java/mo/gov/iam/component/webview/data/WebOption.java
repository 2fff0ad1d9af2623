/*
 * Names the web view options, each paired with a string key held in value; value() returns that
 * key, so HIDE_MENU gives hideMenu.
 */
package mo.gov.iam.component.webview.data;

public enum WebOption {
    Native_NavBarColor("nativeNavBarColor"),
    Native_Mode("nativeMode"),
    HIDE_BOTTOM_BAR("hideBottomBar"),
    HIDE_NAVIGATION_BAR("hideNavigationBar"),
    HIDE_MENU("hideMenu"),
    IGNORE_SSL("ignoreSSL"),
    IGNORE_HEADER("ignoreHeader"),
    CONFIRM_QUIT("confirmQuit");

    public String value = "";

    WebOption(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
