package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings of the pay SDK's cashier WebView: the cashier page needs JavaScript (for the
 * "macaupay" interface) and DOM storage.
 */
public class WebViewSettings {

    @SuppressLint("SetJavaScriptEnabled")
    public static void apply(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its own width, then zooms it out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // This encoding is used for pages that declare no charset.
        settings.setDefaultTextEncodingName("UTF-8");
    }
}
