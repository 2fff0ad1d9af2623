/*
 * Answers Android AccountManager requests for accounts that AccountHelper.isIamAccountType
 * accepts. Each answer is a Bundle built by the helpers at the end of the class: a token bundle,
 * an error bundle, or a bundle holding an Intent that opens AuthCodeAuthenticatorActivity for
 * interactive sign-in. getAuthToken reads the cached tokens through AccountHelper. When no access
 * token is cached, it refreshes one synchronously through ProfileApi and stores the result. The
 * caller bundle supplies the client credentials, the grant type and the SKIP_ACCOUNT and RESET
 * flags.
 */
package app.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;

import account.auth.AccountHelper;
import app.api.ApiClient;
import app.api.ProfileApi;

import mo.gov.account.AccountConsts;
import mo.gov.account.activity.AuthCodeAuthenticatorActivity;
import mo.gov.account.model.AccessToken;

import retrofit2.Call;
import retrofit2.Response;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used for AccountHelper storage lookups and for building the sign-in Intent.
     */
    public Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String tokenType,
                             String requiredFeatures, String[] options, Bundle callerBundle) throws NetworkErrorException {
        // The tokenType argument is checked as an account type. SKIP_ACCOUNT is tested before the
        // existing-account check, so setting it yields the sign-in Intent even when matching
        // accounts exist; without it, an existing account gives error code 6.
        if (!AccountHelper.isIamAccountType(tokenType)) {
            return errorBundle(7, "Invalid Request: - " + tokenType);
        } else if (callerBundle.getBoolean("SKIP_ACCOUNT", false)) {
            return intentToBundle(createAuthIntent(response, requiredFeatures, callerBundle));
        } else if (AccountHelper.hasAccounts(this.context, requiredFeatures)) {
            return errorBundle(6, "Unsupported Operation");
        } else {
            return intentToBundle(createAuthIntent(response, requiredFeatures, callerBundle));
        }
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response,
                               final Account account,
                               final String authTokenType,
                               final Bundle callerBundle) throws NetworkErrorException {
        // The account type is checked before the token type; an unrecognised token type does not
        // fail but goes straight to interactive sign-in.
        if (!AccountHelper.isIamAccountType(account.type)) {
            return errorBundle(7, "Invalid Request: " + account.type);
        } else if (!AccountHelper.isValidTokenType(authTokenType)) {
            return intentToBundle(createAuthIntent(response, authTokenType, callerBundle));
        }

        final String tokenType = authTokenType;
        String accessToken = AccountHelper.getCachedAuthToken(this.context, account, tokenType);
        // The refresh token is read even when an access token is cached, because tokenBundle
        // returns both.
        String refreshToken = AccountHelper.getRefreshToken(this.context, account, tokenType);
        if (TextUtils.isEmpty(accessToken)) {
            // No cached access token: try to obtain a new one with the stored refresh token
            String baseUrl = AccountConsts.getBaseUrl(authTokenType);
            ProfileApi api = ApiClient.getInstance().createService(baseUrl, ProfileApi.class);
            // Bundle.getString gives null for a missing key, so these may be null when the caller
            // omits them.
            String clientId = callerBundle.getString("CLIENT_ID");
            String clientSecret = callerBundle.getString("CLIENT_SECRET");
            // isApiReady returns true, so in practice the refresh is attempted whenever a refresh
            // token is stored.
            if (!TextUtils.isEmpty(refreshToken) && isApiReady(api, clientId)) {
                Call<AccessToken> refresh = api.refreshAccessToken(clientId, clientSecret, refreshToken, AccountConsts.GrantType.REFRESH_TOKEN.getValue());
                try {
                    // execute() blocks the calling thread until the server answers or the request
                    // fails.
                    Response<AccessToken> refreshResponse = refresh.execute();

                    if (refreshResponse.isSuccessful()) {
                        AccessToken accessTokenObj = refreshResponse.body();
                        // Only a non-empty access token replaces the cached values; a successful
                        // but empty body leaves accessToken empty, and the method ends with the
                        // sign-in Intent. The stored refresh token is replaced by whatever the
                        // response carries.
                        if (accessTokenObj != null && !TextUtils.isEmpty(accessTokenObj.getAccessToken())) {
                            accessToken = accessTokenObj.getAccessToken();
                            refreshToken = accessTokenObj.getRefreshToken();
                            AccountHelper.storeAuthToken(this.context, account, accessTokenObj, tokenType);
                        }
                    } else if (refreshResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // Refresh token rejected: drop the stored tokens and ask the user to sign in again
                        return resetAndAuthenticate(response, account, tokenType, callerBundle);
                    }
                } catch (Exception e) {
                    // Network and parsing failures are logged and swallowed; accessToken stays
                    // empty, so the caller gets the sign-in Intent rather than an error. Non-401
                    // failure codes end the same way.
                    e.printStackTrace();
                }
            }
        }

        // For example, a cached token returns it directly, a successful refresh returns the new
        // pair, and any other path returns the sign-in Intent.
        if (!TextUtils.isEmpty(accessToken)) {
            return tokenBundle(account, accessToken, refreshToken);
        } else {
            return intentToBundle(createAuthIntent(response, authTokenType, callerBundle));
        }
    }

    /**
     * Returns true for every input; at its only call site the second argument is the client id.
     */
    public final boolean isApiReady(@NonNull ProfileApi api, @NonNull String tokenType) {
        boolean isReady = true;
        return isReady;
    }

    public final Bundle resetAndAuthenticate(final AccountAuthenticatorResponse response,
                                             final Account account,
                                             final String tokenType,
                                             final Bundle callerBundle) {
        // Tokens are cleared before the Intent is built, so a later getAuthToken cannot reuse the
        // rejected refresh token.
        AccountHelper.clearTokens(this.context, account, tokenType);
        return intentToBundle(createAuthIntent(response, tokenType, callerBundle));
    }

    public final Intent createAuthIntent(final AccountAuthenticatorResponse response, final String tokenType, final Bundle callerBundle) {
        // Only the CODE grant type produces an Intent; any other or missing GRANT_TYPE returns
        // null, which intentToBundle turns into error code 8.
        String grantType = callerBundle.getString("GRANT_TYPE");
        if (TextUtils.equals(AccountConsts.GrantType.CODE.getValue(), grantType)) {
            boolean forceReset = callerBundle.getBoolean("RESET", false);
            // A reset is forced when the caller sets RESET or when no account exists yet.
            forceReset = !AccountHelper.hasAnyAccount(this.context) || forceReset;
            return AuthCodeAuthenticatorActivity.createIntent(this.context, response, tokenType, callerBundle, forceReset);
        }
        return null;
    }

    public final Bundle intentToBundle(Intent intent) {
        if (intent == null) {
            return errorBundle(8, "Operation is not allowed!");
        }
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    public final Bundle errorBundle(final int errCode, final String errStr) {
        final Bundle errBundle = new Bundle();
        errBundle.putInt(AccountManager.KEY_ERROR_CODE, errCode);
        errBundle.putString(AccountManager.KEY_ERROR_MESSAGE, errStr);
        return errBundle;
    }

    /**
     * The access token is stored under KEY_AUTHTOKEN and again under TOKEN, next to REFRESH_TOKEN,
     * for callers that read those custom keys.
     */
    public final Bundle tokenBundle(final Account account, final String authToken, final String refreshToken) {
        final Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        bundle.putString("TOKEN", authToken);
        bundle.putString("REFRESH_TOKEN", refreshToken);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return AccountConsts.getAuthTokenLabel(authTokenType);
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        // Reports false for every request, whatever account and features are passed.
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

}
