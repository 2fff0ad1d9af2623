/*
 * Tests AppLauncher.openPersonal against the stub server, with the personal service list fetched
 * and synced before each test. One case opens a service while signed out: it expects a sign-in
 * choice dialog and no started activity. It then signs in and expects the service's web page to
 * open with no further call. The other case signs in first and opens a service that has children.
 * A child list activity starts, and tapping its only row opens that child's page with the child's
 * id.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.personal.repository.PersonalRepository;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.personal.activity.PersonalChildActivity;
import mo.gov.iam.setting.SettingsTestSupport;
import stubs.server.StubServer;

/** AppLauncher.openPersonal: sign-in first, a list of children, or the service's page. */
@RunWith(RobolectricTestRunner.class)
public class OpenPersonalTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        // reset gives each test fresh settings state and the stub server whose URL every expected
        // page address is built from.
        server = SettingsTestSupport.reset();
        // blockingFirst waits for the first synced list, so findById can resolve "PS1" and "PS2"
        // before any test runs.
        PersonalRepository.getInstance().fetchAndSync().blockingFirst();
    }

    @Test
    public void aServiceNeedingSignInOpensOnceSignedIn() {
        MainActivity main = SettingsTestSupport.launchMain();

        AppLauncher.openPersonal(main, PersonalRepository.getInstance().findById("PS1"));
        Dialog auth = ShadowDialog.getLatestDialog();
        assertNotNull("the sign-in choice", auth.findViewById(R.id.btn_personal));
        // While signed out the open is held back: the dialog is all that appears, and no intent
        // has been fired yet.
        assertNull(shadowOf(main).getNextStartedActivity());

        auth.dismiss();
        // Signing in after the dialog is dismissed is what lets the held-back open go ahead.
        SettingsTestSupport.signInAlice(SettingsTestSupport.newEuid());
        // settle runs the queued work, so the started intent can be read on the next line.
        TestServer.settle();

        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page address is the server base plus the service's relative path and query.
        assertEquals(server.url() + "web/demo.html?need=account", web.getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals("PS1", web.getStringExtra("extra_webview_personalID"));
    }

    @Test
    public void aServiceWithChildrenListsThemAndAChildOpensItsPage() {
        SettingsTestSupport.signInAlice(SettingsTestSupport.newEuid());
        MainActivity main = SettingsTestSupport.launchMain();

        AppLauncher.openPersonal(main, PersonalRepository.getInstance().findById("PS2"));
        // Once signed in, PS2 goes to its children list instead of a page, and next returns that
        // started activity.
        PersonalChildActivity children = (PersonalChildActivity) SettingsTestSupport.next(main);
        assertEquals(1, children.adapter.getItemCount());

        SettingsTestSupport.tapRow(children.mRecyclerView, 0);
        Intent web = shadowOf(children).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "web/demo.html?need=pay", web.getStringExtra(WebViewActivity.EXTRA_URL));
        // The intent carries the child's id, not the parent "PS2".
        assertEquals("PS2-1", web.getStringExtra("extra_webview_personalID"));
    }
}
