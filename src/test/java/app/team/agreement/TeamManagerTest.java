/*
 * Checks the terms-of-use dialog that MainActivity shows at start. Each test begins from
 * SettingsTestSupport.reset, may cache a Term row in the local table or sign a user in, and then
 * launches MainActivity. The outcome is read from three places: the MaterialDialog holding the
 * html_text view, the Term that TeamManager.loadTerm returns, and the server's agreements record
 * for the user's euid. The helpers count every term dialog shown so far, so the count also tells
 * whether a later start asked again.
 */
package app.team.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.checkbox.DialogCheckboxExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.setting.SettingsTestSupport;
import mo.gov.iam.setting.domain.Term;
import stubs.server.StubServer;

/** The terms of use agreement MainActivity asks for at start (TeamManager.loadAgreement). */
@RunWith(RobolectricTestRunner.class)
public class TeamManagerTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SettingsTestSupport.reset();
    }

    /** The dialogs with the terms shown so far. */
    static List<MaterialDialog> termDialogs() {
        List<MaterialDialog> dialogs = new ArrayList<>();
        // A dismissed dialog stays in this list. Only MaterialDialogs that carry the html_text
        // view are taken, so other dialogs on screen are ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.findViewById(R.id.html_text) != null) {
                dialogs.add((MaterialDialog) dialog);
            }
        }
        return dialogs;
    }

    static MaterialDialog termDialog() {
        // Exactly one term dialog must exist, so a dialog shown twice fails here instead of
        // returning the older one.
        assertEquals(1, termDialogs().size());
        MaterialDialog dialog = termDialogs().get(0);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String text(MaterialDialog dialog) {
        // Trimmed so whitespace around the rendered text is left out of the comparison.
        return ((TextView) DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.html_text)).getText().toString().trim();
    }

    static View button(MaterialDialog dialog, WhichButton which) {
        return DialogActionExtKt.getActionButton(dialog, which);
    }

    /**
     * Writes a Term straight to the local table without the server. Version 1 gives the id T1 and
     * the English paragraph "Terms of use v1". The two flags set whether the device and the server
     * count as agreed.
     */
    static void cacheTerm(int version, boolean agreedLocally, boolean agreedOnServer) {
        Term term = new Term();
        term.setId("T" + version);
        term.setVersion(version);
        term.setContentEn("<p>Terms of use v" + version + "</p>");
        term.setLocalAgreed(agreedLocally);
        term.setServerAgreed(agreedOnServer);
        GreenDaoManager.getInstance().getSession().getTermDao().insert(term);
    }

    JsonObject agreement(String euid) {
        return server.state().getAsJsonObject("agreements").getAsJsonObject(euid);
    }

    @Test
    public void theTermsAreAgreedOnceThroughTheStartDialog() {
        String euid = SettingsTestSupport.newEuid();
        SettingsTestSupport.signInAlice(euid);
        SettingsTestSupport.launchMain();

        MaterialDialog dialog = termDialog();
        assertEquals("Terms of use v2", text(dialog));
        View confirm = button(dialog, WhichButton.POSITIVE);
        // The positive button stays disabled until the checkbox prompt is ticked.
        assertFalse(confirm.isEnabled());
        DialogCheckboxExtKt.getCheckBoxPrompt(dialog).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // Lets the agreement call answer before the flags and the server record are checked.
        TestServer.settle();

        assertFalse(dialog.isShowing());
        Term term = TeamManager.loadTerm();
        assertTrue(term.isAgreedLocally());
        assertTrue(term.isAgreedOnServer());
        assertTrue(agreement(euid).get("agreed").getAsBoolean());
        assertEquals(2, agreement(euid).get("version").getAsInt());

        SettingsTestSupport.launchMain();
        // The first dialog stays in the shown list after it is dismissed, so a count of one means
        // this start showed none.
        assertEquals("no dialog on the next start", 1, termDialogs().size());
    }

    @Test
    public void closingTheTermsExitsTheApp() {
        MainActivity main = SettingsTestSupport.launchMain();
        MaterialDialog dialog = termDialog();

        // exitStatusOf runs the click and returns the status the app exits with.
        Integer status = SettingsTestSupport.exitStatusOf(() -> button(dialog, WhichButton.NEGATIVE).performClick());

        assertEquals(Integer.valueOf(0), status);
        assertTrue(main.isFinishing());
        assertFalse(TeamManager.loadTerm().isAgreedLocally());
    }

    @Test
    public void aNewVersionIsAskedForEvenWhenTheOldOneWasAgreed() {
        // A version 1 agreed on both sides does not cover version 2: the cached term becomes v2,
        // not agreed locally.
        cacheTerm(1, true, true);
        SettingsTestSupport.launchMain();

        assertEquals("Terms of use v2", text(termDialog()));
        assertEquals(2, TeamManager.loadTerm().getVersion());
        assertFalse(TeamManager.loadTerm().isAgreedLocally());
    }

    /** Agreed on the device while the server could not be told: sent at the next start, without asking. */
    @Test
    public void anAgreementMadeOnTheDeviceIsSentWithoutAsking() {
        String euid = SettingsTestSupport.newEuid();
        SettingsTestSupport.signInAlice(euid);
        // Version 2 is agreed on the device but not on the server, so the start sends it without
        // showing a dialog.
        cacheTerm(2, true, false);
        SettingsTestSupport.launchMain();

        assertEquals(0, termDialogs().size());
        assertTrue(agreement(euid).get("agreed").getAsBoolean());
        assertTrue(TeamManager.loadTerm().isAgreedOnServer());
    }
}
