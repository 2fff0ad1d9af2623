/*
 * Connects login and verification requests from web pages to the app's account session and sends
 * the results back to JavaScript callbacks that are looked up by id. startLogin, startVerify and
 * selectAccount record the calling activity weakly and a callback id, then check any required auth
 * levels. Each then either replies at once from a registered phone profile, fetches an
 * account-manager token for the current account, or shows an auth-level dialog that leads to
 * loginWithAccount. Results of screens launched along the way come back through onActivityResult,
 * and which callback-id field is non-empty decides where each success or failure is sent.
 */
package app.web.voice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannoro.webview.Callback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account.session.AppAuthManager;
import app.account.session.UserManager;
import app.ui.callback.AppCallback;
import app.version.AppVersionManager;
import app.personal.repository.PersonalRepository;
import app.log.AppLogger;
import app.json.JsParams;
import account.auth.AccountHelper;
import mo.gov.account.AccountConsts;
import mo.gov.account.activity.SelectAccountActivity;
import mo.gov.iam.account.model.PhoneProfile;
import mo.gov.iam.appdata.domain.AppAuthLevel;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.webview.JavaScriptError;
import mo.gov.iam.personal.domain.Personal;

public final class WebViewAuthManager {

    private static final String TAG = "WebViewAuthManager";

    /**
     * Lazily created singleton; lock only guards the first creation in getInstance.
     */
    public static Object lock = new Object();
    public static WebViewAuthManager instance;

    /**
     * The second null check inside the lock stops a thread that waited on the lock from replacing
     * the instance the previous thread just created.
     */
    public static WebViewAuthManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WebViewAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Filled once by the constructor and refreshed only when buildHeaders is called again, so it
     * does not follow later session changes on its own.
     */
    public ArrayMap<String, String> headers;

    public WebViewAuthManager() {
        buildHeaders();
    }


    /**
     * Set by startLogin and cleared by the first notifyLoginSuccessToken or notifyLoginFailure, so
     * each login request gets one reply.
     */
    public String loginCallbackId;
    /**
     * Set by startVerify and not cleared by its own replies; startLogin leaves it alone, while
     * selectAccount clears it.
     */
    public String verifyCallbackId;
    /**
     * Weak so a finished activity is not kept alive; it stays null until one of the start methods
     * or selectAccount runs, and every method that reads it depends on that having happened first.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Set by selectAccount and read by notifyAuthResult and notifyNotAuthenticated, the fallbacks
     * used when neither the login id nor the verify id is set.
     */
    public String callbackId;

    /**
     * Returns the live map rather than a copy; a later buildHeaders clears and refills this same
     * object.
     */
    public ArrayMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * A null id and an empty id both count as no pending callback.
     */
    public final boolean hasLoginCallback() {
        return !TextUtils.isEmpty(loginCallbackId);
    }

    public final boolean hasVerifyCallback() {
        return !TextUtils.isEmpty(verifyCallbackId);
    }

    /**
     * Reuses the existing map instead of allocating a new one, so anyone holding the result of
     * getHeaders sees the refreshed values.
     */
    public void buildHeaders() {
        if (headers == null) {
            headers = new ArrayMap<>();
        } else {
            headers.clear();
        }
        headers.put("IamApp-Version", "2.0.1");
        headers.put("IamApp-Language", CustomApplication.getCurrentLanguageName());
        // A registered phone takes precedence, so its profile token is sent even when an account
        // token is also stored. A logged-in user with no usable token still gets only the version
        // and language headers.
        if (UserManager.getInstance().isLoggedIn()) {
            String value = UserManager.getInstance().isPhoneRegistered()
                    ? getProfileToken() : getStoredAuthToken();
            if (!TextUtils.isEmpty(value)) {
                headers.put("AuthToken", TextUtils.isEmpty(value) ? "" : value);
                headers.put("AuthLevel", UserManager.getInstance().getAuthLevel().name());
            }
        }
    }

    /**
     * The weak activity and the callback id are stored before any check, because the dialog and
     * asynchronous paths reach the reply only through these fields.
     */
    public void startLogin(@NonNull Activity activity, @NonNull String callbackId, String appName, String publicServicesId) {
        activityRef = new WeakReference<>(activity);
        loginCallbackId = callbackId;

        // When appName resolves to a known app version, its auth levels decide the check and
        // publicServicesId is ignored; the service lookup happens only when there is no such
        // version.
        AppVersion appVersion = TextUtils.isEmpty(appName) ? null : AppVersionManager.getVersionByAppName(appName);

        if (appVersion != null) {
            List<AppAuthLevel> authLevels = AppAuthLevel.convert(appVersion.getAuthLevels());
            // An empty required-level list skips the check entirely. An unmet requirement returns
            // here, and the dialog callbacks finish the request later.
            if (!authLevels.isEmpty() && !AppAuthManager.isAuthorized(authLevels)) {
                showAuthLevelDialog(authLevels);
                return;
            }
        } else {
            Personal service = TextUtils.isEmpty(publicServicesId) ? null : PersonalRepository.getInstance().findById(publicServicesId);
            if (service != null) {
                List<AppAuthLevel> authLevels = AppAuthLevel.convert(service.getAuthLevels());
                if (!authLevels.isEmpty() && !AppAuthManager.isAuthorized(authLevels)) {
                    showAuthLevelDialog(authLevels);
                    return;
                }
            }
        }

        // Order of preference is registered phone, then the current account's token fetched
        // asynchronously, and only then a dialog offering every level.
        if (UserManager.getInstance().isPhoneRegistered()) {
            notifyLoginSuccessToken(UserManager.getInstance().getPhoneProfile().getAuthToken());
        } else {
            Account account = UserManager.getInstance().getAccount();
            if (account != null) {
                authenticateWithAccountToken(account);
            } else {
                selectAuthLevel();
            }
        }
    }

    public final void selectAuthLevel() {
        // Offers the three levels used when nothing narrower is required.
        List<AppAuthLevel> authLevels = Arrays.asList(AppAuthLevel.MOBILE, AppAuthLevel.PERSONAL, AppAuthLevel.PRIVATE_ENTITY);
        showAuthLevelDialog(authLevels);
    }

    /**
     * Maps each dialog outcome to a token type: onSuccess logs in with the public-entities type,
     * onProgress with the private-entities type and onComplete with the personal type. onFailure
     * asks about leaving the account, and onCancel fails the pending request with the message
     * "Cancel".
     */
    public final void showAuthLevelDialog(@NonNull List<AppAuthLevel> authLevels) {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        AppAuthManager.showAuthDialog(activity, authLevels, new AppCallback() {
            @Override
            public void onSuccess() {
                loginWithAccount(AccountConsts.TokenType.GOV_PUB_ENTITIES_SERVICE.getType());
            }

            @Override
            public void onFailure() {
                AppAuthManager.confirmExitAccount(activity);
            }

            @Override
            public void onProgress() {
                loginWithAccount(AccountConsts.TokenType.GOV_PRI_ENTITIES_SERVICE.getType());
            }

            @Override
            public void onComplete() {
                loginWithAccount(AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType());
            }

            @Override
            public void onCancel() {
                handleLoginError(new RuntimeException("Cancel"));
            }
        });
    }

    /**
     * Returns a token only when AccountHelper reports one for the current account and the token
     * type stored in UserManager. Otherwise it returns null, which buildHeaders treats as having
     * no token.
     */
    public final String getStoredAuthToken() {
        Account account = UserManager.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        String tokenType = UserManager.getInstance().getToken();
        if (AccountHelper.hasAuthToken(
                CustomApplication.getInstance(), account, tokenType)) {
            return AccountHelper.peekAuthToken(
                    CustomApplication.getInstance(), account, tokenType);
        }
        return null;
    }

    public final String getProfileToken() {
        PhoneProfile profile = UserManager.getInstance().getPhoneProfile();
        return profile == null ? null : profile.getAuthToken();
    }

    /**
     * Replies with the phone profile JSON to the id stored by selectAccount; it is reached from
     * resumeAuth when no login or verify id is pending.
     */
    public final void notifyAuthResult() {
        Callback callback = CallbackHub.CallbackRegistry.get(callbackId);
        if (callback == null) {
            return;
        }
        callback.success(UserManager.getInstance().getPhoneProfileJson());
    }

    public final void notifyNotAuthenticated(Throwable e) {
        Callback callback = CallbackHub.CallbackRegistry.get(callbackId);
        if (callback == null) {
            return;
        }
        // Produces a literal such as {code: "<error>", message: "Verify fail"}; an exception
        // without a message puts the text null into the message.
        callback.fail(String.format("{code: \"%s\", message: \"%s\"}", JavaScriptError.NOT_AUTHENTICATED, e.getMessage()));
    }

    /**
     * Returns true so the host stops dispatching only for the two codes handled here. resultCode
     * is never checked, so a null data intent, as when the screen closes without a result, is what
     * signals failure.
     */
    public boolean onActivityResult(int requestCode, Intent data) {
        // 9001: account selection, 901: mobile verification
        if (requestCode == 9001 || requestCode == 901) {
            switch (requestCode) {
                case 9001:
                    if (data != null) {
                        String username = SelectAccountActivity.getSelectedAccountName(data);
                        // The selected name must be non-empty and loginByAccount must accept it
                        // before a token is fetched for the newly current account; any other
                        // outcome fails the login.
                        if (!TextUtils.isEmpty(username) && UserManager.getInstance().loginByAccount(username)) {
                            authenticateWithAccountToken(UserManager.getInstance().getAccount());
                        } else {
                            handleLoginError(new RuntimeException("Login fail"));

                        }
                    } else {
                        handleLoginError(new RuntimeException("Login fail"));
                    }
                    return true;

                case 901: {
                    if (data == null) {
                        handleVerifyError(new RuntimeException("Verify fail"));
                    } else {
                        String username = data.getStringExtra("extra_varify_mobile");
                        String varifyResult = data.getStringExtra("extra_varify_token");
                        // Both the mobile and the token extras are required. Registering them
                        // creates the phone profile that resumeAuth then reads.
                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(varifyResult)) {
                            UserManager.getInstance().registerPhone(username, varifyResult);
                            resumeAuth();
                        } else {
                            handleVerifyError(new RuntimeException("Verify fail"));
                        }
                    }
                }
                // Reached whether verification succeeded or failed, because both outcomes have
                // already been reported.
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing loginCallbackId makes every later reply go to the verify callback, since
     * onLoginToken and handleLoginError fall back to it when no login id is pending.
     */
    public void startVerify(@NonNull Activity activity, @NonNull String callbackId, Object verify) {
        activityRef = new WeakReference<>(activity);
        verifyCallbackId = callbackId;
        loginCallbackId = null;

        List<AppAuthLevel> authLevels = new ArrayList<>();
        // The levels come from the authLevel list in the string form of verify; a null verify or
        // an absent or empty list means no level is required.
        if (verify != null) {
            ArrayList<String> levels = JsParams
                    .parse(verify.toString())
                    .getStringList("authLevel");
            if (levels != null && !levels.isEmpty()) {
                authLevels = AppAuthLevel.convert(levels);
            }
        }

        if (!authLevels.isEmpty() && !AppAuthManager.isAuthorized(authLevels)) {
            showAuthLevelDialog(authLevels);
            return;
        }

        // With the login id cleared, onLoginToken sends {authLevel, authToken} to the verify
        // callback.
        if (UserManager.getInstance().isPhoneRegistered()) {
            onLoginToken(UserManager.getInstance().getPhoneProfile().getAuthToken());
        } else {
            Account account = UserManager.getInstance().getAccount();
            if (account != null) {
                authenticateWithAccountToken(account);
            } else {
                selectAuthLevel();
            }
        }
    }

    /**
     * Clearing both request ids sends later results from resumeAuth and handleVerifyError to this
     * callbackId instead.
     */
    public void selectAccount(@NonNull Activity activity, @NonNull String callbackId) {
        activityRef = new WeakReference<>(activity);
        this.callbackId = callbackId;
        loginCallbackId = null;
        verifyCallbackId = null;
        AppAuthManager.confirmExitAccount(activity);
    }

    /**
     * The token type comes from UserManager.getToken rather than from a dialog choice. The reply
     * happens later in the account-manager callback, and nothing happens if the activity is
     * already gone.
     */
    public final void authenticateWithAccountToken(Account account) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        String accountType = UserManager.getInstance().getToken();
        AccountHelper.hasAuthToken(activity, account, accountType);
        AppLogger.verbose(TAG, "getAuthToken >>> " + accountType);
        AccountHelper.getAuthToken(activity, account, accountType, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                // Success needs three things in order: an account name, UserManager.login
                // accepting it, and a token under "TOKEN" or the standard key. Only whether each
                // token is present is logged, never its value.
                try {
                    Bundle result = future.getResult();
                    String username = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                    String accessToken = result.getString("TOKEN");
                    // fall back to the standard auth token key
                    if (TextUtils.isEmpty(accessToken)) {
                        accessToken = result.getString("authtoken");
                    }
                    String refreshToken = result.getString("REFRESH_TOKEN");
                    AppLogger.verbose(TAG, "Login accessToken present: " + !TextUtils.isEmpty(accessToken));
                    AppLogger.verbose(TAG, "Login refreshToken present: " + !TextUtils.isEmpty(refreshToken));
                    if (!TextUtils.isEmpty(username)
                            && UserManager.getInstance().login(username, accountType)
                            && !TextUtils.isEmpty(accessToken)) {
                        onLoginToken(accessToken);
                        return;
                    }
                    handleLoginError(new RuntimeException("Login fail"));
                } catch (OperationCanceledException e) {
                    handleLoginError(e);
                } catch (Exception e) {
                    handleLoginError(e);
                }
            }
        }, null);
    }

    /**
     * Called after phone verification succeeds. Replies go by priority: the login id, then the
     * verify id, then the callbackId set by selectAccount; a missing profile is reported as a
     * verification failure.
     */
    public final void resumeAuth() {
        PhoneProfile profile = UserManager.getInstance().getPhoneProfile();
        if (profile == null) {
            handleVerifyError(new RuntimeException("Verify fail"));
            return;
        }
        if (hasLoginCallback()) {
            notifyLoginSuccessToken(profile.getAuthToken());
        } else if (hasVerifyCallback()) {
            notifyLoginSuccess(profile.getAuthToken());
        } else {
            notifyAuthResult();
        }
    }

    /**
     * Without a login id the failure goes to the verify callback, and that call returns quietly if
     * no verify callback is registered.
     */
    public final void handleLoginError(Throwable e) {
        if (hasLoginCallback()) {
            notifyLoginFailure(e);
        } else {
            notifyVerifyFailure(e);
        }
    }

    /**
     * Replies on the verify id with a literal such as {authLevel: "PERSONAL", authToken: "abc"},
     * using the level UserManager currently holds. It does not clear the id.
     */
    public final void notifyLoginSuccess(String authToken) {
        Callback callback = CallbackHub.CallbackRegistry.get(verifyCallbackId);
        if (callback == null) {
            return;
        }
        callback.success(String.format("{authLevel: \"%s\", authToken: \"%s\"}",
                UserManager.getInstance().getAuthLevel().name(), authToken));
    }

    public final void notifyVerifyFailure(Throwable e) {
        Callback callback = CallbackHub.CallbackRegistry.get(verifyCallbackId);
        if (callback == null) {
            return;
        }
        callback.fail(String.format("{code: \"%s\", message: \"%s\"}", JavaScriptError.NOT_AUTHENTICATED, e.getMessage()));
    }

    /**
     * Same priority as resumeAuth, but the verify-id case goes through handleLoginError, which
     * sends the failure to the verify callback because no login id is set.
     */
    public final void handleVerifyError(Throwable e) {
        if (hasLoginCallback()) {
            notifyLoginFailure(e);
        } else if (hasVerifyCallback()) {
            handleLoginError(e);
        } else {
            notifyNotAuthenticated(e);
        }
    }

    public final void notifyLoginSuccessToken(String token) {
        // The id is read and cleared before the null check, so a second reply for the same request
        // finds nothing even when the first lookup failed.
        Callback callback = CallbackHub.CallbackRegistry.get(loginCallbackId);
        loginCallbackId = null;
        if (callback == null) {
            return;
        }
        callback.success(String.format("{authLevel: \"%s\", authToken: \"%s\"}",
                UserManager.getInstance().getAuthLevel().name(), token)
        );
    }

    public final void notifyLoginFailure(Throwable e) {
        Callback callback = CallbackHub.CallbackRegistry.get(loginCallbackId);
        loginCallbackId = null;
        if (callback == null) {
            return;
        }
        callback.fail(String.format("{code: \"%s\", message: \"%s\"}", JavaScriptError.NOT_AUTHENTICATED, e.getMessage()));
    }

    /**
     * Picks the login callback when one is pending and otherwise the verify callback.
     */
    public final void onLoginToken(String token) {
        if (hasLoginCallback()) {
            notifyLoginSuccessToken(token);
        } else {
            notifyLoginSuccess(token);
        }
    }

    /**
     * tokenType is the type chosen in the dialog, and it is also passed to UserManager.login. That
     * makes it, rather than the type UserManager already holds, decide the session that is
     * created.
     */
    public final void loginWithAccount(@Nullable String tokenType) {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        AppAuthManager.confirmExitAuth(activity, tokenType, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Bundle result = future.getResult();
                    String username = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                    String accessToken = result.getString("TOKEN");
                    // fall back to the standard auth token key
                    if (TextUtils.isEmpty(accessToken)) {
                        accessToken = result.getString("authtoken");
                    }
                    String refreshToken = result.getString("REFRESH_TOKEN");
                    AppLogger.verbose(TAG, "Login accessToken present: " + !TextUtils.isEmpty(accessToken));
                    AppLogger.verbose(TAG, "Login refreshToken present: " + !TextUtils.isEmpty(refreshToken));
                    // Same acceptance rule as in authenticateWithAccountToken: an account name, a
                    // login accepted for the chosen type, and a non-empty token; anything else
                    // ends as "Login fail".
                    if (!TextUtils.isEmpty(username)
                            && UserManager.getInstance().login(username, tokenType)
                            && !TextUtils.isEmpty(accessToken)) {
                        onLoginToken(accessToken);
                        return;
                    }
                    handleLoginError(new RuntimeException("Login fail"));
                } catch (OperationCanceledException e) {
                    handleLoginError(e);
                } catch (Exception e) {
                    handleLoginError(e);
                }
            }
        });
    }
}
