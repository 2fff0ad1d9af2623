package app.payment.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannoro.webview.InnerJavascriptInterface;
import com.pelsaro.pay.sdk.util.JsInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import mo.gov.iam.TestServer;
import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.application.BaseApplication;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;

/**
 * Test support of the payment tests: a web page (WebViewActivity on the stand-in's demo page)
 * whose part is played through its MetaBridge object, orders added to the stand-in server, and
 * the screens the payment shows (channel popup, message dialogs, the SDK's cashier popup).
 */
public final class PayPage {

    /**
     * The counter plus nanoTime keeps every order id in a run distinct.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    private PayPage() {
    }

    /** A fresh payment state and a page opened in WebViewActivity. */
    public static WebViewActivity open() throws Exception {
        TestServer.start();
        // Clearing these instances and the activity stack gives each page a fresh database,
        // payment manager and activity stack.
        GreenDaoManager.instance = null;
        PaymentManager.instance = null;
        BaseApplication.activityStack.clear();
        Intent intent = WebViewActivity.buildIntent(RuntimeEnvironment.getApplication(),
                TestServer.server.url() + "web/demo.html", "Pay");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the payment's calls to the server have answered (its loading is gone). */
    public static void settle() {
        TestServer.settle();
        // One server answer can lead to another call. Settle up to 20 more times while a progress
        // dialog shows, then stop without failing.
        for (int i = 0; i < 20 && loading(); i++) {
            TestServer.settle();
        }
    }

    private static boolean loading() {
        PaymentManager manager = PaymentManager.instance;
        // The activity is held weakly. A missing manager, reference or activity counts as not
        // loading.
        BaseActivity activity = manager == null || manager.activityRef == null ? null : manager.activityRef.get();
        return activity != null && activity.progressDialog != null;
    }

    /** Adds an order to the stand-in server; returns its id. */
    public static String order(String status, String amount, String channels) {
        // amount goes into the JSON unquoted, as a number. channels must already be JSON text,
        // such as an array.
        String id = "PT" + ids.incrementAndGet() + "-" + System.nanoTime();
        TestServer.server.addPayment("{\"id\":\"" + id + "\",\"amount\":" + amount + ",\"subject\":\"Fee\",\"status\":\""
                + status + "\",\"supportedChannels\":" + channels + "}");
        return id;
    }

    /** The page calls MetaBridge.postMessage(json); its callbacks are cb1 (success) and cb2 (fail). */
    public static String requestPay(WebViewActivity page, String args) {
        InnerJavascriptInterface bridge = (InnerJavascriptInterface)
                shadowOf(page.mWebView).getJavascriptInterface("MetaBridge");
        // The callback names cb1 and cb2 are the ones answer() builds its expected script from.
        String result = bridge.postMessage("{\"method\":\"requestPay\",\"args\":" + args
                + ",\"success\":\"cb1\",\"fail\":\"cb2\"}");
        settle();
        return result;
    }

    /** The page's answer to cb1/cb2 for the given {code, message}. */
    public static String answer(boolean success, String code, String message) {
        String result = String.format("({code: \"%s\", message: \"%s\"});", code, message);
        // On success cb1 is called and then both callbacks are deleted. On failure cb1 is deleted
        // before cb2 is called. For example, answer(true, "0", "ok") gives cb1({code: "0",
        // message: "ok"});delete window.cb1;delete window.cb2;
        return success ? "cb1" + result + "delete window.cb1;delete window.cb2;"
                : "delete window.cb1;cb2" + result + "delete window.cb2;";
    }

    public static String lastScript(WebViewActivity page) {
        return shadowOf(page.mWebView).getLastEvaluatedJavascript();
    }

    /** Presses the pay button of the channel popup. */
    public static void payWith(int channelButton) {
        View content = PaymentManager.getInstance().channelDialog.contentView;
        content.findViewById(channelButton).performClick();
        // The channel is chosen before pay is pressed.
        content.findViewById(R.id.btn_pay).performClick();
        settle();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        settle();
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The "macaupay" object of the SDK's cashier popup on screen, or null. */
    public static JsInterface cashier(Activity activity) {
        // The cashier popup is a window of its own, outside the activity's views, so every window
        // is searched.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            WebView webView = findWebView(view);
            if (webView != null && shadowOf(webView).getJavascriptInterface("macaupay") != null) {
                return (JsInterface) shadowOf(webView).getJavascriptInterface("macaupay");
            }
        }
        return null;
    }

    /**
     * Depth-first; the first WebView found wins.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts the form body to the url, as the cashier WebView does; returns the page. */
    public static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // The page is decoded as UTF-8, whatever charset the server states.
            return bytes.toString("UTF-8");
        }
    }
}
