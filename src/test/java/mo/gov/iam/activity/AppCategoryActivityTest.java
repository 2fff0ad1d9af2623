/*
 * Opens the favourites editor from the last tile of the Home tab's favourites and checks what it
 * lists, how edits change it and what Home shows after it closes. HomeTestSupport supplies the
 * helpers used here: reset before each test, openMain, home, tap, tile and names. Edits are
 * written to PrefKeys.appFavorite only when the action menu item ends editing, and Home picks them
 * up once the editor's result is passed back to MainActivity.
 */
package mo.gov.iam.activity;

import static mo.gov.iam.fragment.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.prefs.PrefKeys;
import mo.gov.iam.TestServer;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.fragment.HomeFragment;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;

/**
 * Managing the favourites from the last tile of the Home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCategoryActivityTest {

    MainActivity main;
    HomeFragment home;
    ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * beforeTap runs after Home is open but before the editor starts, so a test can add catalogue
     * rows that the editor then loads.
     */
    AppCategoryActivity openCategories(Runnable beforeTap) {
        main = openMain();
        home = home(main);
        beforeTap.run();
        tap(favourites(home), favourites(home).getAdapter().getItemCount() - 1);
        // Consumes the entry in the plain started-activity queue before reading the one started
        // for a result.
        shadowOf(main).getNextStartedActivity();
        started = shadowOf(main).getNextStartedActivityForResult();
        // 1013 is the request code under which the result is later passed back to MainActivity.
        assertEquals(1013, started.requestCode);
        return Robolectric.buildActivity(AppCategoryActivity.class, started.intent).setup().get();
    }

    /** Taps the add or remove mark of the app's tile, shown while editing */
    static void toggle(androidx.recyclerview.widget.RecyclerView list, int position) {
        tile(list, position).findViewById(R.id.tag1).performClick();
    }

    @Test
    public void addRemoveReorderAndSaveShowOnHome() {
        AppCategoryActivity category = openCategories(() -> { });
        // Before any edit, DEMO is the only favourite.
        assertEquals(Arrays.asList("DEMO"), names(category.fRecyclerView));
        // one group of the menu for everyone, so no "all" tab; the hidden login entry is not listed
        assertEquals(1, category.gRecyclerView.getAdapter().getItemCount());
        assertEquals(Arrays.asList("CASP", "DEMO", "DEMO_ACCOUNT", "DEMO_MAINTAINED"), names(category.nRecyclerView));

        // The action item switches editing on; the second click below ends editing and saves.
        shadowOf(category).clickMenuItem(R.id.action);
        // Adds DEMO_ACCOUNT, at position 2 of the full list, then CASP at 0; removing favourite 0
        // then drops DEMO, leaving DEMO_ACCOUNT and CASP.
        toggle(category.nRecyclerView, 2);
        toggle(category.nRecyclerView, 0);
        toggle(category.fRecyclerView, 0);
        assertEquals(Arrays.asList("DEMO_ACCOUNT", "CASP"), names(category.fRecyclerView));
        // dragging CASP before DEMO_ACCOUNT
        category.new DragCallback().onMove(category.fRecyclerView,
                category.fRecyclerView.getChildViewHolder(tile(category.fRecyclerView, 1)),
                category.fRecyclerView.getChildViewHolder(tile(category.fRecyclerView, 0)));
        assertEquals("nothing is saved while editing", "", PrefKeys.appFavorite.getValue());
        shadowOf(category).clickMenuItem(R.id.action);
        // The saved value is a JSON array of the favourites' ids in their new order: CASP is APP2
        // and DEMO_ACCOUNT is APP4.
        assertEquals("[\"APP2\",\"APP4\"]", PrefKeys.appFavorite.getValue());

        category.finish();
        // Once the result is passed back, Home shows the new order, with the category tile still
        // last.
        shadowOf(main).receiveResult(started.intent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
        assertEquals(Arrays.asList("CASP", "DEMO_ACCOUNT", CATEGORY), names(favourites(home)));
    }

    @Test
    public void noMoreThanElevenFavourites() {
        // ten more favourites in the catalogue
        AppCategoryActivity category = openCategories(() -> {
            // Ten FAVORITE rows in group G1, with orders 11 to 20, are inserted straight into the
            // database, so the editor counts them together with DEMO.
            for (int i = 1; i <= 10; i++) {
                AppVersion version = new AppVersion();
                version.setId("FAV" + i);
                version.setAppName("FAV" + i);
                version.setGroupId("G1");
                version.setType("WEB");
                version.setWebUrlEn(TestServer.server.url() + "web/demo.html");
                version.setDisplay("FAVORITE");
                version.setOrder(10 + i);
                GreenDaoManager.getInstance().getSession().getAppVersionDao().insert(version);
            }
        });
        // DEMO plus the ten inserted rows already reach the limit of 11.
        assertEquals(11, category.fRecyclerView.getAdapter().getItemCount());

        shadowOf(category).clickMenuItem(R.id.action);
        toggle(category.nRecyclerView, 2);
        // Adding a twelfth is refused with a toast naming the limit, and the favourites stay as
        // they were.
        assertEquals(category.getString(R.string.home_max_add_app, 11), ShadowToast.getTextOfLatestToast());
        assertEquals(11, category.fRecyclerView.getAdapter().getItemCount());
        assertFalse(names(category.fRecyclerView).contains("DEMO_ACCOUNT"));
    }
}
