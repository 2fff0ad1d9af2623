package mo.gov.iam.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import account.auth.AccountHelper;
import app.account.AccountAuthenticator;
import app.account.session.UserManager;
import app.cache.CacheManager;
import app.content.WhitelistManager;
import app.core.shared.content.ContentSyncer;
import app.launcher.AppLauncher;
import app.list.AppListAdapter;
import app.message.sync.MessageRepository;
import app.message.sync.TopicManager;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import mo.gov.account.activity.AuthCodeAuthenticatorActivity;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.greendao.GreenDaoManager;

/**
 * What the tests of the Home tab, the launcher, the pickers and the scanner share: a fresh start
 * of the app's singletons, MainActivity on its Home tab, taps on app tiles, the message of the
 * latest dialog, and signing in through the login page.
 */
public final class HomeTestSupport {

    public static final String CATEGORY = "mo.gov.iam.AppCategoryActivity";

    private HomeTestSupport() {
    }

    /** Starts the stand-in server and drops what singletons kept from the previous test. */
    public static void reset() throws Exception {
        TestServer.start();
        // the screens of earlier tests still listen on the old bus
        EventBus.instance = null;
        // Closed before the reference is dropped, since once instance is null the old session can
        // no longer be reached to close it.
        if (GreenDaoManager.instance != null) {
            GreenDaoManager.instance.getSession().getDatabase().close();
        }
        // Nulled so that no test inherits the previous test's instances.
        GreenDaoManager.instance = null;
        CacheManager.instance = null;
        UserManager.instance = null;
        WhitelistManager.instance = null;
        ContentSyncer.instance = null;
        TopicManager.instance = null;
        MessageRepository.instance = null;
        AppLauncher.clearPending();
        // ButterKnife's click debouncing waits for a main looper message that a finished test drops
        Field debouncing = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        debouncing.setAccessible(true);
        debouncing.set(null, true);
        // Every test begins as the app's first start, whatever the last one stored.
        PrefKeys.firstStart.setValue(true);
    }

    public static MainActivity openMain() {
        return (MainActivity) TestServer.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public static HomeFragment home(MainActivity main) {
        // The cast holds only while the Home slot of tabs holds a HomeFragment.
        return (HomeFragment) main.tabs[MainActivity.TAB_HOME];
    }

    /** The favourite grid of the Home tab */
    public static RecyclerView favourites(HomeFragment home) {
        return home.fRecyclerView;
    }

    public static List<String> names(RecyclerView list) {
        AppListAdapter adapter = (AppListAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getAppName());
        }
        return names;
    }

    /** The tile of the list at position, laid out as on screen. */
    public static View tile(RecyclerView list, int position) {
        // Without a measure and layout pass the list has bound no view holders, and
        // findViewHolderForAdapterPosition returns null. The width is fixed at 1080 px and the
        // height capped at 4000 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // A position not laid out within the 4000 px gets a null holder here, and the call throws
        // a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the tile of the list at position, as the user does. */
    public static void tap(RecyclerView list, int position) {
        tile(list, position).performClick();
        // Runs the work the click posted before the caller checks its result.
        TestServer.settle();
    }

    /** The message of the latest dialog (DialogUtils' AlertDialogs). */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog has been dismissed; with no dialog at all getLatestDialog
        // gives null and the next call throws.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A page of the stand-in server in WebViewActivity */
    public static WebViewActivity openPage() {
        return Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.buildIntent(
                RuntimeEnvironment.getApplication(), TestServer.server.url() + "web/demo.html", "Demo")).setup().get();
    }

    /** The page calls method through its MetaBridge object, with ok and ko as its callbacks */
    public static void call(WebViewActivity page, String method, String args) {
        // args goes in as raw JSON, and null leaves the key out. For example call(page, "scan",
        // "[1]") posts {"method":"scan","args":[1],"success":"ok","fail":"ko"}.
        page.mWebView.bridge.postMessage("{\"method\":\"" + method + "\"" + (args == null ? "" : ",\"args\":" + args)
                + ",\"success\":\"ok\",\"fail\":\"ko\"}");
        TestServer.settle();
    }

    /** The argument the app last passed to the page's callback, or null when it called the other one */
    public static String answer(WebViewActivity page, String callback) {
        // Only the last evaluated script is read, so an answer followed by any later script is no
        // longer seen.
        String script = shadowOf(page.mWebView).getLastEvaluatedJavascript();
        int start = script == null ? -1 : script.indexOf(callback + "(");
        if (start < 0) {
            return null;
        }
        start += callback.length() + 1;
        // Takes the text between "callback(" and ");delete window.", so ok({"a":1});delete
        // window.ok gives {"a":1}. Without that ending the end index is -1 and substring throws.
        return script.substring(start, script.indexOf(");delete window.", start));
    }

    /** A camera app that answers the action */
    public static void installCamera(String action) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registered against a bare intent of that action only.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
    }

    /** Whether the latest dialog shows the text */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unlike dialogMessage, this gives false rather than failing when there is no dialog.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first for a TextView, buttons included, whose text equals text exactly; a
     * partial match does not count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Signs in through the app's login page: the sign-in server answers the page for the user with
     * a code, the page's redirect hands it to the app, and the account is logged in as the
     * authenticator's caller does.
     */
    public static void signIn(String user, String tokenType) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent login = new AccountAuthenticator(context).addAccount(null, AccountHelper.ACCOUNT_TYPE, tokenType, null,
                AccountHelper.buildOptions(tokenType, false, false)).getParcelable(AccountManager.KEY_INTENT);
        AuthCodeAuthenticatorActivity page = Robolectric.buildActivity(AuthCodeAuthenticatorActivity.class, login).setup().get();

        // The "&" relies on the built URL already having a query string.
        HttpURLConnection connection = (HttpURLConnection) new URL(page.buildAuthUrl() + "&login_hint=" + user).openConnection();
        // With redirects left unfollowed, the Location header holds the redirect that the login
        // page would have received.
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        assertTrue(page.handleRedirectUrl(redirect));
        TestServer.settle();

        Intent result = shadowOf(page).getResultIntent();
        assertNotNull("signed in", result);
        // A device has one account store; Robolectric keeps one a context, so the page's account
        // is copied to the application's, which the session reads.
        AccountManager pageStore = AccountManager.get(page), store = AccountManager.get(context);
        // Only the token type, profile and refresh token user data and the auth token of tokenType
        // are copied; anything else the page stored stays behind.
        for (Account account : pageStore.getAccounts()) {
            store.addAccountExplicitly(account, null, null);
            for (String key : new String[]{AccountHelper.KEY_TOKEN_TYPE, AccountHelper.KEY_PROFILE, tokenType + "_" + AccountHelper.KEY_REFRESH_TOKEN}) {
                store.setUserData(account, key, pageStore.getUserData(account, key));
            }
            store.setAuthToken(account, tokenType, pageStore.peekAuthToken(account, tokenType));
        }
        assertTrue(UserManager.getInstance().login(result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), tokenType));
        TestServer.settle();
    }
}
