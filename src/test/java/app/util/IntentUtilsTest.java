/*
 * Feeds links to the WebViewClient of a WebViewActivity on the demo page, as the page's WebView
 * would, and checks what the app starts or shows. follow asserts whether the client claims the
 * link, settles, and then takes the next started activity. That activity is consumed, so each call
 * sees only what its own link started. Dial, mail, store, app.open and app.pay links are claimed.
 * An ordinary page of the test server is left to the WebView.
 */
package app.util;

import static mo.gov.iam.fragment.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;

/**
 * The links a page follows in WebViewActivity, which hands them to IntentUtils.handleUri.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {

    WebViewActivity page;
    WebViewClient client;

    @Before
    public void setUp() throws Exception {
        reset();
        openMain();
        page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.buildIntent(RuntimeEnvironment.getApplication(), TestServer.server.url() + "web/demo.html", "Demo"))
                .setup().get();
        // The client that WebViewActivity installed on its WebView, read through the shadow.
        client = shadowOf(page.mWebView).getWebViewClient();
    }

    /** Follows the link as the page's WebView does; returns the activity the app started */
    Intent follow(String link, boolean handled) {
        // The link is the assertion message, so a failure names the link.
        assertEquals(link, handled, client.shouldOverrideUrlLoading(page.mWebView, link));
        TestServer.settle();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void phoneMailAndStoreLinksGoToTheirApps() {
        Intent dial = follow("tel:28000001", true);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:28000001"), dial.getData());

        Intent mail = follow("mailto:help@iam.example", true);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:help@iam.example"), mail.getData());

        // a store link of an installed app opens the app
        Intent store = follow("https://play.google.com/store/apps/details?id=" + page.getPackageName(), true);
        // A store link that names this app's own installed package starts its MainActivity instead
        // of the store.
        assertEquals(MainActivity.class.getName(), store.getComponent().getClassName());

        // false means the client leaves the WebView to load the page itself.
        assertFalse(client.shouldOverrideUrlLoading(page.mWebView, TestServer.server.url() + "web/other.html"));
    }

    @Test
    public void appOpenLinksOpenAPageOrAMiniApp() {
        Intent web = follow("iamconnect://app.open?url=" + Uri.encode("https://www.portal.example/news") + "&id=7", true);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The url parameter becomes the page address, and the remaining parameters, here id=7, are
        // appended to it as the query.
        assertEquals("https://www.portal.example/news?id=7", web.getStringExtra(WebViewActivity.EXTRA_URL));

        Intent app = follow("iamconnect://app.open?miniApp=DEMO&from=link", true);
        assertEquals("DEMO", app.getStringExtra(WebViewActivity.EXTRA_APP));
        // For a mini app, the name goes to EXTRA_APP and the other parameters go to
        // EXTRA_PROPERTIES as JSON, without the miniApp key.
        assertTrue(app.getStringExtra(WebViewActivity.EXTRA_PROPERTIES).contains("\"from\":\"link\""));
        assertFalse(app.getStringExtra(WebViewActivity.EXTRA_PROPERTIES).contains("miniApp"));
    }

    @Test
    public void appPayLinksStartThePaymentOfTheOrder() {
        // Without a paymentId the link is still claimed, but only a toast is shown.
        follow("iamconnect://app.pay", true);
        assertEquals(page.getString(R.string.pay_paymentId_empty), ShadowToast.getTextOfLatestToast());

        // P1003 is already paid
        follow("iamconnect://app.pay?paymentId=P1003", true);
        assertTrue(dialogShows(page.getString(R.string.pay_msg_success)));
    }
}
