/*
 * Drives MainActivity's Mine tab under Robolectric in four states: signed out, signed in as the
 * test user, holding only a registered phone, and just after a confirmed sign-out. It checks the
 * header texts, the sign-out icon's visibility, the personal services list and where a tap on the
 * header or on the first row leads. Each test starts from SettingsTestSupport.reset(), whose
 * returned server also gives the base of the expected page address. The last test calls
 * PersonalRepository.loadAuthorized directly to show how services are filtered by session level
 * and by which language fields a service carries.
 */
package mo.gov.iam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account.session.UserManager;
import app.personal.repository.PersonalRepository;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.activity.IAMHomeActivity;
import mo.gov.iam.personal.activity.PersonalActivity;
import mo.gov.iam.personal.domain.Personal;
import mo.gov.iam.setting.SettingsTestSupport;
import stubs.server.StubServer;

/** The Mine tab: its header, sign-out, and the personal services list. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Returned by reset in setUp; the signed-in test builds the expected page URL from its url().
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SettingsTestSupport.reset();
    }

    static List<String> names(List<Personal> list) {
        List<String> names = new ArrayList<>();
        for (Personal p : list) {
            // The row with local id -1 (here the card row, whose expected text is
            // R.string.iamfriends_card) is named by getLocalName and every other row by
            // getDisplayName. The null check comes first because comparing the boxed id with -1
            // unboxes it and would throw on null.
            names.add(p.getLocalId() != null && p.getLocalId() == -1 ? p.getLocalName() : p.getDisplayName());
        }
        return names;
    }

    @Test
    public void signedOutTheHeaderOffersSignInAndOnlyTheCardRowIsListed() {
        MainActivity main = SettingsTestSupport.launchMain();
        MineFragment mine = SettingsTestSupport.openTab(main, MainActivity.TAB_MINE);

        assertEquals(main.getString(R.string.account_login_clicked), mine.loginTextView.getText().toString());
        assertEquals(View.GONE, mine.logoutImageView.getVisibility());
        assertEquals(Arrays.asList(main.getString(R.string.iamfriends_card)), names(mine.personalList));

        // While signed out, a tap on the header only opens the sign-in choice dialog (found by
        // btn_personal). The session stays logged out, and the dialog is dismissed before the
        // first row is tapped.
        mine.personalInfoContainer.performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth.isShowing());
        assertNotNull("the sign-in choice", auth.findViewById(R.id.btn_personal));
        assertFalse(UserManager.getInstance().isLoggedIn());
        auth.dismiss();

        // Row 0 is the card row, the only row listed when signed out, and it starts
        // IAMHomeActivity.
        SettingsTestSupport.tapRow(mine.mRecyclerView, 0);
        assertEquals(IAMHomeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInTheHeaderShowsTheProfileAndTheServicesOpen() {
        SettingsTestSupport.signInAlice(SettingsTestSupport.newEuid());
        MainActivity main = SettingsTestSupport.launchMain();
        MineFragment mine = SettingsTestSupport.openTab(main, MainActivity.TAB_MINE);

        assertEquals("CHAN TAI MAN", mine.loginTextView.getText().toString());
        assertEquals("陳大文", mine.loginDetailTextView.getText().toString());
        assertEquals(View.VISIBLE, mine.logoutImageView.getVisibility());
        // PS2 has no page of its own (only children), so it is not listed; the card row stays last.
        assertEquals(Arrays.asList("My documents", main.getString(R.string.iamfriends_card)), names(mine.personalList));

        mine.personalInfoContainer.performClick();
        PersonalActivity profile = (PersonalActivity) SettingsTestSupport.next(main);
        List<String> rows = new ArrayList<>();
        for (PersonalActivity.PersonalItem item : profile.items) {
            rows.add(item.content);
        }
        // The profile's first item has no content (null). The rest are the profile fields in this
        // order: local name, Latin name, phone, mail.
        assertEquals(Arrays.asList(null, "陳大文", "CHAN TAI MAN", "61234567", "alice@mail.example"), rows);

        SettingsTestSupport.tapRow(mine.mRecyclerView, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The first service row opens WebViewActivity on the service's page under the test server,
        // with the service id PS1 passed as the personalID extra.
        assertEquals(server.url() + "web/demo.html?need=account", web.getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals("PS1", web.getStringExtra("extra_webview_personalID"));
    }

    @Test
    public void aRegisteredPhoneShowsItsNumber() {
        // A registered phone alone counts as a session: the header shows the number and the
        // sign-out icon, and the profile lists two items, the second holding the number.
        UserManager.getInstance().registerPhone("61234567", "phone-token");
        MainActivity main = SettingsTestSupport.launchMain();
        MineFragment mine = SettingsTestSupport.openTab(main, MainActivity.TAB_MINE);

        assertEquals("61234567", mine.loginTextView.getText().toString());
        assertEquals(main.getString(R.string.account_phone_tips), mine.loginDetailTextView.getText().toString());
        assertEquals(View.VISIBLE, mine.logoutImageView.getVisibility());

        mine.personalInfoContainer.performClick();
        PersonalActivity profile = (PersonalActivity) SettingsTestSupport.next(main);
        assertEquals(2, profile.items.size());
        assertEquals("61234567", profile.items.get(1).content);
    }

    @Test
    public void theSignOutIconEndsTheSessionAfterConfirming() {
        SettingsTestSupport.signInAlice(SettingsTestSupport.newEuid());
        MainActivity main = SettingsTestSupport.launchMain();
        MineFragment mine = SettingsTestSupport.openTab(main, MainActivity.TAB_MINE);

        mine.logoutImageView.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms; settle lets the session change reach the fragment, which
        // then shows the signed-out header and list again.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(main.getString(R.string.account_login_clicked), mine.loginTextView.getText().toString());
        assertEquals(View.GONE, mine.logoutImageView.getVisibility());
        assertEquals(Arrays.asList(main.getString(R.string.iamfriends_card)), names(mine.personalList));
    }

    /** A service is listed when the session has one of its levels and it has a name and page in the app's language. */
    @Test
    public void servicesFollowTheSessionLevelAndTheLanguage() {
        Gson gson = new Gson();
        // Gson's fromJson reads these literals leniently, so unquoted names and single-quoted
        // strings parse. T has only traditional-Chinese fields while the other three have only
        // English ones.
        PersonalRepository.getInstance().mergeAll(Arrays.asList(
                gson.fromJson("{id:'P',displayNameEn:'Personal',webUrlEn:'u',authLevels:['PERSONAL']}", Personal.class),
                gson.fromJson("{id:'M',displayNameEn:'Mobile',webUrlEn:'u',authLevels:['MOBILE']}", Personal.class),
                gson.fromJson("{id:'O',displayNameEn:'Open',webUrlEn:'u',authLevels:['PUBLIC']}", Personal.class),
                gson.fromJson("{id:'T',displayNameTc:'中文',webUrlTc:'u',authLevels:['PUBLIC']}", Personal.class)));

        // Before sign-in only the PUBLIC services can pass. T is PUBLIC too but is dropped
        // because, with the app in English, it has no English name or page.
        assertEquals(Arrays.asList("Open"), names(PersonalRepository.getInstance().loadAuthorized()));

        SettingsTestSupport.signInAlice(SettingsTestSupport.newEuid());
        // After sign-in the PERSONAL service joins, ahead of Open as in the merged list.
        assertEquals(Arrays.asList("Personal", "Open"), names(PersonalRepository.getInstance().loadAuthorized()));

        UserManager.getInstance().registerPhone("61234567", "device");
        // With a registered phone the session level is MOBILE, so P drops out and M appears.
        assertEquals(Arrays.asList("Mobile", "Open"), names(PersonalRepository.getInstance().loadAuthorized()));
    }
}
