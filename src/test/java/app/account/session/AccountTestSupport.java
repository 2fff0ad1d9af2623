package app.account.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import account.auth.AccountHelper;
import app.prefs.PrefKeys;
import mo.gov.account.AccountConsts;
import mo.gov.account.activity.AuthCodeAuthenticatorActivity;
import mo.gov.account.model.AccessToken;
import mo.gov.account.model.BaseProfile;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.fragment.MineFragment;
import mo.gov.iam.greendao.GreenDaoManager;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The system's and the sign-in page's parts in the account tests, and sessions made at the servers. */
public final class AccountTestSupport {

    public static final String PERSONAL = AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType();
    public static final String PUBLIC = AccountConsts.TokenType.GOV_PUB_ENTITIES_SERVICE.getType();
    public static final String PRIVATE = AccountConsts.TokenType.GOV_PRI_ENTITIES_SERVICE.getType();
    /**
     * Redirects are not followed, so tests can read the 302's Location, which holds the code or
     * the error.
     */
    public static final OkHttpClient HTTP = new OkHttpClient.Builder().followRedirects(false).build();

    private AccountTestSupport() {
    }

    /**
     * The system keeps one account store for the app, while Robolectric keeps one per context, and
     * the app's activities wrap their context (LanguageUtils.setLocale): every context is given the
     * application's AccountManager, as the system's all reach the same store.
     */
    @Implements(AccountManager.class)
    public static class ShadowSystemAccountManager extends ShadowAccountManager {
        @Implementation
        protected static AccountManager get(Context context) {
            // getApplicationContext unwraps the activities' wrapped contexts, so all of them reach
            // the one store.
            return (AccountManager) context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
        }
    }

    /** Drops the app's singletons, which outlive Robolectric's fresh Application and files. */
    public static void reset() {
        UserManager.instance = null;
        AppAuthManager.instance = null;
        if (GreenDaoManager.instance != null) {
            // The database is closed before the instance is dropped, so the next test opens its
            // own.
            GreenDaoManager.instance.getSession().getDatabase().close();
            GreenDaoManager.instance = null;
        }
    }

    public static MainActivity main() {
        PrefKeys.firstStart.setValue(true);
        return (MainActivity) TestServer.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public static MineFragment mine(MainActivity main) {
        main.selectTab(MainActivity.TAB_MINE);
        // tabs is indexed by the same tab constants.
        return (MineFragment) main.tabs[MainActivity.TAB_MINE];
    }

    /** A button of the sign-in choice dialog on screen, which must be offered. */
    public static View authButton(int id) {
        TestServer.settle();
        View button = DialogCustomViewExtKt.getCustomView((MaterialDialog) ShadowDialog.getLatestDialog()).findViewById(id);
        assertEquals(View.VISIBLE, button.getVisibility());
        return button;
    }

    // ---- the system's part

    /**
     * The app's authenticator as the system finds it: the service of the authenticator action whose
     * meta-data declares the account type, bound. The shadow AccountManager does not call it, so the
     * tests call it where the system would.
     */
    public static IAccountAuthenticator authenticator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The authenticator's binder checks this permission on its caller.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Intent action = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // The first matching service is taken. The account type check below confirms it is the
        // app's authenticator.
        ServiceInfo info = app.getPackageManager().queryIntentServices(action, PackageManager.GET_META_DATA).get(0).serviceInfo;
        XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
        // Skips to the root element, whose attributes hold the account type.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals(AccountHelper.ACCOUNT_TYPE, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
        @SuppressWarnings("unchecked")
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.name);
        // Inside one process, asInterface returns the service's own binder, so each call runs on
        // this thread and answers before it returns.
        return IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(service, action).create().get().onBind(action));
    }

    /** A response such as the system hands the authenticator; it keeps the last answer. */
    public static IAccountAuthenticatorResponse response(Bundle[] result) {
        return new IAccountAuthenticatorResponse.Stub() {
            // Each answer overwrites the last one.
            @Override public void onResult(Bundle value) { result[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) {
                // An error becomes a bundle with KEY_ERROR_CODE, the same shape the tests read for
                // a result.
                result[0] = new Bundle();
                result[0].putInt(AccountManager.KEY_ERROR_CODE, errorCode);
            }
        };
    }

    /**
     * The system's part after AccountHelper.addAccount (the shadow only records the options): the
     * authenticator's addAccount, the activity of its KEY_INTENT, where `user` signs in, and the
     * activity's answer handed to the caller's callback, as the system's future does.
     */
    public static Bundle systemAddAccount(String tokenType, String user) throws Exception {
        // Takes the options recorded by the click, so a second call needs a new click.
        Bundle options = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).getNextAddAccountOptions();
        Bundle[] result = new Bundle[1];
        authenticator().addAccount(response(result), AccountHelper.ACCOUNT_TYPE, tokenType, null, options);
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        // Cleared so assertNotNull proves the activity answered, not the leftover KEY_INTENT
        // bundle.
        result[0] = null;
        AuthCodeAuthenticatorActivity activity = Robolectric.buildActivity(AuthCodeAuthenticatorActivity.class, intent).setup().get();
        signInPage(activity, user);
        assertTrue(activity.isFinishing());
        assertNotNull(result[0]);
        // Reads Robolectric's private fields pendingAddFuture and, in the future's superclass,
        // callback. A rename there breaks this helper.
        Field pending = ShadowAccountManager.class.getDeclaredField("pendingAddFuture");
        pending.setAccessible(true);
        Object future = pending.get(null);
        Field callback = future.getClass().getSuperclass().getDeclaredField("callback");
        callback.setAccessible(true);
        @SuppressWarnings("unchecked")
        AccountManagerCallback<Bundle> caller = (AccountManagerCallback<Bundle>) callback.get(future);
        // The future is already done and hands back the activity's answer.
        caller.run(new AccountManagerFuture<Bundle>() {
            @Override public boolean cancel(boolean b) { return false; }
            @Override public boolean isCancelled() { return false; }
            @Override public boolean isDone() { return true; }
            @Override public Bundle getResult() { return result[0]; }
            @Override public Bundle getResult(long t, TimeUnit u) { return result[0]; }
        });
        TestServer.settle();
        return result[0];
    }

    /** The loaded sign-in page: `user` signs in, and the server's redirect goes to the activity's client. */
    public static void signInPage(AuthCodeAuthenticatorActivity activity, String user) throws Exception {
        String page = shadowOf(activity.webView).getLastLoadedUrl();
        String location;
        // login_hint chooses the user at the server, which answers with a 302 to the redirect URL.
        try (Response r = HTTP.newCall(new Request.Builder().url(page + "&login_hint=" + user).build()).execute()) {
            assertEquals(302, r.code());
            location = r.header("Location");
        }
        WebView webView = activity.webView;
        // The redirect goes to the WebViewClient, as the WebView would hand it over.
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, location);
        TestServer.settle();
    }

    // ---- sessions made at the servers

    /** Signs `user` in at the server and stores the account as a sign-in does; returns the access token. */
    public static String storeAccount(String user, String tokenType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = oauth(tokenType);
        String location;
        // The same authorize step without the page. Its Location carries the code.
        try (Response r = HTTP.newCall(new Request.Builder().url(base + "authorize/?login_hint=" + user
                + "&redirect_uri=" + AccountConsts.REDIRECT_URL).build()).execute()) {
            location = r.header("Location");
        }
        AccessToken token = new Gson().fromJson(post(base + "token/", "grant_type", "code",
                "code", location.substring(location.indexOf("code=") + 5)), AccessToken.class);
        BaseProfile profile;
        try (Response r = HTTP.newCall(new Request.Builder().url(base + "profile/")
                .header("Authorization", token.getAuthorizationHeader()).build()).execute()) {
            profile = new Gson().fromJson(r.body().string(), AccountHelper.getProfileClass(tokenType));
        }
        // The account is named by the profile's euid, as a sign-in names it.
        Account account = new Account(profile.getEuid(), AccountHelper.ACCOUNT_TYPE);
        AccountHelper.addAccountExplicitly(app, account, null);
        AccountHelper.storeProfile(app, account, profile, tokenType);
        AccountHelper.storeAuthToken(app, account, token, tokenType);
        // Saving the name makes this the current account, as a sign-in does.
        PrefKeys.AccountPrefs.setAccountName(account.name);
        return token.getAccessToken();
    }

    /** Revokes an access or refresh token at the sign-in server of the token type. */
    public static void revoke(String tokenType, String token) throws Exception {
        post(oauth(tokenType) + "revoke_token/", "token", token);
    }

    public static String oauth(String tokenType) {
        // Any type other than PUBLIC or PRIVATE maps to the personal server.
        String type = tokenType.equals(PUBLIC) ? "public" : tokenType.equals(PRIVATE) ? "private" : "personal";
        return TestServer.server.url() + "oauth/" + type + "/o/";
    }

    /** Verifies the phone at the gateway; returns the phone token of the Authorization header. */
    public static String phoneToken(String mobile) throws Exception {
        String base = TestServer.server.url() + "gateway/public/api/v1/auth/mobile/";
        String verify = post(base + "code", "mobile", mobile);
        try (Response r = HTTP.newCall(new Request.Builder().url(base + "verify").post(new FormBody.Builder()
                .add("token", verify).add("code", TestServer.server.lastSmsCode()).build()).build()).execute()) {
            // Strips the "Mobile " prefix. For example, "Mobile xyz" gives "xyz".
            return r.header("Authorization").substring("Mobile ".length());
        }
    }

    /** The status of GET url with the given access token. */
    public static int statusWith(String url, String token) throws Exception {
        try (Response r = HTTP.newCall(new Request.Builder().url(url).header("Authorization", "Bearer " + token).build()).execute()) {
            return r.code();
        }
    }

    /** The last request the server logged whose path holds `path`. */
    public static JsonObject lastRequest(String path) {
        JsonObject found = null;
        // The whole log is read and the last match kept, so later requests win.
        for (JsonElement e : TestServer.server.state().getAsJsonArray("requests")) {
            if (e.getAsJsonObject().get("uri").getAsString().contains(path)) {
                found = e.getAsJsonObject();
            }
        }
        assertNotNull(path, found);
        return found;
    }

    static String post(String url, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // fields are name and value pairs. An odd count throws on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        try (Response r = HTTP.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return r.body().string();
        }
    }
}
