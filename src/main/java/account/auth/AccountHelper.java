/*
 * Wraps AccountManager for the one account type that every lookup here filters on, with values
 * keyed so that one account can hold tokens for several token types. storeProfile writes the token
 * type user data that getAccountsOfTokenType and hasAccounts filter on, so an account is only
 * found by token type after its profile is stored. Access tokens live in AccountManager's
 * auth-token cache and refresh tokens in user data; storeAuthToken, clearTokens and
 * getRefreshToken all derive the same per-type key. addAccount, switchAccount and getAuthToken
 * pass a bundle from buildOptions to the authenticator, which decides whether to show the login
 * page.
 */
package account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mo.gov.account.AccountConsts;
import mo.gov.account.model.AccessToken;
import mo.gov.account.model.BaseProfile;
import mo.gov.account.model.PrivateEntityProfile;
import mo.gov.account.model.PublicEntityProfile;
import mo.gov.account.model.UserProfile;

/**
 * Static access to the AccountManager accounts of type "mo.gov.account.iam". Each account keeps its
 * token type, profile JSON and refresh token as user data, and its access token as the auth token
 * of its token type.
 */
public final class AccountHelper {

    /**
     * Only accounts of this type are read, counted or removed by the methods below.
     */
    public static final String ACCOUNT_TYPE = "mo.gov.account.iam";

    public static final String KEY_TOKEN_TYPE = "TOKEN_TYPE";
    public static final String KEY_PROFILE = "PROFILE";
    public static final String KEY_REFRESH_TOKEN = "REFRESH_TOKEN";

    private AccountHelper() {
    }

    /**
     * ACCOUNT_TYPE is never null, so a null argument gives false.
     */
    public static boolean isIamAccountType(String accountType) {
        return TextUtils.equals(ACCOUNT_TYPE, accountType);
    }

    /**
     * Compares against the type string of each TokenType constant; null or an unknown string gives
     * false.
     */
    public static boolean isValidTokenType(String tokenType) {
        for (AccountConsts.TokenType type : AccountConsts.TokenType.values()) {
            if (TextUtils.equals(type.getType(), tokenType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the token type user data of every account of ACCOUNT_TYPE, so an account whose profile
     * was never stored does not count.
     */
    public static boolean hasAccounts(Context context, String tokenType) {
        return getAccountsOfTokenType(context, tokenType).length > 0;
    }

    public static boolean hasAnyAccount(Context context) {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).length > 0;
    }

    /**
     * A null or empty name returns null without querying AccountManager; otherwise the first
     * account with exactly that name is returned.
     */
    public static Account findAccountByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (TextUtils.equals(account.name, name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so passing a null tokenType returns the accounts
     * that have no stored token type.
     */
    public static Account[] getAccountsOfTokenType(Context context, String tokenType) {
        List<Account> accounts = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (TextUtils.equals(getTokenType(context, account), tokenType)) {
                accounts.add(account);
            }
        }
        return accounts.toArray(new Account[0]);
    }

    public static String getTokenType(Context context, Account account) {
        return AccountManager.get(context).getUserData(account, KEY_TOKEN_TYPE);
    }

    /**
     * peekAuthToken reads only the cached token and never contacts the authenticator; a null
     * account short-cuts to null.
     */
    public static String getCachedAuthToken(Context context, Account account, String tokenType) {
        if (account == null) {
            return null;
        }
        return AccountManager.get(context).peekAuthToken(account, tokenType);
    }

    public static String peekAuthToken(Context context, Account account, String tokenType) {
        return getCachedAuthToken(context, account, tokenType);
    }

    /**
     * An empty cached token counts as having none.
     */
    public static boolean hasAuthToken(Context context, Account account, String tokenType) {
        return !TextUtils.isEmpty(getCachedAuthToken(context, account, tokenType));
    }

    /**
     * The key is the token type plus "_REFRESH_TOKEN", for example "X_REFRESH_TOKEN" for type "X",
     * so each token type keeps its own refresh token on the same account.
     */
    public static String getRefreshToken(Context context, Account account, String tokenType) {
        return AccountManager.get(context).getUserData(account, tokenType + "_" + KEY_REFRESH_TOKEN);
    }

    /**
     * accessToken must be non-null; the access token becomes the cached auth token of tokenType
     * and the refresh token goes under the per-type key.
     */
    public static void storeAuthToken(Context context, Account account, AccessToken accessToken, String tokenType) {
        AccountManager accountManager = AccountManager.get(context);
        accountManager.setAuthToken(account, tokenType, accessToken.getAccessToken());
        accountManager.setUserData(account, tokenType + "_" + KEY_REFRESH_TOKEN, accessToken.getRefreshToken());
    }

    public static void clearTokens(Context context, Account account, String tokenType) {
        AccountManager accountManager = AccountManager.get(context);
        // The token must be peeked before the cache is cleared below, because invalidateAuthToken
        // needs its value.
        String token = accountManager.peekAuthToken(account, tokenType);
        if (token != null) {
            accountManager.invalidateAuthToken(ACCOUNT_TYPE, token);
        }
        // Clears the cached token and refresh token of this token type only; other token types on
        // the account keep theirs.
        accountManager.setAuthToken(account, tokenType, null);
        accountManager.setUserData(account, tokenType + "_" + KEY_REFRESH_TOKEN, null);
    }

    /**
     * Starts AccountAuthenticator.getAuthToken: the cached token, a refreshed one, or the login page
     * when neither can be had.
     */
    public static void getAuthToken(Activity activity, Account account, String tokenType,
                                    AccountManagerCallback<Bundle> callback, Handler handler) {
        AccountManager.get(activity).getAuthToken(account, tokenType, buildOptions(tokenType, false, false),
                activity, callback, handler);
    }

    /**
     * The profile is stored as JSON and read back as the profile class of the token type.
     */
    public static BaseProfile getProfile(Context context, Account account, String tokenType) {
        // A null account or no stored profile yields null here and so a null profile.
        String json = getUserProfileJson(context, account, tokenType);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse failure yields null instead of an exception, so callers handle a broken
            // profile the same way as a missing one.
            return new Gson().fromJson(json, getProfileClass(tokenType));
        } catch (Exception e) {
            return null;
        }
    }

    public static void storeProfile(Context context, Account account, BaseProfile profile, String tokenType) {
        AccountManager accountManager = AccountManager.get(context);
        // Writing the token type here is what makes this account visible to
        // getAccountsOfTokenType.
        accountManager.setUserData(account, KEY_TOKEN_TYPE, tokenType);
        // Serialising with the token type's class writes that subclass's fields, which getProfile
        // reads back with the same class.
        accountManager.setUserData(account, KEY_PROFILE, new Gson().toJson(profile, getProfileClass(tokenType)));
    }

    public static String getUserProfileJson(Context context, Account account, String tokenType) {
        if (account == null) {
            return null;
        }
        // The profile sits under one KEY_PROFILE entry per account, whatever tokenType is passed.
        return AccountManager.get(context).getUserData(account, KEY_PROFILE);
    }

    /**
     * Public and private entity types map to their own classes; any other value, null included,
     * maps to UserProfile.
     */
    public static Class<? extends BaseProfile> getProfileClass(String tokenType) {
        if (TextUtils.equals(tokenType, AccountConsts.TokenType.GOV_PUB_ENTITIES_SERVICE.getType())) {
            return PublicEntityProfile.class;
        } else if (TextUtils.equals(tokenType, AccountConsts.TokenType.GOV_PRI_ENTITIES_SERVICE.getType())) {
            return PrivateEntityProfile.class;
        }
        return UserProfile.class;
    }

    public static boolean addAccountExplicitly(Context context, Account account, String password) {
        // No initial user data is set; AccountManager returns false when the account already
        // exists or cannot be added.
        return AccountManager.get(context).addAccountExplicitly(account, password, null);
    }

    public static void deleteAccount(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);
        // removeAccountExplicitly exists from API 22; older releases use the asynchronous
        // removeAccount with no callback, so removal may still be pending on return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            accountManager.removeAccountExplicitly(account);
        } else {
            accountManager.removeAccount(account, null, null);
        }
    }

    public static void removeAllAccounts(Context context) {
        // Each account goes through deleteAccount, so the same API-level choice applies.
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            deleteAccount(context, account);
        }
    }

    /**
     * Starts AccountAuthenticator.addAccount, which answers with the login page of the token type.
     */
    public static void addAccount(Activity activity, String tokenType, AccountManagerCallback<Bundle> callback, Handler handler) {
        // No required features are asked for; the authenticator gets tokenType and the options
        // bundle.
        AccountManager.get(activity).addAccount(ACCOUNT_TYPE, tokenType, null, buildOptions(tokenType, false, false),
                activity, callback, handler);
    }

    /**
     * Like addAccount, but the login page opens even when accounts exist; reset clears the login
     * page's cookies, so the user signs in afresh instead of with the current session.
     */
    public static void switchAccount(Activity activity, String tokenType, boolean reset,
                                     AccountManagerCallback<Bundle> callback, Handler handler) {
        // skipAccount is true here, unlike addAccount, so the authenticator is told to open the
        // login page even when accounts exist.
        AccountManager.get(activity).addAccount(ACCOUNT_TYPE, tokenType, null, buildOptions(tokenType, reset, true),
                activity, callback, handler);
    }

    /**
     * The options that AccountAuthenticator and AuthCodeAuthenticatorActivity read.
     */
    public static Bundle buildOptions(String tokenType, boolean reset, boolean skipAccount) {
        // The keys are plain strings that the authenticator and login activity must read with
        // exactly the same spelling.
        Bundle options = new Bundle();
        options.putString("GRANT_TYPE", AccountConsts.GrantType.CODE.getValue());
        options.putBoolean("RESET", reset);
        options.putBoolean("SKIP_ACCOUNT", skipAccount);
        options.putString("AUTH_URL", AccountConsts.getAuthUrl(tokenType));
        options.putString("CLIENT_ID", AccountConsts.getServiceTokenType(tokenType));
        options.putString("CLIENT_SECRET", AccountConsts.getClientSecret(tokenType));
        options.putString("REDIRECT_URL", AccountConsts.REDIRECT_URL);
        options.putString("SCOPES", AccountConsts.SCOPES);
        options.putString("AUTH_TOKEN_TYPE", tokenType);
        return options;
    }
}
