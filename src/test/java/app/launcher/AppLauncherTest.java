/*
 * Opens mini-apps from the first favourite tile of the Home tab and checks each outcome: a
 * maintenance message, a page inside the app, the browser, a refusal for React apps and the update
 * offer. A test pins app ids as favourites, may rewrite the DEMO catalogue record in the database
 * and post APP_VERSION_CHANGED so Home rebuilds its tiles, then taps the tile and inspects the
 * dialog shown or the intent started. Every step that can run asynchronously is followed by
 * TestServer.settle before anything is asserted.
 */
package app.launcher;

import static mo.gov.iam.fragment.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.feature.update.AppUpdater;
import app.event.data.EventMessage;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import app.version.AppVersionManager;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.appupgrade.AppUpgrade;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.fragment.HomeFragment;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;

/**
 * Opening a mini-app from a tile of the Home tab, with the catalogue of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

    /**
     * Set by openHome; most tests read the intents it started.
     */
    MainActivity main;
    HomeFragment home;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Home with the given favourites pinned (app ids) */
    void openHome(String favourites) {
        // Both preferences are set before the activity opens so Home builds its favourites from
        // the given JSON array of app ids.
        PrefKeys.appFavoriteSetting.setValue(true);
        PrefKeys.appFavorite.setValue(favourites);
        main = openMain();
        home = home(main);
    }

    /** DEMO as a later catalogue describes it, and Home's tiles reloaded */
    static void changeDemo(java.util.function.Consumer<AppVersion> change) {
        // Starts from the stored record, so each change applies on top of what the current
        // catalogue holds.
        AppVersion demo = AppVersionManager.getVersionByAppName("DEMO");
        change.accept(demo);
        GreenDaoManager.getInstance().getSession().getAppVersionDao().update(demo);
        // Without this event Home keeps the tiles built from the old record; settle lets the
        // reload finish before any tap.
        EventBus.getInstance().post(new EventMessage(EventCode.APP_VERSION_CHANGED));
        TestServer.settle();
    }

    /**
     * Presses the positive button of the latest AlertDialog and waits for what that starts.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
    }

    @Test
    public void appUnderMaintenanceShowsItsMessage() {
        openHome("[\"APP5\"]");
        tap(favourites(home), 0);

        assertEquals("Under maintenance", dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void webAppOpensInTheAppClearingItsBadge() {
        openHome("[\"APP3\"]");
        // APP3's tile launches DEMO, as the EXTRA_APP check shows; marking it new gives it the
        // badge the launch must clear.
        changeDemo(demo -> demo.setNewApp(true));
        tap(favourites(home), 0);

        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TestServer.server.url() + "web/demo.html?lang=en", page.getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals("DEMO", page.getStringExtra(WebViewActivity.EXTRA_APP));
        // Each default given here is the opposite of the expected value, so an absent extra fails
        // as well.
        assertFalse(page.getBooleanExtra(WebViewActivity.EXTRA_REQUIRE_AUTH, true));
        assertTrue(page.getBooleanExtra(WebViewActivity.EXTRA_IGNORE_WHITELIST, false));
        assertTrue(page.getStringExtra(WebViewActivity.EXTRA_PROPERTIES).contains("\"confirmQuit\":\"false\""));
        // Read again through AppVersionManager, so the flag must be cleared where the manager
        // reads it, not only on the tile.
        assertFalse(AppVersionManager.getVersionByAppName("DEMO").isNewApp());
    }

    @Test
    public void browserModeOpensTheBrowserWithTheParameters() {
        openHome("[\"APP3\"]");
        changeDemo(demo -> demo.setInitialProperties("{\"nativeMode\":\"browser\",\"from\":\"iam\"}"));
        tap(favourites(home), 0);

        // The browser intent is started from the application, so it is looked for there; the check
        // on main below shows no page opens inside the app.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri url = browser.getData();
        assertEquals("/web/demo.html", url.getPath());
        assertEquals("en", url.getQueryParameter("lang"));
        // Each initial property is added as a query parameter beside the page's own lang.
        assertEquals("iam", url.getQueryParameter("from"));
        assertEquals("browser", url.getQueryParameter("nativeMode"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void reactAppIsRefused() {
        openHome("[\"APP3\"]");
        changeDemo(demo -> demo.setType("REACT"));
        tap(favourites(home), 0);

        assertEquals(main.getString(R.string.app_react_open_error), dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void appNeedingANewerAppOffersTheUpdate() {
        openHome("[\"APP3\"]");
        // 20004 is above the running app's version, so the launch stops at the upgrade question.
        changeDemo(demo -> demo.setMinimumRequiredAppVersion(20004));
        tap(favourites(home), 0);
        assertEquals(main.getString(R.string.app_upgrade_message), dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        // the server's release is this one
        confirm();
        assertEquals(main.getString(R.string.app_upgrade_latest), dialogMessage());
        // The release fetched on confirm is stored in the appUpgrade preference as JSON.
        assertTrue(PrefKeys.appUpgrade.getValue().contains("\"versionCode\":20003"));

        // a newer release that must be installed offers only the download, in the browser
        AppUpgrade upgrade = new AppUpgrade();
        upgrade.versionCode = 20010;
        // Equal version and forced version make the update mandatory, which hides the cancel
        // button checked below.
        upgrade.forcedUpgradeVersion = 20010;
        upgrade.appUrl = TestServer.server.url() + "static/app.apk";
        upgrade.messageEn = "Please update";
        AppUpdater.showUpgrade(main, upgrade);
        TestServer.settle();
        assertEquals("Please update", dialogMessage());
        assertEquals("no cancel", View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        confirm();
        // Confirming hands appUrl to an activity started from main, with the APK address as its
        // data.
        assertEquals(Uri.parse(upgrade.appUrl), shadowOf(main).getNextStartedActivity().getData());
    }
}
