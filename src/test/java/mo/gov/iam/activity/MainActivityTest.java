/*
 * Drives MainActivity under Robolectric against the local TestServer. The first start goes through
 * GuideActivity, while later starts show the tab pages, and intent extras choose which tab or
 * message page opens. startMain builds the activity and settles pending work before any assertion.
 * The shown page is read from MainActivity's own tabs and currentTab. Every test after the first
 * sets PrefKeys.firstStart beforehand, so MainActivity stays open instead of finishing toward the
 * guide.
 */
package mo.gov.iam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network2.NetworkMonitorManager;
import app.prefs.PrefKeys;
import mo.gov.iam.TestServer;
import mo.gov.iam.component.network.NetworkState;
import mo.gov.iam.fragment.HomeFragment;
import mo.gov.iam.fragment.MineFragment;
import mo.gov.iam.friend.R;
import mo.gov.iam.message.fragment.MessagePagerFragment;
import mo.gov.iam.setting.fragment.SettingFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each Robolectric sandbox has a running server for startMain
        // and settle.
        TestServer.start();
    }

    static MainActivity startMain(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the views and
        // the first tab exist once get() returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Settling lets the server calls and posted messages started in onCreate finish before a
        // test inspects the tabs.
        TestServer.settle();
        return activity;
    }

    static Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    static Fragment shownTab(MainActivity activity) {
        // Reads MainActivity's own record of the current tab; eachTabOpensItsPage also checks
        // isVisible to tie that record to the screen.
        return activity.tabs[activity.currentTab];
    }

    @Test
    public void firstStartShowsTheGuideWhoseStartButtonLeadsToTheTabs() {
        MainActivity first = startMain(mainIntent());
        // With firstStart not yet recorded, MainActivity finishes at once and hands over to the
        // guide.
        assertTrue(first.isFinishing());
        Intent guide = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.btn_start).performClick();
        // Tapping start is what records firstStart, so the MainActivity started next stays open.
        assertTrue(PrefKeys.firstStart.getValue());
        Intent main = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity tabs = startMain(main);
        assertFalse(tabs.isFinishing());
        assertTrue(shownTab(tabs) instanceof HomeFragment);
        assertTrue(tabs.findViewById(R.id.tab_home).isSelected());
    }

    @Test
    public void eachTabOpensItsPage() {
        PrefKeys.firstStart.setValue(true);
        MainActivity activity = startMain(mainIntent());
        Class<?>[] pages = {HomeFragment.class, MessagePagerFragment.class, MineFragment.class, SettingFragment.class};
        // The order starts away from Home and ends on it, so every click changes the tab;
        // pages[tab] relies on the TAB_ values being the indexes of that array.
        for (int tab : new int[]{MainActivity.TAB_MESSAGE, MainActivity.TAB_MINE, MainActivity.TAB_SETTING, MainActivity.TAB_HOME}) {
            activity.findViewById(activity.tabIds[tab]).performClick();
            TestServer.settle();
            Fragment page = shownTab(activity);
            assertTrue(pages[tab].isInstance(page));
            assertTrue(page.isVisible());
            assertTrue(activity.findViewById(activity.tabIds[tab]).isSelected());
        }
    }

    @Test
    public void aTappedPushOpensTheMessageTabOnItsType() {
        PrefKeys.firstStart.setValue(true);
        // A push with msgId and type topic lands on the message tab, with the pager on item 1 for
        // that type.
        MainActivity activity = startMain(mainIntent().putExtra("msgId", "m1").putExtra("type", "topic"));
        assertTrue(shownTab(activity) instanceof MessagePagerFragment);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aLanguageRestartOpensTheSettingsTab() {
        PrefKeys.firstStart.setValue(true);
        // ChangedAppLanguage marks a restart after a language change, and MainActivity opens the
        // settings tab for it.
        MainActivity activity = startMain(mainIntent().putExtra("ChangedAppLanguage", true));
        assertTrue(shownTab(activity) instanceof SettingFragment);
    }

    /** The network monitor posts on the bus the Home page listens to, as one event class. */
    @Test
    public void networkEventsReachTheHomeTab() {
        PrefKeys.firstStart.setValue(true);
        MainActivity activity = startMain(mainIntent());
        View tips = activity.findViewById(R.id.tips_view);

        // NONE then WIFI checks both directions: the tips view shows without a network and hides
        // once one is back.
        NetworkMonitorManager.getInstance().notifyNetworkChanged(NetworkState.NONE);
        TestServer.settle();
        assertEquals(View.VISIBLE, tips.getVisibility());

        NetworkMonitorManager.getInstance().notifyNetworkChanged(NetworkState.WIFI);
        TestServer.settle();
        assertEquals(View.GONE, tips.getVisibility());
    }
}
