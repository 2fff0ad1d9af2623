package mo.gov.iam.component.webview;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lannoro.webview.InnerJavascriptInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import account.auth.AccountHelper;
import app.account.session.UserManager;
import app.card.CardRepository;
import app.content.WhitelistManager;
import app.launcher.AppLauncher;
import app.network.ApiClient;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import app.version.AppVersionManager;
import app.web.voice.LocationHandler;
import app.web.voice.SensorHandler;
import app.web.voice.WebViewAuthManager;
import mo.gov.account.AccountConsts;
import mo.gov.iam.TestServer;
import mo.gov.iam.application.BaseApplication;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.greendao.GreenDaoManager;

/**
 * Test support of the web page tests: a fresh app against the stand-in server, the launcher with
 * its menu synced, and web pages opened the way AppLauncher opens them; the page's part is
 * played through the MetaBridge object of the page's MetaWebView.
 */
public final class WebPage {

    /**
     * Counts startApp calls across tests in the JVM, so the device ids run "web-test-device-1",
     * "web-test-device-2", and so on.
     */
    private static int devices;

    private WebPage() {
    }

    /**
     * Resets the app singletons that outlive Robolectric's fresh Application, then starts the
     * launcher (guide already seen), which syncs the menu and the whitelist from the server.
     */
    public static Activity startApp() throws Exception {
        // each Robolectric sandbox has its own TestServer, while the property is the JVM's
        System.setProperty("iam.server", TestServer.start().url());
        GreenDaoManager.instance = null;
        UserManager.instance = null;
        EventBus.instance = null;
        ApiClient.instance = null;
        ApiClient.cookieStore = null;
        CustomApplication.language = null;
        // a device of its own, so cards bound on the server by other tests stay theirs
        CustomApplication.deviceId = "web-test-device-" + (++devices);
        CardRepository.instance = null;
        AppLauncher.clearPending();
        // A fixed locale, so the page's language header is "en" on every machine.
        Locale.setDefault(Locale.US);
        WebViewAuthManager.instance = null;
        WhitelistManager.instance = null;
        AppVersionManager.instance = null;
        LocationHandler.instance = null;
        SensorHandler.instance = null;
        // Pages from an earlier test would otherwise stay counted, and the open-page count must
        // start at zero.
        BaseApplication.activityStack.clear();
        BaseApplication.webViewCount.set(0);
        PrefKeys.firstStart.setValue(true);
        // The package's launcher activity, as the system would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return TestServer.launch(launch);
    }

    /**
     * Signs alice (personal) in as the login stores her: her account with a profile, the token
     * type and the auth token the page is to receive.
     */
    public static void signInAlice(String authToken) {
        storeAlice(RuntimeEnvironment.getApplication(), authToken);
        // The account is stored first, so it is already in place when login runs.
        UserManager.getInstance().login("alice", AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType());
    }

    /**
     * Stores alice's account in the AccountManager of context: Robolectric keeps one per context,
     * where the device has one, so a page that asks its own needs her too.
     */
    public static void storeAlice(Context context, String authToken) {
        String type = AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType();
        Account account = new Account("alice", AccountHelper.ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(context);
        // The account has no password and no extras; only the user data and the token below are
        // used.
        manager.addAccountExplicitly(account, null, null);
        manager.setUserData(account, AccountHelper.KEY_TOKEN_TYPE, type);
        manager.setUserData(account, AccountHelper.KEY_PROFILE,
                "{\"username\":\"alice\",\"euid\":\"E1001\",\"nameCn\":\"陳大文\",\"userType\":\"PERSONAL\"}");
        // The token is kept under the token type, the same type given to login.
        manager.setAuthToken(account, type, authToken);
        // the app's authenticator service, which Robolectric does not read from the manifest
        shadowOf(manager).addAuthenticator(AccountHelper.ACCOUNT_TYPE);
    }

    /** Opens the menu app through AppLauncher and returns the page it starts. */
    public static WebViewActivity openApp(Activity from, String appName) {
        AppLauncher.openById(from, appName, null);
        return follow(from);
    }

    /** Creates the WebViewActivity that `from` started last. */
    public static WebViewActivity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A start made through the application context is recorded there, not on `from`.
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The page calls MetaBridge.postMessage(json) and gets the synchronous answer. */
    public static String call(WebViewActivity page, String json) {
        InnerJavascriptInterface bridge = (InnerJavascriptInterface)
                shadowOf(page.mWebView).getJavascriptInterface("MetaBridge");
        String result = bridge.postMessage(json);
        // The return value is only the synchronous answer. Settling lets the asynchronous work and
        // callbacks finish before the test looks at them.
        TestServer.settle();
        return result;
    }

    /** A call without callbacks, answered at once. */
    public static String sync(WebViewActivity page, String method, String args) {
        // args must already be JSON text and is not escaped. For example, sync(page,
        // "keepScreenOn", null) sends {"method":"keepScreenOn"}.
        return call(page, "{\"method\":\"" + method + "\"" + (args == null ? "" : ",\"args\":" + args) + "}");
    }

    /** A call with the callback names ok, err and done. */
    public static String call(WebViewActivity page, String method, String args) {
        // For example, ("startGyroscope", "{}") sends
        // {"method":"startGyroscope","args":{},"success":"ok","fail":"err","complete":"done"}.
        return call(page, "{\"method\":\"" + method + "\"" + (args == null ? "" : ",\"args\":" + args)
                + ",\"success\":\"ok\",\"fail\":\"err\",\"complete\":\"done\"}");
    }

    /** From now on, keeps every callback answer the bridge sends to the page. */
    public static List<String> recordAnswers(WebViewActivity page) {
        List<String> answers = new ArrayList<>();
        InnerJavascriptInterface bridge = (InnerJavascriptInterface)
                shadowOf(page.mWebView).getJavascriptInterface("MetaBridge");
        // The bridge's own listener is kept, so recorded scripts still reach the page. Answers
        // sent before this call are not in the list.
        InnerJavascriptInterface.JavascriptListenser toPage = bridge.listener;
        bridge.listener = script -> {
            answers.add(script);
            toPage.evaluateJavascript(script);
        };
        return answers;
    }

    /** The last script the app ran in the page (a callback answer or a sendToPage event). */
    public static String lastScript(WebViewActivity page) {
        // Only the latest script is kept. An event sent after a callback hides that callback.
        return shadowOf(page.mWebView).getLastEvaluatedJavascript();
    }
}
