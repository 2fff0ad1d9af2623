/*
 * Tests the Home tab of MainActivity against the TestServer's catalogue and content. It covers the
 * apps, banners and announcements Home lists, how pull-to-refresh reconciles the local app table,
 * and the offline tip. It also covers the login and profile buttons, staff apps after a
 * public-entity sign-in, an app that waits for sign-in, and scanned text shown on its own screen.
 * Each test runs after HomeTestSupport's reset and opens Home through openHome, which keeps
 * MainActivity in main so the activities Home starts can be read. Server calls and posted work
 * finish only on TestServer.settle, so tests settle after each action that reaches the server.
 */
package mo.gov.iam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mo.gov.iam.fragment.HomeTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.account.session.UserManager;
import app.prefs.PrefKeys;
import app.version.AppVersionManager;
import mo.gov.account.AccountConsts;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.activity.QrCodeActivity;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.component.qrcode.ScanActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;

/**
 * The Home tab of MainActivity against the stand-in server's catalogue and content.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set by openHome; shadowOf(main) records each activity Home starts.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    HomeFragment openHome() {
        main = openMain();
        return home(main);
    }

    @Test
    public void homeShowsCatalogueBannersAndAnnouncements() {
        HomeFragment home = openHome();

        // The catalogue lists DEMO, followed by the CATEGORY entry from HomeTestSupport.
        assertEquals(Arrays.asList("DEMO", CATEGORY), names(home.fRecyclerView));
        assertTrue("the empty view is gone once apps are synced",
                home.emptyView == null || home.emptyView.getVisibility() != View.VISIBLE);
        // only the announcement in its period, on one line
        assertEquals("Maintenance on Sunday night.", home.announcementTextview.getText().toString().trim());
        assertEquals(View.VISIBLE, home.caspView.getVisibility());

        // each active banner opens its page
        Set<String> titles = new HashSet<>();
        // Every banner found must open demo.html, and the set of titles shows that both active
        // banners were reached.
        for (View page : pages(home.slideShowView)) {
            page.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(TestServer.server.url() + "web/demo.html", next.getStringExtra(WebViewActivity.EXTRA_URL));
            titles.add(next.getStringExtra(WebViewActivity.EXTRA_TITLE));
        }
        assertEquals(new HashSet<>(Arrays.asList("Welcome", "New services")), titles);

        home.caspView.performClick();
        // Settling lets AppLauncher finish before the start of the CASP app is read.
        TestServer.settle();
        assertEquals("CASP", shadowOf(main).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_APP));
    }

    /**
     * Collects clickable banner pages by walking the tree child by child. Each view with id image
     * is climbed to its first ancestor that has a click listener. For example, an image whose
     * enclosing page holds the listener yields that page.
     */
    static List<View> pages(View view) {
        List<View> pages = new ArrayList<>();
        if (view.getId() == R.id.image) {
            // The climb ends at the view whose click listener a tap on the banner reaches.
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            pages.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pages.addAll(pages(((ViewGroup) view).getChildAt(i)));
            }
        }
        return pages;
    }

    @Test
    public void pullToRefreshSyncsTheCatalogue() throws Exception {
        HomeFragment home = openHome();
        // Deleting DEMO locally makes it new to this device at the next sync; OLD_APP in group G1
        // is a row the server does not list.
        GreenDaoManager.getInstance().getSession().getAppVersionDao().delete(AppVersionManager.getVersionByAppName("DEMO"));
        AppVersion withdrawn = new AppVersion();
        withdrawn.setId("OLD1");
        withdrawn.setAppName("OLD_APP");
        withdrawn.setGroupId("G1");
        GreenDaoManager.getInstance().getSession().getAppVersionDao().insert(withdrawn);

        // SwipeRefreshLayout keeps its listener in a private field, and calling onRefresh on it
        // replays a pull without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.mSwipeRefresh)).onRefresh();
        TestServer.settle();

        assertEquals(Arrays.asList("DEMO", CATEGORY), names(home.fRecyclerView));
        assertTrue("an app new to this device is badged", AppVersionManager.getVersionByAppName("DEMO").isRecentlyAdded());
        assertNull("an app the server no longer lists is deleted", AppVersionManager.getVersionByAppName("OLD_APP"));
    }

    @Test
    public void offlineTipShowsWithoutNetworkAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Home shows the offline tip as it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeFragment home = openHome();
        assertEquals(View.VISIBLE, home.appTipsView.getVisibility());

        home.getView().findViewById(R.id.tips_close).performClick();
        assertEquals(View.GONE, home.appTipsView.getVisibility());
    }

    @Test
    public void loginAndProfileButtonsFollowTheSession() {
        HomeFragment home = openHome();
        assertEquals(View.GONE, home.mProfile.getVisibility());

        // Tapping login while signed out opens the sign-in dialog, whose buttons follow the
        // sign-ins the APP_LOGIN entry allows.
        home.mLoginButton.performClick();
        TestServer.settle();
        Dialog auth = ShadowDialog.getLatestDialog();
        // APP_LOGIN of the catalogue allows every kind of sign-in, the phone among them
        assertEquals(View.VISIBLE, auth.findViewById(R.id.btn_mobile).getVisibility());
        auth.dismiss();

        // Registering a phone signs in, so the button turns to logout and the profile button
        // shows.
        UserManager.getInstance().registerPhone("61234567", "fingerprint");
        TestServer.settle();
        assertEquals(main.getString(R.string.account_logout), home.mLoginButton.getTextViewObject().getText().toString());
        assertEquals(View.VISIBLE, home.mProfile.getVisibility());
        home.mProfile.performClick();
        TestServer.settle();
        // The profile tap must show a new dialog, not the sign-in one dismissed earlier.
        assertTrue(ShadowDialog.getLatestDialog() != auth && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void employeeSeesStaffApps() throws Exception {
        HomeFragment home = openHome();
        // No staff list exists until someone signs in with the public-entity token type.
        assertNull(home.getView().findViewById(R.id.e_recyclerview));

        signIn("bob", AccountConsts.TokenType.GOV_PUB_ENTITIES_SERVICE.getType());

        RecyclerView staff = home.getView().findViewById(R.id.e_recyclerview);
        assertEquals(Arrays.asList("STAFF_DEMO"), names(staff));
    }

    @Test
    public void appNeedingSignInOpensAfterSignIn() throws Exception {
        // DEMO_ACCOUNT (personal sign-in) pinned among the favourites
        PrefKeys.appFavoriteSetting.setValue(true);
        // The favourite stored under id APP4 is the one Home lists as DEMO_ACCOUNT.
        PrefKeys.appFavorite.setValue("[\"APP4\"]");
        HomeFragment home = openHome();
        assertEquals(Arrays.asList("DEMO_ACCOUNT", CATEGORY), names(home.fRecyclerView));

        // Tapping it while signed out opens a sign-in dialog with only the personal button and
        // starts nothing yet.
        tap(home.fRecyclerView, 0);
        Dialog auth = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.btn_personal).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.btn_public).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        auth.dismiss();

        // A personal sign-in then opens the pending app without another tap, at its URL with
        // need=account.
        signIn("alice", AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType());

        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("DEMO_ACCOUNT", page.getStringExtra(WebViewActivity.EXTRA_APP));
        assertEquals(TestServer.server.url() + "web/demo.html?need=account", page.getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void scannedTextThatIsNoWhitelistedLinkIsShown() {
        HomeFragment home = openHome();

        home.mQrcodeButton.performClick();
        shadowOf(main).getNextStartedActivity();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());

        // A link on a host that is not the TestServer and plain text both go to QrCodeActivity,
        // which shows the text unchanged; extra_result_scan_text is the key the scanner answers
        // with.
        for (String text : new String[]{"http://elsewhere.example/pay", "MEMBER 800001"}) {
            shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("extra_result_scan_text", text));
            Intent shown = shadowOf(main).getNextStartedActivity();
            assertEquals(QrCodeActivity.class.getName(), shown.getComponent().getClassName());
            QrCodeActivity result = Robolectric.buildActivity(QrCodeActivity.class, shown).setup().get();
            assertEquals(text, result.contentTextView.getText().toString());
        }
    }
}
