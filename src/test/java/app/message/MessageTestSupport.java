package app.message;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import account.auth.AccountHelper;
import app.account.session.UserManager;
import app.cache.CacheManager;
import app.message.sync.DeviceManager;
import app.message.sync.MessageRepository;
import app.message.sync.TopicManager;
import app.network.ApiClient;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import mo.gov.account.AccountConsts;
import mo.gov.account.model.AccessToken;
import mo.gov.account.model.UserProfile;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;
import stubs.server.StubServer;

/** Shared set-up of the message tests: own device and fresh singletons per test, sign-in, stand-in data. */
public final class MessageTestSupport {

    /**
     * Counts across all tests in the run, so every reset yields a device id no earlier test used.
     */
    private static final AtomicInteger DEVICES = new AtomicInteger();

    private MessageTestSupport() {
    }

    /** Each test gets its own device id, so its own device inbox on the stand-in. */
    public static StubServer reset() throws Exception {
        StubServer server = TestServer.start();
        CustomApplication.deviceId = "msg-device-" + DEVICES.incrementAndGet();
        CustomApplication.language = null;
        // Singletons are cleared so each is rebuilt against the new server and device id on first
        // use.
        GreenDaoManager.instance = null;
        UserManager.instance = null;
        CacheManager.instance = null;
        EventBus.instance = null;
        ApiClient.instance = null;
        ApiClient.cookieStore = null;
        MessageRepository.instance = null;
        TopicManager.instance = null;
        // Cleared so a flag left set by an earlier test does not carry over.
        DeviceManager.registering = false;
        PrefKeys.firstStart.setValue(true);
        return server;
    }

    /** Signs a personal stand-in user in, storing account, profile and token as the login page does. */
    public static void signInPersonal(String name) throws Exception {
        String base = TestServer.server.url() + "oauth/personal/";
        HttpURLConnection authorize = (HttpURLConnection) new URL(base + "authorize?redirect_uri=iam://cb&login_hint="
                + name).openConnection();
        // Redirects are not followed, so the Location header holding the code can be read.
        authorize.setInstanceFollowRedirects(false);
        String location = authorize.getHeaderField("Location");
        String code = URLDecoder.decode(location.substring(location.indexOf("code=") + 5).split("&")[0], "UTF-8");
        // The code is exchanged with the same redirect_uri it was issued for.
        AccessToken token = new Gson().fromJson(post(base + "token",
                "grant_type=authorization_code&redirect_uri=iam://cb&code=" + code), AccessToken.class);
        HttpURLConnection profileCall = (HttpURLConnection) new URL(base + "profile").openConnection();
        profileCall.setRequestProperty("Authorization", "Bearer " + token.getAccessToken());
        UserProfile profile = new Gson().fromJson(new String(profileCall.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8), UserProfile.class);

        String type = AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType();
        UserManager.getInstance(); // the session exists before the login page adds the account
        // The account is named by the profile's euid.
        Account account = new Account(profile.getEuidValue(), AccountHelper.ACCOUNT_TYPE);
        AccountHelper.addAccountExplicitly(RuntimeEnvironment.getApplication(), account, null);
        // Profile and token are stored under the same token type that login receives.
        AccountHelper.storeProfile(RuntimeEnvironment.getApplication(), account, profile, type);
        AccountHelper.storeAuthToken(RuntimeEnvironment.getApplication(), account, token, type);
        // Login comes last, after account, profile and token are stored.
        UserManager.getInstance().login(profile.getEuidValue(), type);
    }

    /** Revokes the signed-in user's access token on the sign-in server. */
    public static void revokeToken() throws Exception {
        UserManager user = UserManager.getInstance();
        // Only the server side changes; the token stays cached in the account.
        post(TestServer.server.url() + "oauth/personal/revoke", "token=" + AccountHelper.getCachedAuthToken(
                RuntimeEnvironment.getApplication(), user.getAccount(), user.getToken()));
    }

    /**
     * Gives the device Google Play services (asked before a push token is fetched): the services'
     * and Play Store's packages, signed with the first certificate play-services-basement accepts.
     */
    public static void installPlayServices() throws Exception {
        // Reads the library's internal array of accepted certificates by reflection; the first
        // entry's encoded bytes become the signature.
        Field certificates = Class.forName("com.google.android.gms.common.zzi").getDeclaredField("zza");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd").getDeclaredMethod("zza");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The library's own version code is reported as installed, so its version check
            // passes.
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Starts the launcher and taps the message tab. */
    public static MainActivity openMessageTab() {
        MainActivity main = (MainActivity) TestServer.launch(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Settled after the tap so the tab's first load has run.
        main.findViewById(R.id.tab_message).performClick();
        TestServer.settle();
        return main;
    }

    /** Settles until the condition holds, as background work may retry; at most ten times. */
    public static void settleUntil(BooleanSupplier condition) {
        // At most ten settles; it returns even if the condition still fails, so callers assert it
        // themselves.
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            TestServer.settle();
        }
    }

    /** This device's registration on the stand-in, or null. */
    public static JsonObject device() {
        // Null when this device has no entry in "devices".
        return TestServer.server.state().getAsJsonObject("devices").getAsJsonObject(CustomApplication.getAppDeviceId());
    }

    /** The request URIs the stand-in received that contain the part. */
    public static List<String> requests(String part) {
        List<String> uris = new ArrayList<>();
        for (JsonElement e : TestServer.server.state().getAsJsonArray("requests")) {
            String uri = e.getAsJsonObject().get("uri").getAsString();
            if (uri.contains(part)) {
                uris.add(uri);
            }
        }
        return uris;
    }

    /** A personal message titled in every language, sent and modified the minutes ago. */
    public static JsonObject message(String id, String title, long minutesAgo) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("type", "PERSONAL");
        // The empty suffix fills the plain fields, and the others fill each language's fields.
        for (String language : new String[] {"", "Tc", "Sc", "Pt", "En"}) {
            m.addProperty("title" + language, title);
            m.addProperty("content" + language, "<p>" + title + "</p>");
        }
        // The same instant is used for modified and sent time.
        m.addProperty("modifiedTime", time(minutesAgo));
        m.addProperty("sentTime", time(minutesAgo));
        return m;
    }

    /** The minutes ago in the gateway's date form. */
    public static String time(long minutesAgo) {
        // A fixed +08:00 offset, which "Z" writes as "+0800" without a colon.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .format(OffsetDateTime.now(ZoneOffset.ofHours(8)).minusMinutes(minutesAgo));
    }

    /** Puts the message in this device's inbox. */
    public static JsonObject toDevice(JsonObject m) {
        m.addProperty("recipientType", "DEVICE");
        m.addProperty("recipient", CustomApplication.getAppDeviceId());
        return TestServer.server.addMessage(m.toString());
    }

    /** Puts the message in alice's inbox, for this device only. */
    public static JsonObject toAlice(JsonObject m) {
        m.addProperty("recipientType", "EUID");
        m.addProperty("recipient", "E1001");
        // The device id limits delivery to this device.
        m.addProperty("deviceId", CustomApplication.getAppDeviceId());
        return TestServer.server.addMessage(m.toString());
    }

    /**
     * Sends the form body in UTF-8; an error status makes getInputStream throw, so a refused call
     * fails the test.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(url).openConnection();
        call.setRequestMethod("POST");
        call.setDoOutput(true);
        try (OutputStream out = call.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
