/*
 * Robolectric tests that open WebViewActivity pages from a launcher activity and check what each
 * page does, against a stub server that is started fresh before every test. Pages are opened
 * through AppLauncher, or through the page bridge with WebPage.call, and the test then takes the
 * page that was started, using WebPage helpers or an ActivityController. Each test checks the
 * page's WebView shadow, toolbar, dialogs, window flags, sensors or WebViewClient. menuItem and
 * request are shared helpers that drive the page menu popup and build file requests for the
 * WebViewClient.
 */
package mo.gov.iam.component.webview;

import static mo.gov.iam.component.webview.WebPage.call;
import static mo.gov.iam.component.webview.WebPage.lastScript;
import static mo.gov.iam.component.webview.WebPage.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.event.data.EventMessage;
import app.launcher.AppLauncher;
import app.rx.EventBus;
import app.storage.StorageDirs;
import app.web.voice.SensorHandler;
import mo.gov.iam.TestServer;
import mo.gov.iam.application.BaseApplication;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.component.network.NetworkState;
import mo.gov.iam.friend.R;
import stubs.server.StubServer;

/**
 * WebViewActivity as AppLauncher opens it: the page request and its headers, the page options,
 * the page menu, network and screen requests, closing, and the limit of open pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Stub server whose url() is the base for every page and resource these tests load.
     */
    StubServer server;
    /**
     * Launcher activity that opens the first page in each test.
     */
    Activity main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        main = WebPage.startApp();
    }

    @Test
    public void pagesWithAuthGetTheHeadersOnlyInsideTheWhitelist() {
        // Signing in first supplies the token and level that the page request must carry as
        // AuthToken and AuthLevel.
        WebPage.signInAlice("tok-alice");

        AppLauncher.openUrlWithOption(main, server.url() + "web/demo.html", "Demo", true);
        WebViewActivity page = WebPage.follow(main);
        assertEquals(server.url() + "web/demo.html", shadowOf(page.mWebView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page.mWebView).getLastAdditionalHttpHeaders();
        assertEquals("2.0.1", headers.get("IamApp-Version"));
        assertEquals("en", headers.get("IamApp-Language"));
        assertEquals("tok-alice", headers.get("AuthToken"));
        assertEquals("PERSONAL", headers.get("AuthLevel"));
        assertEquals("Demo", page.mTitleView.getText().toString());
        assertEquals(View.VISIBLE, page.profileIcon.getVisibility());

        AppLauncher.openUrlWithOption(main, " www.portal-elsewhere.example/a ", null, true);
        page = WebPage.follow(main);
        assertEquals("http://www.portal-elsewhere.example/a", shadowOf(page.mWebView).getLastLoadedUrl());
        assertNull(shadowOf(page.mWebView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void pageOptionsHideTheBarAndMenuAndConfirmLeaving() {
        WebViewActivity opener = WebPage.openApp(main, "CASP");
        // hideMenu is passed as the string "true" while the other options are JSON booleans, so
        // both forms must be honoured.
        call(opener, "openURL", "{\"url\":\"" + server.url() + "web/demo.html\","
                + "\"hideNavigationBar\":true,\"hideMenu\":\"true\",\"confirmQuit\":true}");
        WebViewActivity page = WebPage.follow(opener);

        assertEquals(View.GONE, page.mToolbar.getVisibility());
        assertNull(page.mToolbar.getMenu().findItem(R.id.action_more));
        // With confirmQuit set, back shows a dialog instead of finishing; only its positive button
        // closes the page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued work from the dialog click run before finishing is checked.
        TestServer.settle();
        assertTrue(page.isFinishing());

        // the opener has its menu and leaves at once
        assertTrue(opener.mToolbar.getMenu().findItem(R.id.action_more).isVisible());
        // The opener was opened without confirmQuit, so a single back press finishes it.
        opener.onBackPressed();
        assertTrue(opener.isFinishing());
    }

    @Test
    public void pageMenuSharesOpensReloadsAndCopiesTheLink() {
        WebViewActivity page = WebPage.openApp(main, "CASP");
        String url = server.url() + "web/demo.html";

        // The test depends on menu order: 0 shares, 1 opens in the browser, 2 reloads and 3 copies
        // the link.
        Intent share = shadowOf(menuItem(page, 0)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));

        Intent browser = shadowOf(menuItem(page, 1)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());

        // menuItem returns the same page, so the reload count is read from the WebView that was
        // tapped.
        assertEquals(1, shadowOf(menuItem(page, 2).mWebView).getReloadInvocations());

        menuItem(page, 3);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.webview_copied_to_clipboard_format, url), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the page menu from the toolbar and taps its item at index. */
    static WebViewActivity menuItem(WebViewActivity page, int index) {
        // Fails the test if the toolbar has no more item or the popup does not open.
        assertTrue(shadowOf(page).clickMenuItem(R.id.action_more));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerView);
        // The list gets an exact 1080 by 400 size and a layout pass because RecyclerView creates
        // view holders only after layout. Without it, findViewHolderForAdapterPosition returns
        // null and the click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        assertEquals(4, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        // Tapping any item must also dismiss the popup.
        assertFalse(popup.isShowing());
        return page;
    }

    @Test
    public void pageFollowsTheNetworkKeepsTheScreenOnAndClosesWithItsSensors() {
        AppLauncher.openById(main, "CASP", null);
        // Built through a controller so the test can drive pause, stop and destroy itself after
        // closePage.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        WebViewActivity page = controller.get();
        // webViewCount counts live pages; it is 1 here and must fall back to 0 after destroy.
        assertEquals(1, BaseApplication.webViewCount.get());

        // A NONE network state must show the tip view and pass the state to the page's script as
        // an onNetworkChangedEvent.
        EventBus.getInstance().post(new EventMessage(EventCode.NETWORK_CHANGED, NetworkState.NONE));
        TestServer.settle();
        assertEquals(View.VISIBLE, page.appTipsView.getVisibility());
        // The last script holds the event JSON with escaped quotes, so they are unescaped before
        // the text is matched.
        String event = lastScript(page).replace("\\\"", "\"");
        assertTrue(event, event.contains("\"handlerId\":\"onNetworkChangedEvent\",\"data\":{\"networkState\":\"NONE\"}"));

        sync(page, "keepScreenOn", null);
        // Keep-screen-on is a single bit in the window flags, so it is tested by masking rather
        // than by comparing the whole value.
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        sync(page, "clearScreenOn", null);
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ShadowSensorManager sensors = shadowOf((SensorManager) page.getSystemService(Context.SENSOR_SERVICE));
        // Without a registered gyroscope, startGyroscope would have no sensor to listen to.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        call(page, "startGyroscope", "{}");
        assertTrue(sensors.hasListener(SensorHandler.getInstance()));

        sync(page, "closePage", null);
        assertTrue(page.isFinishing());
        // closePage only marks the page as finishing; the listener is removed and the count drops
        // to 0 only once the lifecycle reaches destroy.
        controller.pause().stop().destroy();
        assertFalse(sensors.hasListener(SensorHandler.getInstance()));
        assertEquals(0, BaseApplication.webViewCount.get());
    }

    @Test
    public void pageLoadsTheAppFilesItWasGiven() throws Exception {
        WebViewActivity page = WebPage.openApp(main, "CASP");
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        // A three-byte photo in the camera directory is the one file a page may load; secret.txt
        // sits in the app's private files directory.
        File photo = new File(StorageDirs.getCameraDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {7, 8, 9});
        }
        File secret = new File(page.getFilesDir(), "secret.txt");
        try (FileOutputStream out = new FileOutputStream(secret)) {
            out.write(new byte[] {1});
        }

        WebResourceResponse file = client.shouldInterceptRequest(page.mWebView, request("iamfile://" + photo));
        assertEquals("image/jpeg", file.getMimeType());
        byte[] data = new byte[8];
        // The buffer holds eight bytes, but read returns 3 because the stream ends after the
        // photo's bytes.
        assertEquals(3, file.getData().read(data));
        // A missing camera file gets a 404 response, not null, so the WebView does not try to
        // fetch it elsewhere.
        assertEquals(404, client.shouldInterceptRequest(page.mWebView, request("iamfile://" + photo + ".gone")).getStatusCode());
        // the app's other private files stay its own
        assertEquals(404, client.shouldInterceptRequest(page.mWebView, request("iamfile://" + secret)).getStatusCode());
        // This path begins with the camera directory but climbs out of it through a relative path
        // to secret.txt; it must be refused just like the direct path.
        String around = photo.getParent() + "/" + photo.getParentFile().toPath().relativize(secret.toPath());
        assertEquals(404, client.shouldInterceptRequest(page.mWebView, request("iamfile://" + around)).getStatusCode());
        // the page's own requests go to the network
        assertNull(client.shouldInterceptRequest(page.mWebView, request(server.url() + "static/a.png")));
    }

    /**
     * A main-frame GET request with a gesture and no headers, whose fixed answers only carry the
     * given URL to shouldInterceptRequest.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    @Test
    public void aSixthPageClosesTheOldest() {
        // Six pages are opened in a row; afterwards only the first is finishing, so five stay open
        // and the oldest is the one closed.
        List<WebViewActivity> pages = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            pages.add(WebPage.openApp(main, "CASP"));
        }
        assertTrue(pages.get(0).isFinishing());
        for (int i = 1; i < 6; i++) {
            assertFalse(pages.get(i).isFinishing());
        }
    }
}
