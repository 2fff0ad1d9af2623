/*
 * Tests for the Settings tab of MainActivity under Robolectric: each test clears the app's statics
 * and starts the stub server through SettingsTestSupport.reset, launches MainActivity and opens
 * the settings tab. Menu items are found by their title text and tapped through the RecyclerView,
 * and the started intent is either checked as it stands or built into a running activity by
 * SettingsTestSupport.next. The language test runs its taps under exitStatusOf, so the app's
 * System.exit is refused, then relaunches the restart intent to act as a new process. The article
 * test points the iam.server property at an unreachable address while the page first loads.
 */
package mo.gov.iam.setting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.PrefKeys;
import app.prefs.SoundSettings;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.GuideActivity;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.friend.R;
import mo.gov.iam.language.LanguageType;
import mo.gov.iam.language.LanguageUtils;
import mo.gov.iam.message.activity.PushSettingActivity;
import mo.gov.iam.setting.SettingsTestSupport;
import mo.gov.iam.setting.activity.AppAboutActivity;
import mo.gov.iam.setting.activity.AppSoundActivity;
import mo.gov.iam.setting.activity.AppTeamActivity;
import mo.gov.iam.setting.activity.LanguageActivity;

/** The Settings tab: each menu item and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    MainActivity main;
    SettingFragment settings;

    @Before
    public void setUp() throws Exception {
        // Reset has to run before the launch so that MainActivity builds its singletons fresh
        // rather than reusing those of an earlier test.
        SettingsTestSupport.reset();
        main = SettingsTestSupport.launchMain();
        settings = SettingsTestSupport.openTab(main, MainActivity.TAB_SETTING);
    }

    /** The language cached by the app outlives the test, as its process would not. */
    @After
    public void tearDown() {
        CustomApplication.language = null;
    }

    /** Taps the menu item titled title and returns the intent it starts. */
    Intent tapItem(int title) {
        // Items are matched by their shown title, not by position, so the test still finds an item
        // when the menu is reordered.
        for (int i = 0; i < settings.menuItems.size(); i++) {
            if (settings.menuItems.get(i).title.equals(main.getString(title))) {
                SettingsTestSupport.tapRow(settings.mRecyclerView, i);
                // Peek leaves the intent queued, so open() can still hand it to
                // SettingsTestSupport.next, which takes it off the queue.
                return shadowOf(main).peekNextStartedActivity();
            }
        }
        // Reached when no item's title equals the string, for example when that menu entry is
        // gone.
        throw new AssertionError("no menu item " + main.getString(title));
    }

    Activity open(int title) {
        tapItem(title);
        return SettingsTestSupport.next(main);
    }

    static String html(Activity team) {
        return ((AppTeamActivity) team).htmlTextView.getText().toString().trim();
    }

    @Test
    public void pushAndGuideItemsOpenTheirScreens() {
        assertEquals(PushSettingActivity.class.getName(), tapItem(R.string.setting_push).getComponent().getClassName());
        // Pops the push intent; without this, the peek in the next tapItem would return the push
        // intent again instead of the guide one.
        shadowOf(main).getNextStartedActivity();
        Intent guide = tapItem(R.string.setting_used);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("nav", false));
    }

    /** Another language is saved and the app restarts on the settings tab; the current one does nothing. */
    @Test
    public void aNewLanguageIsSavedAndTheAppRestartsOnTheSettingsTab() {
        final LanguageActivity language = (LanguageActivity) open(R.string.setting_language);
        assertEquals(LanguageType.EN, CustomApplication.getCurrentLanguage());
        // With English current, only row 2 shows its check mark, and rows 0, 1 and 3 stay
        // INVISIBLE.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE,
                    SettingsTestSupport.row(language.mRecyclerView, i).findViewById(R.id.iv_selected).getVisibility());
        }

        // Tapping the language already in use gives a null status, meaning no exit, and starts
        // nothing.
        assertNull(SettingsTestSupport.exitStatusOf(() -> SettingsTestSupport.tapRow(language.mRecyclerView, 2)));
        assertNull(shadowOf(language).getNextStartedActivity());

        // Row 3 is Portuguese: the tap saves "pt", finishes both activities and exits with status
        // 0, which exitStatusOf records instead of ending the test run.
        Integer status = SettingsTestSupport.exitStatusOf(() -> SettingsTestSupport.tapRow(language.mRecyclerView, 3));
        assertEquals(Integer.valueOf(0), status);
        assertEquals("pt", LanguageUtils.getPrefLanguage(main));
        assertTrue(language.isFinishing());
        assertTrue(main.isFinishing());
        // The restart is started from the application, so it is read from the application's
        // shadow, not from main's.
        Intent restart = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // The new process: caches empty, the saved language read again.
        CustomApplication.language = null;
        // The relaunched activity must open on the settings tab, as its currentTab shows.
        MainActivity restarted = (MainActivity) TestServer.launch(restart);
        assertTrue(restarted.tabs[restarted.currentTab] instanceof SettingFragment);
        assertEquals(LanguageType.PT, CustomApplication.getCurrentLanguage());
        // its labels come from the Portuguese texts
        SettingFragment restartedSettings = (SettingFragment) restarted.tabs[restarted.currentTab];
        // "Idioma" in row 0 shows that the Portuguese strings were loaded.
        assertEquals("Idioma", ((TextView) SettingsTestSupport.row(restartedSettings.mRecyclerView, 0)
                .findViewById(R.id.textview)).getText().toString());
    }

    @Test
    public void theSoundSwitchIsStored() {
        AppSoundActivity sound = (AppSoundActivity) open(R.string.setting_sound);
        // After reset the stored sound setting starts enabled, so the switch is checked.
        assertTrue(sound.soundSwitch.isChecked());

        sound.soundSwitch.performClick();
        assertFalse(PrefKeys.soundSetting.getValue());
        assertFalse(SoundSettings.isEnabled());
        // A newly opened screen reads the stored value, so its switch is now unchecked.
        assertFalse(((AppSoundActivity) open(R.string.setting_sound)).soundSwitch.isChecked());
    }

    @Test
    public void aboutShowsTheAppVersion() {
        Activity about = open(R.string.setting_about);
        assertTrue(about instanceof AppAboutActivity);
        assertEquals("Version 2.0.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void termsAndTheArticlesShowTheServersTexts() {
        // The texts come from the stub server, and html() trims them before they are compared.
        assertEquals("Terms of use v2", html(open(R.string.setting_team)));
        assertEquals("Privacy policy", html(open(R.string.setting_privacy)));

        AppTeamActivity.startDisclaimer(main);
        assertEquals("Disclaimer", html(SettingsTestSupport.next(main)));
        AppTeamActivity.startCopyright(main);
        assertEquals("Copyright", html(SettingsTestSupport.next(main)));
    }

    /** Offline with nothing cached the page offers a reload, which shows the text once the server answers. */
    @Test
    public void anArticleThatCouldNotLoadOffersAReload() {
        String server = System.getProperty("iam.server");
        AppTeamActivity privacy;
        // Port 1 on the loopback address refuses the connection, so the first load fails; finally
        // restores the address so that the reload reaches the stub server.
        System.setProperty("iam.server", "http://127.0.0.1:1/");
        try {
            privacy = (AppTeamActivity) open(R.string.setting_privacy);
        } finally {
            System.setProperty("iam.server", server);
        }
        // No cached copy exists, so the text stays empty and the empty view is shown.
        assertEquals("", html(privacy));
        assertEquals(View.VISIBLE, privacy.emptyView.getVisibility());

        privacy.emptyView.findViewById(R.id.empty_view).performClick();
        // Settle waits for the reload's answer before the text is checked.
        TestServer.settle();
        assertEquals("Privacy policy", html(privacy));
        assertEquals(View.GONE, privacy.emptyView.getVisibility());
    }
}
