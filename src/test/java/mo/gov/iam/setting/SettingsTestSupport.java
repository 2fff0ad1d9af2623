package mo.gov.iam.setting;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import account.auth.AccountHelper;
import app.account.session.UserManager;
import app.cache.CacheManager;
import app.launcher.AppLauncher;
import app.network.ApiClient;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import mo.gov.account.AccountConsts;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.application.BaseApplication;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.greendao.GreenDaoManager;
import stubs.server.StubServer;

/**
 * Set-up shared by the Mine and Settings tests: fresh app singletons, alice's account stored the
 * way the login stores it, the launcher with its tabs, and a guard for the app's System.exit.
 */
public final class SettingsTestSupport {

    /**
     * Counts the euids handed out; never reset, because StubServer keeps agreements for the whole
     * run.
     */
    private static int euids;

    private SettingsTestSupport() {
    }

    /** Starts the stand-in and drops the state earlier tests left in the app's statics. */
    public static StubServer reset() throws Exception {
        StubServer server = TestServer.start();
        // Nulled so each test starts without instances an earlier test built against its own
        // application.
        GreenDaoManager.instance = null;
        UserManager.instance = null;
        CacheManager.instance = null;
        EventBus.instance = null;
        ApiClient.instance = null;
        ApiClient.cookieStore = null;
        CustomApplication.language = null;
        // Activities of earlier tests would otherwise remain on the stack.
        BaseApplication.activityStack.clear();
        AppLauncher.clearPending();
        PrefKeys.firstStart.setValue(true);
        return server;
    }

    /** A euid no earlier test used, for the stand-in's agreements, which last for the whole run. */
    public static synchronized String newEuid() {
        // Gives E1001-1, then E1001-2 and so on; synchronized so two callers never get the same
        // number.
        return "E1001-" + (++euids);
    }

    /** Signs alice in: her account with the stand-in's profile JSON of her, then UserManager.login. */
    public static void signInAlice(String euid) {
        // seed.json sits beside StubServer; if it is missing the stream is null and
        // InputStreamReader throws NullPointerException.
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject profile = seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("profile");
        // Only this parsed copy of the first user's profile gets the new euid; the file stays as
        // it is.
        profile.addProperty("euid", euid);
        Application app = RuntimeEnvironment.getApplication();
        // A UserManager created later would find no saved account name and remove every account.
        UserManager.getInstance();
        String type = AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType();
        Account account = new Account("alice", AccountHelper.ACCOUNT_TYPE);
        AccountHelper.addAccountExplicitly(app, account, null);
        AccountManager.get(app).setUserData(account, AccountHelper.KEY_TOKEN_TYPE, type);
        AccountManager.get(app).setUserData(account, AccountHelper.KEY_PROFILE, profile.toString());
        UserManager.getInstance().login("alice", type);
    }

    public static MainActivity launchMain() {
        return (MainActivity) TestServer.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Taps a tab of the launcher and returns its page. */
    @SuppressWarnings("unchecked")
    public static <T> T openTab(MainActivity main, int tab) {
        main.findViewById(main.tabIds[tab]).performClick();
        // Lets the tab switch finish before tabs[tab] is read; a wrong T fails with
        // ClassCastException in the caller.
        TestServer.settle();
        return (T) main.tabs[tab];
    }

    /** Lays the list out and returns its row at position. */
    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so a position below
        // the 1920 px screen fails with NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** The activity started by from, created and running. */
    public static Activity next(Activity from) {
        // Takes the intent off the queue, so a second call sees the activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        // setup() runs create, start and resume, so the activity is visible before settle.
        Activity activity = Robolectric.buildActivity(TestServer.activityClass(intent), intent).setup().get();
        TestServer.settle();
        return activity;
    }

    /**
     * Runs action while System.exit is refused (BaseApplication.exitApp swallows the refusal);
     * returns the status the app exited with, or null when it did not exit.
     */
    @SuppressWarnings("removal")
    public static Integer exitStatusOf(Runnable action) {
        final Integer[] status = {null};
        // Kept so finally can put it back even when action throws.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exit is refused; Java 18 and later need
            // -Djava.security.manager=allow here.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                // Recorded before throwing, so a later exit overwrites an earlier code.
                status[0] = code;
                throw new SecurityException("exit refused in tests");
            }
        });
        try {
            action.run();
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
