package mo.gov.iam.iamfriends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import account.auth.AccountHelper;
import app.account.session.UserManager;
import app.cache.CacheManager;
import app.network.ApiClient;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import mo.gov.account.AccountConsts;
import mo.gov.account.model.AccessToken;
import mo.gov.account.model.UserProfile;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.fragment.MineFragment;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.iamfriends.activity.IAMHomeActivity;
import stubs.server.StubServer;

/**
 * Set-up of the card tests: a new device (its own cards at the stand-in) and new app singletons,
 * signing in as the login stores an account, the way from MainActivity to the card home, and the
 * dialogs on screen.
 */
public final class CardTestSupport {

    private static final AtomicInteger DEVICES = new AtomicInteger();
    private static final String PERSONAL = AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType();

    /** The signed-in user's profile and token, or null. */
    private static Object[] signedIn;

    private CardTestSupport() {
    }

    public static StubServer reset() throws Exception {
        StubServer server = TestServer.start();
        CustomApplication.deviceId = "card-test-device-" + DEVICES.incrementAndGet();
        GreenDaoManager.instance = null;
        UserManager.instance = null;
        CacheManager.instance = null;
        EventBus.instance = null;
        ApiClient.instance = null;
        ApiClient.cookieStore = null;
        CustomApplication.language = null;
        // A fixed default locale makes default-locale text the same on every machine.
        Locale.setDefault(Locale.US);
        goOnline();
        PrefKeys.firstStart.setValue(true);
        // Cleared so launchMain stores no account left by an earlier test.
        signedIn = null;
        return server;
    }

    /** Signs a personal user of the stand-in in: its token and profile, stored as the login does. */
    public static void signInPersonal(String name) throws Exception {
        String base = TestServer.server.url() + "oauth/personal/";
        HttpURLConnection authorize = (HttpURLConnection) new URL(base + "authorize?redirect_uri=iam://cb&login_hint=" + name).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String code = authorize.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");
        AccessToken token = new Gson().fromJson(http(base + "token", "application/x-www-form-urlencoded",
                "grant_type=authorization_code&code=" + code + "&redirect_uri=iam://cb", null), AccessToken.class);
        UserProfile profile = new Gson().fromJson(http(base + "profile", null, null, token.getAuthorizationHeader()), UserProfile.class);
        signedIn = new Object[] {profile, token};
        // a new session removes the accounts it finds unused, so it is made before storing
        UserManager.getInstance();
        storeAccount(RuntimeEnvironment.getApplication());
        // Fails the test at once if the session does not accept the stored account.
        assertTrue(UserManager.getInstance().login(profile.getEuidValue(), PERSONAL));
    }

    /**
     * Stores the signed-in account in the AccountManager of context. Robolectric keeps one per
     * context where the device has one, so a screen that asks its own needs the account too.
     */
    private static void storeAccount(Context context) {
        UserProfile profile = (UserProfile) signedIn[0];
        Account account = new Account(profile.getEuidValue(), AccountHelper.ACCOUNT_TYPE);
        // The account type is registered with this context's shadow before any account of that
        // type is added to it.
        shadowOf(AccountManager.get(context)).addAuthenticator(AccountHelper.ACCOUNT_TYPE);
        AccountHelper.addAccountExplicitly(context, account, null);
        AccountHelper.storeProfile(context, account, profile, PERSONAL);
        AccountHelper.storeAuthToken(context, account, (AccessToken) signedIn[1], PERSONAL);
    }

    /** Starts the launcher activity (with the signed-in account on its AccountManager). */
    public static MainActivity launchMain() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // The account is stored on the activity's own context before setup, so it is already there
        // when onCreate runs.
        if (signedIn != null) {
            storeAccount(controller.get());
        }
        MainActivity main = controller.setup().get();
        // Lets the work that setup started finish before the caller looks at the screen.
        TestServer.settle();
        return main;
    }

    /** Mine tab, its card row (the built-in last row), and the screen it starts. */
    public static IAMHomeActivity openCardHome(MainActivity main) {
        return (IAMHomeActivity) TestServer.launch(cardHomeIntent(main));
    }

    /** The intent that the Mine tab's card row starts. */
    public static Intent cardHomeIntent(MainActivity main) {
        main.findViewById(R.id.tab_mine).performClick();
        TestServer.settle();
        // The tab's fragment is tagged with its index as a string.
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(MainActivity.TAB_MINE));
        RecyclerView list = mine.mRecyclerView;
        // Without measure and layout the list binds no holders. A 4000 px height lets the last row
        // be laid out as well.
        layout(list, 1080, 4000);
        // The card row is the list's last row.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        // Null if the click started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Binds the holder's cards to this device at the stand-in directly, as another screen of the
     * service would: the SMS code request, then the bind with the code sent.
     */
    public static void bindOnServer(StubServer server, String idNo, String mobile, String idType) throws Exception {
        String base = server.url() + "IAMFriendsMS/servlet/api/v1/card/";
        // The same holder fields go into both requests.
        String person = "\"idTypeList\":[{\"cdbIdtypeID\":\"" + idType + "\"}],\"idAnList\":[\"" + idNo
                + "\"],\"mobileList\":[\"" + mobile + "\"]";
        http(base + "validate/c", "application/json", "{" + person + "}", null);
        String answer = http(base + "bindCard", "application/json", "{" + person + ",\"deviceId\":\""
                + CustomApplication.getAppDeviceId() + "\",\"captcha\":\"" + server.lastSmsCode() + "\"}", null);
        // The reply is the failure message, so a refused bind shows why.
        assertTrue(answer, answer.contains("\"success\":true"));
    }

    /**
     * A body makes the call a POST of that type; without one it is a GET. getInputStream throws on
     * an error status, so a failed call fails the test.
     */
    private static String http(String url, String type, String body, String authorization) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(url).openConnection();
        if (authorization != null) {
            call.setRequestProperty("Authorization", authorization);
        }
        if (body != null) {
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", type);
            try (OutputStream out = call.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        call.getInputStream().transferTo(out);
        return out.toString("UTF-8");
    }

    /** This device's cards at the stand-in: member number to "bound" or "main". */
    public static JsonObject deviceCards(StubServer server) {
        JsonObject mine = server.state().getAsJsonObject("deviceCards").getAsJsonObject(CustomApplication.getAppDeviceId());
        // An empty object when this device has no cards, so callers need no null check.
        return mine == null ? new JsonObject() : mine;
    }

    /** Points the app at a stand-in that has stopped, as when the network is down. */
    public static void goOffline() throws Exception {
        StubServer stopped = StubServer.start();
        stopped.stop();
        System.setProperty("iam.server", stopped.url());
    }

    public static void goOnline() {
        System.setProperty("iam.server", TestServer.server.url());
    }

    /** The last alert on screen (progress dialogs left out), or null. */
    public static Dialog shownAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, so the last alert shown wins. Dismissed dialogs are passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // ProgressDialog is itself an android.app.AlertDialog, so it has to be left out
            // explicitly.
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)
                    && (dialog instanceof AlertDialog || dialog instanceof android.app.AlertDialog)) {
                return dialog;
            }
        }
        return null;
    }

    public static String message(Dialog alert) {
        // android.R.id.message is the message view of both alert kinds.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE) of the alert. */
    public static void answer(Dialog alert, int which) {
        // Both the AppCompat alert and the platform alert are handled; other dialog types would
        // throw here.
        Button button = alert instanceof AlertDialog ? ((AlertDialog) alert).getButton(which)
                : ((android.app.AlertDialog) alert).getButton(which);
        button.performClick();
        // Lets work started by the button finish before the caller checks.
        TestServer.settle();
    }

    public static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
