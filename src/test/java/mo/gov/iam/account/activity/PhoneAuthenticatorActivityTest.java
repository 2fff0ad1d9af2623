/*
 * Drives PhoneAuthenticatorActivity against the test server, reading the server's state for the
 * SMS token and code it issued. The first test follows the whole path from the Mine tab's header
 * to a verified phone on the profile: request a code, wait out the resend lock, resend, submit the
 * code and hand the result back to MainActivity. The second test checks which phone numbers and
 * codes are turned away, and where. countdownSeconds is a static shared by all tests, so one test
 * shortens it and tearDown puts it back to 30.
 */
package mo.gov.iam.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.account.session.AccountTestSupport;
import app.account.session.UserManager;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.fragment.MineFragment;
import mo.gov.iam.friend.R;

/**
 * Phone verification (request, resend after the lockout, verify) against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTestSupport.ShadowSystemAccountManager.class)
public class PhoneAuthenticatorActivityTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        // start reuses the running server and only points the property at it again, so calling it
        // before every test is cheap.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Account state is cleared both before and after each test, so a failing test does not
        // leave a signed-in user for the next one.
        AccountTestSupport.reset();
    }

    @After
    public void tearDown() {
        // Restores the default lockout that the first test shortened.
        PhoneAuthenticatorActivity.countdownSeconds = 30;
        AccountTestSupport.reset();
    }

    @Test
    public void verifyPhoneFromMineHeader() throws Exception {
        // A 3-second lockout lets waitForButton see the button both disabled and enabled again
        // within its settle rounds.
        PhoneAuthenticatorActivity.countdownSeconds = 3;
        MainActivity main = AccountTestSupport.main();
        MineFragment mine = AccountTestSupport.mine(main);
        mine.personalInfoContainer.performClick();
        AccountTestSupport.authButton(R.id.btn_mobile).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 901 is the request code MainActivity uses for this screen; the result is fed back under
        // the same intent further down.
        assertEquals(901, started.requestCode);
        PhoneAuthenticatorActivity phone = Robolectric.buildActivity(PhoneAuthenticatorActivity.class, started.intent).setup().get();

        phone.phoneEditText.setText("61234567");
        phone.getCodeButton.performClick();
        TestServer.settle();
        assertEquals(app.getString(R.string.account_auth_getcode_success), ShadowToast.getTextOfLatestToast());
        String verifyToken = phone.verifyToken;
        // The token the activity holds equals the one the server stored with the last SMS, which
        // shows the request reached the server.
        assertEquals(verifyToken, TestServer.server.state().getAsJsonObject("lastSms").get("token").getAsString());
        // The button is locked while the countdown runs, and a tap after it resends the code.
        waitForButton(phone, false);
        waitForButton(phone, true);
        phone.getCodeButton.performClick();
        TestServer.settle();
        // The resend request must have been sent to auth/mobile/resend.
        AccountTestSupport.lastRequest("auth/mobile/resend");
        // The resend keeps the same verify token, so the later code check still refers to the
        // first request.
        assertEquals(verifyToken, TestServer.server.state().getAsJsonObject("lastSms").get("token").getAsString());

        // The code is read from the server, so the test does not depend on how the code is
        // generated.
        phone.codeEditText.setText(TestServer.server.lastSmsCode());
        phone.submitButton.performClick();
        TestServer.settle();
        assertTrue(phone.isFinishing());
        Intent result = shadowOf(phone).getResultIntent();
        assertEquals("61234567", result.getStringExtra("extra_varify_mobile"));
        String token = result.getStringExtra("extra_varify_token");
        // The token handed back must be non-empty and contain no spaces.
        assertFalse(token.isEmpty() || token.contains(" "));

        // Passing the result back lets MainActivity store the token in the phone profile and show
        // the number on the Mine header.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        TestServer.settle();
        assertEquals(token, UserManager.getInstance().getPhoneProfile().getAuthToken());
        assertEquals("61234567", mine.loginTextView.getText().toString());
    }

    @Test
    public void phoneNumberAndCodeRules() throws Exception {
        // Built with no intent, so the input rules are tested apart from the Mine flow.
        PhoneAuthenticatorActivity phone = Robolectric.buildActivity(PhoneAuthenticatorActivity.class).setup().get();
        phone.codeEditText.setText("123456");
        // A code submitted before any code was requested is refused as invalid.
        phone.submitCode();
        assertEquals(app.getString(R.string.account_auth_invalid), ShadowToast.getTextOfLatestToast());

        String before = TestServer.server.lastSmsCode();
        // The numbers are one starting with 5, seven digits, nine digits and one containing a
        // letter; each must raise the phone-error toast, and a failure message names the number.
        for (String wrong : new String[] {"51234567", "6123456", "612345678", "6123456a"}) {
            // Resetting the toasts keeps the previous number's toast from passing the check.
            ShadowToast.reset();
            phone.phoneEditText.setText(wrong);
            phone.sendVerificationCode();
            TestServer.settle();
            assertEquals(wrong, app.getString(R.string.account_auth_phone_error), ShadowToast.getTextOfLatestToast());
        }
        // The server's last SMS code is unchanged, so none of the wrong numbers caused a code to
        // be sent.
        assertEquals(before, TestServer.server.lastSmsCode());

        phone.phoneEditText.setText("66666666");
        phone.sendVerificationCode();
        TestServer.settle();
        String code = TestServer.server.lastSmsCode();
        // A five-digit code is refused as malformed.
        phone.codeEditText.setText("12345");
        phone.submitCode();
        assertEquals(app.getString(R.string.account_auth_code_error), ShadowToast.getTextOfLatestToast());

        // Picks a six-digit code that surely differs from the real one, so the refusal has to come
        // from the server.
        phone.codeEditText.setText(code.equals("000000") ? "000001" : "000000");
        phone.submitCode();
        TestServer.settle();
        assertEquals(app.getString(R.string.account_phone_auth_fail), ShadowToast.getTextOfLatestToast());
        // After a failed verify, the code field is emptied and the screen stays open for another
        // try.
        assertEquals("", phone.codeEditText.getText().toString());
        assertFalse(phone.isFinishing());
    }

    static void waitForButton(PhoneAuthenticatorActivity phone, boolean enabled) {
        // Up to 15 settle rounds wait for the wanted state, each running at least two seconds of
        // the main looper's time.
        for (int i = 0; i < 15 && phone.getCodeButton.isEnabled() != enabled; i++) {
            TestServer.settle();
        }
        assertEquals(enabled, phone.getCodeButton.isEnabled());
    }
}
