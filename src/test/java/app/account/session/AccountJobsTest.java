/*
 * Drives the account and phone-session flows end to end through MainActivity, its Mine tab and the
 * auth-choice dialog, under Robolectric with the test sign-in server. Each test starts the server,
 * clears accounts through AccountTestSupport and records the type of every EventMessage posted on
 * the EventBus into events, which the tests then check for codes such as LOGIN and LOGOUT.
 * TestServer.settle is called after actions that start background work, so the assertions see
 * finished results. confirm and text are shared helpers for confirmation dialogs and label text.
 */
package app.account.session;

import static app.account.session.AccountTestSupport.PERSONAL;
import static app.account.session.AccountTestSupport.PRIVATE;
import static app.account.session.AccountTestSupport.PUBLIC;
import static app.account.session.AccountTestSupport.authButton;
import static app.account.session.AccountTestSupport.main;
import static app.account.session.AccountTestSupport.mine;
import static app.account.session.AccountTestSupport.phoneToken;
import static app.account.session.AccountTestSupport.storeAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import account.auth.AccountHelper;
import app.event.data.EventMessage;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import app.version.AppVersionManager;
import io.reactivex.disposables.Disposable;
import mo.gov.account.activity.AuthCodeAuthenticatorActivity;
import mo.gov.account.activity.SelectAccountActivity;
import mo.gov.account.model.PublicEntityProfile;
import mo.gov.iam.TestServer;
import mo.gov.iam.account.activity.PhoneAuthenticatorActivity;
import mo.gov.iam.account.model.PhoneProfile;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.fragment.MineFragment;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.friend.R;

/**
 * The account jobs, run from MainActivity's tabs against the stand-in sign-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTestSupport.ShadowSystemAccountManager.class)
public class AccountJobsTest {

    Application app;
    /**
     * Filled by the subscription made in setUp. JUnit creates a new instance for each test, so
     * each test starts with an empty list.
     */
    final List<EventCode> events = new ArrayList<>();
    Disposable listening;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        AccountTestSupport.reset();
        // Subscribes before any test action so that no event posted during the test is missed; the
        // disposable is kept for tearDown.
        listening = EventBus.getInstance().observe(EventMessage.class).subscribe(e -> events.add(e.getType()));
    }

    @After
    public void tearDown() {
        // Disposed first so that the EventBus stops adding to the list of a finished test.
        listening.dispose();
        AccountTestSupport.reset();
    }

    @Test
    public void signInFromMineHeader() throws Exception {
        MineFragment mine = mine(main());
        mine.personalInfoContainer.performClick();
        // Tapping the header opens the auth choice. Clicking personal starts the add request,
        // which systemAddAccount then completes as a given test user.
        authButton(R.id.btn_personal).performClick();

        Bundle result = AccountTestSupport.systemAddAccount(PERSONAL, "alice");
        // The account name comes from the server's profile, not from the user name passed in,
        // which is why the lookup below uses that name.
        assertEquals("E1001", result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertTrue(UserManager.getInstance().isPersonal());
        assertTrue(events.contains(EventCode.LOGIN));
        Account account = AccountHelper.findAccountByName(app, "E1001");
        // The TOKEN in the result bundle must equal the token cached under PERSONAL for the new
        // account.
        assertEquals(result.getString("TOKEN"), AccountHelper.getCachedAuthToken(app, account, PERSONAL));
        // The Mine header shows the profile's name, which proves the sign-in reached the UI.
        assertEquals("CHAN TAI MAN", mine.loginTextView.getText().toString());
    }

    @Test
    public void signInPageDeniedClosesAsCancelled() throws Exception {
        // bob has no personal account: the sign-in server redirects with error=access_denied.
        Bundle[] result = new Bundle[1];
        // The intent returned by addAccount is launched by hand, as the system would launch it,
        // and the sign-in page is answered as a user without a personal account.
        AccountTestSupport.authenticator().addAccount(AccountTestSupport.response(result), AccountHelper.ACCOUNT_TYPE,
                PERSONAL, null, AccountHelper.buildOptions(PERSONAL, false, false));
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        AuthCodeAuthenticatorActivity activity = Robolectric.buildActivity(AuthCodeAuthenticatorActivity.class, intent).setup().get();
        AccountTestSupport.signInPage(activity, "bob");
        // A denied sign-in must finish the activity, answer the waiting response with
        // ERROR_CODE_CANCELED and add no account.
        assertTrue(activity.isFinishing());
        assertEquals(AccountManager.ERROR_CODE_CANCELED, result[0].getInt(AccountManager.KEY_ERROR_CODE));
        assertFalse(AccountHelper.hasAnyAccount(app));
    }

    @Test
    public void authDialogOffersTheLevelsOfAppLogin() throws Exception {
        MainActivity main = main();
        // The APP_LOGIN version record lists the auth levels the dialog offers. It is edited and
        // written back to the database before the login button is pressed, so the dialog reads the
        // new list.
        AppVersion login = AppVersionManager.getVersionByAppName("APP_LOGIN");
        login.authLevels = Arrays.asList("PERSONAL", "MOBILE");
        GreenDaoManager.getInstance().getSession().getAppVersionDao().update(login);

        main.findViewById(R.id.btn_login).performClick();
        // Looked up without a click: the personal and mobile choices must be found, while public
        // and private are checked as GONE below.
        authButton(R.id.btn_personal);
        authButton(R.id.btn_mobile);
        View dialog = DialogCustomViewExtKt.getCustomView((MaterialDialog) ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_public).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_private).getVisibility());
    }

    @Test
    public void pickExistingAccount() throws Exception {
        MainActivity main = main();
        // An account of the kind is already on the device: the user picks it instead of signing in.
        storeAccount("alice", PERSONAL);
        // Clearing the saved account preference leaves the stored account with no active session,
        // so choosing personal leads to the account picker.
        PrefKeys.AccountPrefs.clear();
        mine(main).personalInfoContainer.performClick();
        authButton(R.id.btn_personal).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The picker is started for a result with request code 9001, and that result is later
        // passed back to main by hand.
        assertEquals(9001, pick.requestCode);
        SelectAccountActivity select = Robolectric.buildActivity(SelectAccountActivity.class, pick.intent).setup().get();
        // settle lets the picker's list load before the first row of its dialog is clicked.
        TestServer.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestServer.settle();
        assertTrue(select.isFinishing());
        // The picker's result intent goes back to main with RESULT_OK through receiveResult;
        // settle then lets main finish restoring the chosen account.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        TestServer.settle();
        assertEquals("E1001", UserManager.getInstance().getAccount().name);
        assertEquals("CHAN TAI MAN", mine(main).loginTextView.getText().toString());
    }

    @Test
    public void switchAccountKindAsksThenSignsInAfresh() throws Exception {
        storeAccount("alice", PERSONAL);
        main().findViewById(R.id.btn_login).performClick();
        authButton(R.id.btn_public).performClick();
        // Choosing public while a personal account is signed in asks to leave the personal
        // session, and confirming signs it out before anything new is added.
        confirm(app.getString(R.string.account_exit_pubentity_confirm, app.getString(R.string.account_authtype_personal)));
        assertFalse(UserManager.getInstance().hasAccount());
        // peekNextAddAccountOptions returns the options of the pending add request. Both RESET and
        // SKIP_ACCOUNT must be set so that the sign-in starts afresh.
        Bundle options = shadowOf(AccountManager.get(app)).peekNextAddAccountOptions();
        assertTrue(options.getBoolean("RESET") && options.getBoolean("SKIP_ACCOUNT"));

        // Completing that request as a public-entity user must leave a PublicEntityProfile that
        // carries the server's Portuguese name.
        AccountTestSupport.systemAddAccount(PUBLIC, "bob");
        assertTrue(UserManager.getInstance().isPublicEntity());
        assertTrue(UserManager.getInstance().getBaseProfile() instanceof PublicEntityProfile);
        assertEquals("LEI SIO MENG", UserManager.getInstance().getBaseProfile().getNamePt());
    }

    @Test
    public void accountAndPhoneSessionsExcludeEachOther() throws Exception {
        storeAccount("bob", PUBLIC);
        MainActivity main = main();
        main.findViewById(R.id.btn_login).performClick();
        authButton(R.id.btn_mobile).performClick();
        // Choosing mobile while an account session exists asks to end it. After yes, no account
        // remains and phone verification starts.
        confirm(app.getString(R.string.account_exit_account_auth_confirm));
        assertFalse(UserManager.getInstance().hasAccount());
        ShadowActivity.IntentForResult verify = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhoneAuthenticatorActivity.class.getName(), verify.intent.getComponent().getClassName());
        // Request code 901 identifies phone verification. The result extras use the keys as the
        // verifying activity returns them, with a phone token built for the same number.
        assertEquals(901, verify.requestCode);
        shadowOf(main).receiveResult(verify.intent, Activity.RESULT_OK, new Intent()
                .putExtra("extra_varify_mobile", "61234567").putExtra("extra_varify_token", phoneToken("61234567")));
        assertTrue(UserManager.getInstance().isPhoneRegistered());

        // With a phone session, an account sign-in ends it first (the dialog of AppLauncher.requireAuth).
        AppAuthManager.showDefaultAuthSelection(main);
        // The reverse case: with a phone session active, choosing private first asks to end it,
        // then clears the saved phone profile and queues an add request for PRIVATE.
        authButton(R.id.btn_private).performClick();
        confirm(app.getString(R.string.account_exit_phone_auth_confirm));
        assertFalse(UserManager.getInstance().isPhoneRegistered());
        assertTrue(TextUtils.isEmpty(PrefKeys.PhonePrefs.getProfileJson()));
        assertEquals(PRIVATE, shadowOf(AccountManager.get(app)).peekNextAddAccountOptions().getString("AUTH_TOKEN_TYPE"));
    }

    @Test
    public void restoreSessionAtStart() throws Exception {
        storeAccount("carol", PRIVATE);
        // Right after storeAccount, the private-entity session and its profile must already be
        // available.
        assertTrue(UserManager.getInstance().isPrivateEntity());
        assertEquals("HO MEI LENG", UserManager.getInstance().getBaseProfile().getNamePt());

        // An account whose stored profile cannot be read goes, with every other account.
        UserManager.instance = null;
        // With UserManager.instance cleared, the next getInstance restores from storage. A profile
        // of "{" is not valid JSON, so that restore must fail and remove every account.
        AccountManager.get(app).setUserData(AccountHelper.findAccountByName(app, "E3001"), AccountHelper.KEY_PROFILE, "{");
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(AccountHelper.hasAnyAccount(app));

        // Without a saved account, leftover accounts go and the phone session comes back.
        storeAccount("alice", PERSONAL);
        PrefKeys.AccountPrefs.clear();
        // A saved phone profile but no saved account name: the restore must remove the leftover
        // account and bring back the phone session instead.
        PrefKeys.PhonePrefs.setProfileJson(new Gson().toJson(new PhoneProfile("61234567", "t")));
        // Cleared again so that getInstance runs the start-up restore against the new storage
        // state.
        UserManager.instance = null;
        assertFalse(UserManager.getInstance().hasAccount());
        assertFalse(AccountHelper.hasAnyAccount(app));
        assertEquals("61234567", UserManager.getInstance().getPhoneProfile().getMobile());
    }

    @Test
    public void profileDialogShowsTheIdentity() throws Exception {
        storeAccount("carol", PRIVATE);
        MainActivity main = main();
        // The profile button opens a dialog, and settle lets its data load before the labels are
        // read.
        main.findViewById(R.id.btn_profile).performClick();
        TestServer.settle();
        View dialog = DialogCustomViewExtKt.getCustomView((MaterialDialog) ShadowDialog.getLatestDialog());
        assertEquals("HO MEI LENG", text(dialog, R.id.login_text));
        // login_text carries the Portuguese name and login_detail the Chinese one.
        assertEquals("何美玲", text(dialog, R.id.login_detail));
        assertEquals(app.getString(R.string.account_private_info), text(dialog, R.id.login_tips));
        dialog.findViewById(R.id.dialog_close).performClick();

        // Switching to a phone session: the same button must then show the phone number and the
        // phone info tip.
        UserManager.getInstance().logout();
        UserManager.getInstance().registerPhone("61234567", "t");
        TestServer.settle();
        main.findViewById(R.id.btn_profile).performClick();
        TestServer.settle();
        dialog = DialogCustomViewExtKt.getCustomView((MaterialDialog) ShadowDialog.getLatestDialog());
        assertEquals("61234567", text(dialog, R.id.login_text));
        assertEquals(app.getString(R.string.account_phone_info), text(dialog, R.id.login_tips));
    }

    @Test
    public void signOutFromMineRevokesTheToken() throws Exception {
        String token = storeAccount("bob", PUBLIC);
        MineFragment mine = mine(main());
        mine.logoutImageView.performClick();
        confirm(app.getString(R.string.account_logout_confirm));

        // A 401 on the profile endpoint with the old token proves that sign-out revoked the token
        // on the server, not only on the device.
        assertEquals(401, AccountTestSupport.statusWith(AccountTestSupport.oauth(PUBLIC) + "profile/", token));
        assertFalse(AccountHelper.hasAnyAccount(app));
        assertTrue(TextUtils.isEmpty(PrefKeys.AccountPrefs.getAccountName()));
        // Sign-out must post both LOGOUT and EMPLOYEE_CHANGED.
        assertTrue(events.contains(EventCode.LOGOUT) && events.contains(EventCode.EMPLOYEE_CHANGED));
        assertEquals(app.getString(R.string.account_login_clicked), mine.loginTextView.getText().toString());
    }

    @Test
    public void endPhoneSessionFromMine() throws Exception {
        String token = phoneToken("61234567");
        // The phone session is seeded only through the saved profile JSON, before MainActivity
        // starts, so start-up has to restore it.
        PrefKeys.PhonePrefs.setProfileJson(new Gson().toJson(new PhoneProfile("61234567", token)));
        MineFragment mine = mine(main());
        assertEquals("61234567", mine.loginTextView.getText().toString());
        mine.logoutImageView.performClick();
        confirm(app.getString(R.string.account_exit_phone_auth));

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(TextUtils.isEmpty(PrefKeys.PhonePrefs.getProfileJson()));
        assertTrue(events.contains(EventCode.PHONE_UNREGISTER));
        // The unregister request must carry the phone token as a Bearer header, read from the last
        // request the server recorded for that path.
        assertEquals("Bearer " + token, AccountTestSupport.lastRequest("message/device/unregister").get("Authorization").getAsString());
        assertEquals(app.getString(R.string.account_login_clicked), mine.loginTextView.getText().toString());
    }

    @Test
    public void refusedTokenEndsTheSession() throws Exception {
        // The token was revoked elsewhere: the personal messages answer 401.
        AccountTestSupport.revoke(PUBLIC, storeAccount("bob", PUBLIC));
        MainActivity main = main();
        // Selecting the message tab starts the request, and settle waits for it and for the logout
        // it causes.
        main.selectTab(MainActivity.TAB_MESSAGE);
        TestServer.settle();
        assertFalse(UserManager.getInstance().hasAccount());
        assertTrue(events.contains(EventCode.LOGOUT));
        // Looked up without a click, to reach the auth-choice dialog that follows the ended
        // session.
        authButton(R.id.btn_public);

        // A refused phone session ends as the Mine logout ends it (PersonalMessageFragment posts this on a 401).
        UserManager.getInstance().registerPhone("61234567", phoneToken("61234567"));
        // TOKEN_INVALID is posted directly here, not produced by a failing request.
        EventBus.getInstance().post(new EventMessage(EventCode.TOKEN_INVALID));
        TestServer.settle();
        assertFalse(UserManager.getInstance().isPhoneRegistered());
        assertTrue(TextUtils.isEmpty(PrefKeys.PhonePrefs.getProfileJson()));
        assertTrue(events.contains(EventCode.PHONE_UNREGISTER));
    }

    @Test
    public void profileAndEmployeeRefreshAtStart() throws Exception {
        storeAccount("bob", PUBLIC);
        // The stored profile is out of date: another name, not yet an employee.
        Account bob = UserManager.getInstance().getAccount();
        // Cast so that its name and employee fields can be changed; the stale copy is then stored
        // back under PUBLIC.
        PublicEntityProfile stale = (PublicEntityProfile) UserManager.getInstance().getBaseProfile();
        stale.namePt = "OLD NAME";
        stale.employee = false;
        AccountHelper.storeProfile(app, bob, stale, PUBLIC);
        // Clearing the singleton makes main() restore the session from the stale stored profile,
        // which gives the start-up refresh something to correct.
        UserManager.instance = null;

        main();
        // After start-up the stored profile must hold the server's name and the employee flag,
        // with EMPLOYEE_CHANGED posted.
        assertEquals("LEI SIO MENG", AccountHelper.getProfile(app, bob, PUBLIC).getNamePt());
        assertTrue(UserManager.getInstance().isEmployee());
        assertTrue(events.contains(EventCode.EMPLOYEE_CHANGED));
    }

    /** Answers yes to the confirmation on screen, which must ask `message`. */
    static void confirm(String message) {
        // Settles first so the dialog is showing, checks its message so the test fails on the
        // wrong question, then presses the positive button and settles the work that the click
        // starts.
        TestServer.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
    }

    /**
     * Reads the text of the view with this id under root; the id must name a TextView, or the cast
     * fails.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
