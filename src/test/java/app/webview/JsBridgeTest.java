/*
 * Calls JsBridge methods from a page opened through WebPage helpers against a stub server, then
 * checks the callback scripts the app runs in the page. Async calls are read through lastScript
 * and must begin with the expected answer and end with the done cleanup. sync calls return their
 * string directly. Where the app hands work to another activity, such as phone verification,
 * permission prompts or the card list, the test supplies that activity's result itself. Each test
 * starts the stub server and a fresh main activity, and sign-in state is set up by each test that
 * needs it.
 */
package app.webview;

import static mo.gov.iam.component.webview.WebPage.call;
import static mo.gov.iam.component.webview.WebPage.lastScript;
import static mo.gov.iam.component.webview.WebPage.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.account.session.UserManager;
import app.api2.CardApi;
import app.network.ApiClient;
import app.prefs.PrefKeys;
import app.storage.StorageDirs;
import mo.gov.iam.TestServer;
import mo.gov.iam.component.webview.WebPage;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.api.RequestData;
import stubs.server.StubServer;

/**
 * The JsBridge handlers a page calls through MetaBridge.postMessage, on a menu app opened by
 * AppLauncher; answers are the callback scripts the app runs in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    StubServer server;
    Activity main;
    Application app;

    @Before
    public void setUp() throws Exception {
        // The stub server is started before the app, so pages and API calls opened later can reach
        // it.
        server = TestServer.start();
        main = WebPage.startApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Cleanup script expected at the end of every async answer, whether it succeeded or failed.
     */
    static final String DONE = "done();delete window.done;";

    static void assertAnswer(String expected, WebViewActivity page) {
        String script = lastScript(page);
        // Checks only a prefix, so callers can ignore any trailing data before the done cleanup.
        assertTrue(script, script.startsWith(expected));
        assertTrue("complete follows every answer: " + script, script.endsWith(DONE));
    }

    static void assertFailure(String code, WebViewActivity page) {
        // A failure first deletes the page's ok callback and then calls err with the code; for
        // example, INVALID_PARAMETER is expected as delete window.ok;err({code:
        // "INVALID_PARAMETER", followed by any message.
        assertAnswer("delete window.ok;err({code: \"" + code + "\"", page);
    }

    @Test
    public void pageReadsAppInfoAndDeviceState() {
        WebViewActivity page = WebPage.openApp(main, "CASP");

        call(page, "getAppInfo", null);
        String info = lastScript(page);
        assertTrue(info, info.startsWith("ok(") && info.contains("\"versionCode\":20003")
                && info.contains("\"versionName\":\"2.0.1\"") && info.contains("\"platform\":\"android\"")
                && info.contains("\"language\":\"en\"") && info.contains("\"theme\":\"light\""));
        assertEquals("en", sync(page, "getCurrentLanaguage", null));
        // The preference is set before the call, so OFF shows that the handler reads the current
        // setting.
        PrefKeys.soundSetting.setValue(false);
        assertEquals("OFF", sync(page, "getSoundState", null));
        assertEquals("1", sync(page, "isAvailableMiniApp", "{\"miniApp\":\"DEMO\"}"));
        assertEquals("0", sync(page, "isAvailableMiniApp", "{\"miniApp\":\"NONE\"}"));
        // The app's own package is installed on the Robolectric device and answers 1, while an
        // unknown package answers 0.
        assertEquals("1", sync(page, "isAvailableApp", "{\"componentName\":\"" + app.getPackageName() + "\"}"));
        assertEquals("0", sync(page, "isAvailableApp", "{\"componentName\":\"com.example.none\"}"));
        // a call the bridge cannot match to a JsBridge method is refused
        assertTrue(sync(page, "noSuchMethod", null).startsWith("Not find method"));
    }

    @Test
    public void signedInPageGetsProfileAndTokenUntilLogout() {
        // The session is signed in before the page opens, and the token is then stored for the
        // page, so isLogin already reports 1.
        WebPage.signInAlice("tok-alice");
        WebViewActivity page = WebPage.openApp(main, "DEMO_ACCOUNT");
        WebPage.storeAlice(page, "tok-alice");

        assertEquals("1", sync(page, "isLogin", null));
        call(page, "getUserProfile", null);
        assertAnswer("ok({\"username\":\"alice\"", page);
        call(page, "getToken", "{}");
        // A signed-in session answers with PERSONAL level and the token given at sign-in.
        assertAnswer("ok({authLevel: \"PERSONAL\", authToken: \"tok-alice\"})", page);

        call(page, "logout", null);
        assertAnswer("ok({})", page);
        // After logout the same page reports no login, and profile requests fail as
        // NOT_AUTHENTICATED.
        assertEquals("0", sync(page, "isLogin", null));
        call(page, "getUserProfile", null);
        assertFailure("NOT_AUTHENTICATED", page);
    }

    @Test
    public void phoneVerificationAnswersThePhoneProfileAndItsToken() {
        WebViewActivity page = WebPage.openApp(main, "CASP");
        assertEquals("0", sync(page, "hasVerifyMobile", null));
        call(page, "getPhoneProfile", null);
        assertFailure("NOT_AUTHENTICATED", page);

        call(page, "verifyMobile", null);
        // Verification is handed to another activity started for result; its reply is supplied by
        // receiveResult below.
        Intent verify = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("mo.gov.iam.account.activity.PhoneAuthenticatorActivity", verify.getComponent().getClassName());
        // The mobile number and token arrive as result extras under these keys and are echoed into
        // the answer.
        shadowOf(page).receiveResult(verify, Activity.RESULT_OK, new Intent()
                .putExtra("extra_varify_mobile", "61234567").putExtra("extra_varify_token", "tok-phone"));
        assertAnswer("ok({\"mobile\":\"61234567\",\"authToken\":\"tok-phone\"})", page);
        assertEquals("1", sync(page, "hasVerifyMobile", null));

        call(page, "getToken", "{}");
        // With only a verified phone, both token calls answer with MOBILE level.
        assertAnswer("ok({authLevel: \"MOBILE\", authToken: \"tok-phone\"})", page);
        call(page, "getAuthLevelToken", null);
        assertAnswer("ok({authLevel: \"MOBILE\", authToken: \"tok-phone\"})", page);

        call(page, "cancelVerifyMobile", null);
        assertAnswer("ok({})", page);
        // Cancelling the verification leaves the page with no login.
        assertEquals("0", sync(page, "isLogin", null));
    }

    @Test
    public void aPageNeedingAHigherLevelAsksForItAndReportsACancel() {
        // Registers only a phone, so the session holds the MOBILE level and not the PERSONAL level
        // the opened page demands.
        UserManager.getInstance().registerPhone("61234567", "tok-phone");
        WebViewActivity opener = WebPage.openApp(main, "CASP");
        call(opener, "openURL", "{\"url\":\"" + server.url() + "web/demo.html\",\"authLevel\":[\"PERSONAL\"]}");
        // The page opened by openURL is the one that makes the call, so its authLevel list
        // applies.
        WebViewActivity page = WebPage.follow(opener);

        call(page, "getAuthLevelToken", null);
        // Because the required level is missing, the call shows a dialog for choosing a level
        // instead of answering.
        Dialog levels = ShadowDialog.getLatestDialog();
        assertTrue(levels.isShowing());
        levels.findViewById(R.id.dialog_close).performClick();
        // Lets queued work run, so the cancel answer is in the page before it is read.
        TestServer.settle();
        assertAnswer("delete window.ok;err({code: \"NOT_AUTHENTICATED\", message: \"Cancel\"})", page);
    }

    @Test
    public void openUrlOpensAPageOrTheBrowserAndOpenAppAMiniApp() {
        WebViewActivity page = WebPage.openApp(main, "CASP");
        String url = server.url() + "web/demo.html";

        call(page, "openURL", "{}");
        assertFailure("INVALID_PARAMETER", page);

        call(page, "openURL", "{\"url\":\"" + url + "\",\"args\":{\"a\":\"1\"},\"supportedAuth\":true}");
        assertAnswer("ok({})", page);
        WebViewActivity opened = WebPage.follow(page);
        // Keys from args are appended as a query string, so a: "1" becomes ?a=1 on the loaded URL.
        assertEquals(url + "?a=1", shadowOf(opened.mWebView).getLastLoadedUrl());
        // supportedAuth true sets the opened page's requireAuth flag.
        assertTrue(opened.requireAuth);

        // The browser mode hands the URL to the system as an ACTION_VIEW intent instead of opening
        // a page.
        call(page, "openURL", "{\"url\":\"" + url + "\",\"mode\":\"browser\"}");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());

        call(page, "openApp", "{\"miniApp\":\"DEMO\"}");
        assertAnswer("ok({})", page);
        // The mini app opens its page with lang=en, the language the app reports to pages.
        assertEquals(server.url() + "web/demo.html?lang=en",
                shadowOf(WebPage.follow(page).mWebView).getLastLoadedUrl());

        call(page, "openApp", "{\"componentName\":\"" + app.getPackageName() + "\"}");
        assertAnswer("ok({})", page);
        // An installed package is opened through an ACTION_MAIN launch intent.
        assertEquals(Intent.ACTION_MAIN, shadowOf(app).getNextStartedActivity().getAction());

        // Without a miniApp or componentName the call fails as INVALID_PARAMETER.
        call(page, "openApp", "{\"args\":{}}");
        assertFailure("INVALID_PARAMETER", page);
    }

    @Test
    public void openFileAndPhoneCallCheckTheirArguments() throws Exception {
        WebViewActivity page = WebPage.openApp(main, "CASP");

        call(page, "openFile", "{}");
        assertFailure("INVALID_PARAMETER", page);
        call(page, "openFile", "{\"fileUrl\":\"iamfile://" + new File(app.getFilesDir(), "none.pdf") + "\"}");
        // A path to a missing file fails as CLIENT_ERROR, while a missing argument fails as
        // INVALID_PARAMETER.
        assertFailure("CLIENT_ERROR", page);
        File file = new File(app.getFilesDir(), "doc.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4".getBytes("US-ASCII"));
        }
        call(page, "openFile", "{\"fileUrl\":\"iamfile://" + file + "\"}");
        assertAnswer("ok({})", page);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed over with a content URI, not its file path.
        assertEquals("content", view.getData().getScheme());

        call(page, "makePhoneCall", "{}");
        assertFailure("INVALID_PARAMETER", page);
        call(page, "makePhoneCall", "{\"phoneNumber\":\"28123456\"}");
        assertAnswer("ok({})", page);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number becomes a tel: URI on a dial intent, so the call is placed only from the
        // dialer.
        assertEquals(Uri.parse("tel:28123456"), dial.getData());
    }

    @Test
    public void permissionsAreCheckedAndRequestedForThePage() {
        WebViewActivity page = WebPage.openApp(main, "CASP");

        // A permission not yet granted or denied reads as NotDetermined, and an unknown name reads
        // as Unkonw in both the check and the request.
        assertEquals("NotDetermined", sync(page, "checkPermission", "{\"permission\":\"CAMERA\"}"));
        assertEquals("Unkonw", sync(page, "checkPermission", "{\"permission\":\"FLY\"}"));
        call(page, "requestPermission", "{\"permission\":\"FLY\"}");
        assertAnswer("ok({authStatus: \"Unkonw\"})", page);

        // The full Android permission name is accepted as well as the short CAMERA form.
        call(page, "requestPermission", "{\"permission\":\"android.permission.CAMERA\"}");
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // The request code 2109 is passed as it stands with a denial, and the pending request then
        // answers Denied.
        page.onRequestPermissionsResult(2109, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertAnswer("ok({authStatus: \"Denied\"})", page);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // An already granted permission answers Authorized on request, and the test supplies no
        // permission reply.
        call(page, "requestPermission", "{\"permission\":\"CAMERA\"}");
        assertAnswer("ok({authStatus: \"Authorized\"})", page);
        assertEquals("Authorized", sync(page, "checkPermission", "{\"permission\":\"CAMERA\"}"));
    }

    @Test
    public void uploadFilePostsTheFilesAndFormToTheGivenUrl() throws Exception {
        WebViewActivity page = WebPage.openApp(main, "CASP");
        // The photo lies in the compress directory and the other file lies among the app's private
        // files; both paths are sent in the same call.
        File photo = new File(StorageDirs.getCompressDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3, 4, 5});
        }
        File secret = new File(app.getFilesDir(), "secret.txt");
        try (FileOutputStream out = new FileOutputStream(secret)) {
            out.write(new byte[] {1});
        }

        call(page, "uploadFile", "{\"url\":\"" + server.url() + "web/upload\"}");
        // Without filePaths the upload fails as INVALID_PARAMETER.
        assertFailure("INVALID_PARAMETER", page);

        call(page, "uploadFile", "{\"url\":\"" + server.url() + "web/upload\",\"filePaths\":[\"iamfile://"
                + photo + "\",\"iamfile://" + secret + "\"],\"name\":\"photos\",\"formData\":{\"note\":\"hi\"}}");
        String script = lastScript(page);
        // The server's JSON reply is embedded as an escaped string; it reports field photos, file
        // name photo.jpg, size 5 for the five bytes written, and the form field note.
        assertTrue(script, script.startsWith("ok({") && script.contains("\"statusCode\":200")
                && script.contains("\\\"field\\\":\\\"photos\\\",\\\"name\\\":\\\"photo.jpg\\\",\\\"size\\\":5")
                && script.contains("\\\"fields\\\":{\\\"note\\\":\\\"hi\\\"}"));
        // the app's other private files are not sent
        assertFalse(script, script.contains("secret.txt"));

        // an answer other than 2xx reaches the page as a SERVICE_ERROR with the status
        call(page, "uploadFile", "{\"url\":\"" + server.url() + "web/nowhere\",\"filePaths\":[\"" + photo + "\"]}");
        script = lastScript(page);
        assertTrue(script, script.contains("err({\"code\":\"SERVICE_ERROR\",\"statusCode\":404"));
    }

    @Test
    public void membershipCardsAreSentWithPhotosOnlyWhenAskedAndOneIsChosenInTheCardList() {
        // the device's cards, bound as the card screen binds them
        CardApi cards = ApiClient.getInstance().createAuthService(CardApi.class);
        // Validation makes the stub server send an SMS code, and the bind call reads it back
        // through lastSmsCode.
        cards.validateCard(new RequestData.ValidateCard(null, "12345678", "61234567"), "e").blockingFirst();
        cards.bindCard(new RequestData.BindCard(null, "12345678", "61234567", server.lastSmsCode())).blockingFirst();
        WebViewActivity page = WebPage.openApp(main, "CASP");

        call(page, "getMembershipCards", "{}");
        String script = lastScript(page);
        // Without appendPhoto each card has an empty photo, and the photo URL is absent from the
        // answer.
        assertTrue(script, script.startsWith("ok([{") && script.contains("\"memberNumber\":\"800001\"")
                && script.contains("\"photo\":\"\"") && !script.contains("card800001.png"));
        call(page, "getMembershipCards", "{\"appendPhoto\":true}");
        assertTrue(lastScript(page), lastScript(page).contains(server.url() + "static/card800001.png"));

        // choosing a card is the card list's (2632), which answers the call once
        call(page, "chooseMembershipCard", null);
        Intent list = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("mo.gov.iam.iamfriends.activity.CardListActivity", list.getComponent().getClassName());
        // Recording starts after the card list is launched, so only answers caused by its results
        // are counted.
        List<String> answers = WebPage.recordAnswers(page);
        page.onActivityResult(2632, Activity.RESULT_CANCELED, null);
        // A second cancel result with the same request code adds no answer, so the call is
        // answered once.
        page.onActivityResult(2632, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("delete window.ok;err({});"));
    }
}
