/*
 * Runs the catalogue sync against the test server's menu and checks the greenDAO rows it leaves,
 * the new-app badges and the home list. Each test starts the server and drops the GreenDaoManager
 * singleton before opening a session. It then calls sync, which blocks on syncApps and returns
 * whether anything changed. The second test edits the stored rows between two syncs to produce an
 * added app, a changed app and two removed apps. The third sets the favourite prefs before it
 * builds the home list.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.PrefKeys;
import mo.gov.iam.TestServer;
import mo.gov.iam.appdata.domain.AppGroup;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.greendao.AppVersionDao;
import mo.gov.iam.greendao.DaoSession;
import mo.gov.iam.greendao.GreenDaoManager;

/**
 * The catalogue sync against the stand-in server's menu, and the home list built from it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionManagerTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    DaoSession db;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Cleared so that the getInstance call below does not return the previous test's instance.
        GreenDaoManager.instance = null;
        db = GreenDaoManager.getInstance().getSession();
    }

    static boolean sync() {
        // blockingGet waits for the result. true means the sync changed stored data, and an
        // unchanged menu gives false.
        return AppVersionManager.getInstance().syncApps().blockingGet();
    }

    static List<String> names(List<AppVersion> versions) {
        List<String> names = new ArrayList<>();
        for (AppVersion version : versions) {
            names.add(version.getAppName());
        }
        return names;
    }

    @Test
    public void firstSyncStoresTheMenuWithoutBadgesAndAgainChangesNothing() {
        assertTrue(sync());

        assertEquals(6, db.getAppVersionDao().count());
        assertEquals(2, db.getAppGroupDao().count());
        AppVersion staff = AppVersionManager.getVersionByAppName("STAFF_DEMO");
        assertEquals("G2", staff.getGroupId());
        assertEquals("browser", staff.getParameterValue("nativeMode"));
        for (AppVersion version : db.getAppVersionDao().loadAll()) {
            // The first sync fills an empty catalogue, yet it marks no app as new.
            assertFalse(version.getAppName(), version.isNewApp());
        }
        assertEquals(Arrays.asList("STAFF_DEMO"), names(AppVersionManager.getEmployeeVersions()));
        assertTrue(AppVersionManager.getVersionByAppName("DEMO_MAINTAINED").isMaintained());

        assertFalse("an unchanged menu changes nothing", sync());
    }

    @Test
    public void laterSyncBadgesNewAppsUpdatesChangedOnesAndDeletesRemovedOnes() {
        sync();
        AppVersionDao dao = db.getAppVersionDao();
        // Deleting DEMO_ACCOUNT makes it look newly added to the next sync, and renaming DEMO
        // makes DEMO a changed app.
        dao.delete(AppVersionManager.getVersionByAppName("DEMO_ACCOUNT"));
        AppVersion demo = AppVersionManager.getVersionByAppName("DEMO");
        demo.setDisplayNameEn("Old name");
        dao.update(demo);
        // Group G9 and the two apps inserted below are absent from the menu, and OLD_GROUP_APP
        // also sits in that group.
        AppGroup oldGroup = new AppGroup(null, "G9", 9, "舊", "旧", "Antigo", "Old", false);
        db.getAppGroupDao().insert(oldGroup);
        dao.insert(local("OLD_APP", "G1"));
        dao.insert(local("OLD_GROUP_APP", "G9"));

        assertTrue(sync());

        AppVersion added = AppVersionManager.getVersionByAppName("DEMO_ACCOUNT");
        assertTrue(added.isNewApp() && added.isRecentlyAdded());
        demo = AppVersionManager.getVersionByAppName("DEMO");
        assertEquals("Demo", demo.getDisplayNameEn());
        assertFalse(demo.isNewApp());
        assertNull(AppVersionManager.getVersionByAppName("OLD_APP"));
        assertNull(AppVersionManager.getVersionByAppName("OLD_GROUP_APP"));
        assertEquals(2, db.getAppGroupDao().count());
        // Back to the menu's 6 apps and 2 groups after the additions and removals.
        assertEquals(6, dao.count());

        // the new app is not a favourite: the category entry carries its badge, for seven days
        List<AppVersion> home = AppVersionManager.getDisplayVersions(true);
        assertEquals(Arrays.asList("DEMO", "mo.gov.iam.AppCategoryActivity"), names(home));
        assertTrue(home.get(1).isNewApp());
        // Eight days ago is past the seven-day badge window, so the category entry loses its
        // badge.
        added.setLoadedTimeMillis(System.currentTimeMillis() - 8 * DAY);
        dao.update(added);
        assertFalse(AppVersionManager.getDisplayVersions(true).get(1).isNewApp());
    }

    static AppVersion local(String appName, String groupId) {
        AppVersion version = new AppVersion();
        // A bare row keyed by its app name, which is enough for the sync to treat it as stored.
        version.setId(appName);
        version.setAppName(appName);
        version.setGroupId(groupId);
        return version;
    }

    @Test
    public void pinnedFavouritesKeepTheUsersOrderAndDropHiddenOrGoneApps() {
        sync();
        PrefKeys.appFavoriteSetting.setValue(true);
        // APP1 is the hidden login entry; GONE is no longer in the menu
        PrefKeys.appFavorite.setValue("[\"APP4\",\"APP1\",\"GONE\",\"APP3\"]");

        // The result keeps the pref's order for the entries still shown and ends with the category
        // entry.
        assertEquals(Arrays.asList("DEMO_ACCOUNT", "DEMO", "mo.gov.iam.AppCategoryActivity"),
                names(AppVersionManager.getDisplayVersions(true)));
    }
}
