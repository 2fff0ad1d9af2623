/*
 * Calls the account authenticator directly under Robolectric, with the system account manager
 * replaced by a shadow from AccountTestSupport and a test server started before each test. One
 * test follows an auth token through the cached, refreshed and revoked cases. The other checks
 * when addAccount refuses, when it returns a sign-in intent, and how the switch options reach that
 * intent. The static helpers collect the authenticator's answer in a one-element array.
 */
package app.account;

import static app.account.session.AccountTestSupport.PERSONAL;
import static app.account.session.AccountTestSupport.PUBLIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import account.auth.AccountHelper;
import app.account.session.AccountTestSupport;
import mo.gov.account.activity.AuthCodeAuthenticatorActivity;
import mo.gov.iam.TestServer;

/**
 * The authenticator's rules, called through its service as the system calls it: AccountHelper's
 * getAuthToken (WebViewAuthManager) and addAccount/switchAccount (AppAuthManager) hand it their options.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTestSupport.ShadowSystemAccountManager.class)
public class AccountAuthenticatorTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Reset before and after each test so that accounts and tokens left by one test cannot
        // leak into the next.
        AccountTestSupport.reset();
    }

    @After
    public void tearDown() {
        AccountTestSupport.reset();
    }

    @Test
    public void tokenIsCachedRefreshedOrSignInAsked() throws Exception {
        // storeAccount returns the auth token it saved, so the first getAuthToken must hand back
        // that same cached token.
        String token = AccountTestSupport.storeAccount("alice", PERSONAL);
        Account alice = AccountHelper.findAccountByName(app, "E1001");
        assertEquals(token, getAuthToken(alice).getString(AccountManager.KEY_AUTHTOKEN));

        // The app dropped the token (an API refused it): the refresh token gets a new one.
        AccountManager.get(app).invalidateAuthToken(AccountHelper.ACCOUNT_TYPE, token);
        String refreshed = getAuthToken(alice).getString(AccountManager.KEY_AUTHTOKEN);
        assertNotEquals(token, refreshed);
        assertEquals(refreshed, AccountHelper.getCachedAuthToken(app, alice, PERSONAL));
        // A 200 from the profile endpoint with the refreshed token shows that the server accepts
        // the new token, not only that the cache changed.
        assertEquals(200, AccountTestSupport.statusWith(AccountTestSupport.oauth(PERSONAL) + "profile/", refreshed));

        // The sign-in server no longer knows the refresh token (401): the tokens go, sign-in is asked.
        AccountTestSupport.revoke(PERSONAL, AccountHelper.getRefreshToken(app, alice, PERSONAL));
        AccountManager.get(app).invalidateAuthToken(AccountHelper.ACCOUNT_TYPE, refreshed);
        Intent signIn = getAuthToken(alice).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthCodeAuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());
        // TOKEN_TYPE carries the requested kind, so the sign-in screen asks for the same token
        // type that failed.
        assertEquals(PERSONAL, signIn.getStringExtra("TOKEN_TYPE"));
        // Once the refresh has been refused, both the refresh token and the cached auth token must
        // be cleared.
        assertNull(AccountHelper.getRefreshToken(app, alice, PERSONAL));
        assertNull(AccountHelper.getCachedAuthToken(app, alice, PERSONAL));
    }

    @Test
    public void addAccountOnlyForAKindWithoutAccountsUnlessSwitching() throws Exception {
        AccountTestSupport.storeAccount("alice", PERSONAL);
        // With an account of the same kind already stored, a plain add (both buildOptions flags
        // false) is refused with ERROR_CODE_UNSUPPORTED_OPERATION instead of returning an intent.
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                addAccount(PERSONAL, AccountHelper.buildOptions(PERSONAL, false, false)).getInt(AccountManager.KEY_ERROR_CODE));

        // A kind with no stored account gets a sign-in intent. RESET is read with a default of
        // true, so the assertion proves the extra was set to false and not merely absent.
        Intent other = addAccount(PUBLIC, AccountHelper.buildOptions(PUBLIC, false, false)).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(PUBLIC, other.getStringExtra("AUTH_TOKEN_TYPE"));
        assertFalse(other.getBooleanExtra("RESET", true));

        // With both buildOptions flags true, the same kind is allowed again. RESET is read with a
        // default of false, which likewise proves it arrived as true.
        Intent switching = addAccount(PERSONAL, AccountHelper.buildOptions(PERSONAL, true, true)).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthCodeAuthenticatorActivity.class.getName(), switching.getComponent().getClassName());
        assertTrue(switching.getBooleanExtra("RESET", false));
    }

    /**
     * Always asks for a PERSONAL token. The answer the authenticator sends to the response is
     * collected in result[0], which is read right after the call, so the test relies on the answer
     * arriving before getAuthToken returns.
     */
    static Bundle getAuthToken(Account account) throws Exception {
        Bundle[] result = new Bundle[1];
        AccountTestSupport.authenticator().getAuthToken(AccountTestSupport.response(result), account, PERSONAL,
                AccountHelper.buildOptions(PERSONAL, false, false));
        return result[0];
    }

    /**
     * The account type is fixed and no features are required. As with getAuthToken above,
     * result[0] is read straight after the call, so the answer must arrive synchronously.
     */
    static Bundle addAccount(String tokenType, Bundle options) throws Exception {
        Bundle[] result = new Bundle[1];
        AccountTestSupport.authenticator().addAccount(AccountTestSupport.response(result), AccountHelper.ACCOUNT_TYPE, tokenType, null, options);
        return result[0];
    }
}
