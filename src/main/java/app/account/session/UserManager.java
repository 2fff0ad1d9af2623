/*
 * Holds the app's single sign-in session: either an Android account with its token type and stored
 * profile, or a phone registration kept as JSON in preferences. The constructor restores the
 * session from the saved account name or the saved phone profile. login, registerPhone, logout and
 * unregisterPhone each switch the session: they clear the in-memory fields, persist the change,
 * reset caches, message and web state, and post an event (login only on success). Other code reads
 * the current state through the getters, and ProfileRefresher writes profile changes back through
 * updateProfile.
 */
package app.account.session;

import android.accounts.Account;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import com.google.gson.Gson;

import mo.gov.account.AccountConsts;
import mo.gov.account.model.BaseProfile;
import mo.gov.iam.account.model.PhoneProfile;
import mo.gov.iam.appdata.domain.AppAuthLevel;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.event.EventCode;

import account.auth.AccountHelper;
import app.card.CardRepository;
import app.event.data.EventMessage;
import app.log.AppLogger;
import app.message.sync.DeviceManager;
import app.message.sync.MessageRepository;
import app.cache.CacheManager;
import app.network.support.StringCrypto;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import app.web.voice.WebViewAuthManager;

public class UserManager {
    public static volatile UserManager instance;
    public Account account;
    public PhoneProfile phoneProfile;
    public BaseProfile profile;
    /**
     * Cached token type, filled lazily by getToken and reset to null by clearSession.
     */
    public String token;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public UserManager() {
        // Restoring here means the first getInstance call reads preferences and the account store
        // and may delete accounts.
        restoreSession();
    }

    /**
     * Login with account.
     *
     * @param accountName Account name
     * @param tokenType   Token type
     * @return true if login success, false otherwise
     */
    public boolean login(String accountName, String tokenType) {
        // Same account name with the same token type returns true with no side effects, so
        // repeating a login posts no second LOGIN event.
        if (this.account != null && TextUtils.equals(this.account.name, accountName) && TextUtils.equals(this.token, tokenType)) {
            return true;
        }
        AppLogger.verbose("UserManager", " login >>>>> " + accountName);
        // Dropped before the lookup, so a failed login leaves neither account nor phone profile in
        // memory, while preferences stay unchanged.
        clearSession();
        this.account = AccountHelper.findAccountByName(CustomApplication.getInstance(), accountName);
        if (hasAccount()) {
            // getToken re-reads the type from the account because clearSession reset the cache;
            // the tokenType argument only served the early return above.
            this.profile = AccountHelper.getProfile(CustomApplication.getInstance(), this.account, getToken());
            PrefKeys.AccountPrefs.setAccountName(accountName);
            // Runs after account and profile are set, since its identity check reads the new
            // session; LOGIN is posted last.
            refreshCaches();
            EventBus.getInstance().post(new EventMessage(EventCode.LOGIN));
            return true;
        }
        return false;
    }

    public boolean loginByAccount(String accountName) {
        Account account = AccountHelper.findAccountByName(CustomApplication.getInstance(), accountName);
        if (account == null) {
            return false;
        }
        return login(accountName, AccountHelper.getTokenType(CustomApplication.getInstance(), account));
    }

    public final void clearWebData() {
        // Only API levels above 21 use the asynchronous removeAllCookies, whose empty callback
        // means completion is not awaited; API 21 and lower use removeAllCookie.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        WebStorage.getInstance().deleteAllData();
    }

    public Account getAccount() {
        return this.account;
    }

    /**
     * Get auth level of current user
     *
     * @return AppAuthLevel
     */
    public AppAuthLevel getAuthLevel() {
        // Checked in this order, so a registered phone wins over any account type, and anything
        // matching none of the checks reports PERSONAL.
        if (isPhoneRegistered()) {
            return AppAuthLevel.MOBILE;
        }
        if (isPublicEntity()) {
            return AppAuthLevel.PUBLIC_ENTITY;
        }
        if (isPrivateEntity()) {
            return AppAuthLevel.PRIVATE_ENTITY;
        }
        return AppAuthLevel.PERSONAL;
    }

    public String getToken() {
        if (this.token == null) {
            // Read once per session; with no account the cached empty string stays until
            // clearSession, which is why login clears the session before assigning a new account.
            this.token = hasAccount() ? AccountHelper.getTokenType(CustomApplication.getInstance(), this.account) : "";
        }
        return this.token;
    }

    public final String getAuthCredential() {
        if (this.account != null) {
            // The account credential takes precedence over the phone one; null comes back when
            // neither exists, so callers read it before clearing.
            return StringCrypto.encode(false, AccountHelper.getCachedAuthToken(CustomApplication.getInstance(), this.account, getToken()));
        }
        PhoneProfile phoneProfile = this.phoneProfile;
        return phoneProfile != null ? StringCrypto.encode(false, phoneProfile.getAuthToken()) : null;
    }



    public PhoneProfile getPhoneProfile() {
        return phoneProfile;
    }

    /**
     * Get phone profile in JSON format.
     *
     * @return JSON format of phone profile
     */
    public String getPhoneProfileJson() {
        return PrefKeys.PhonePrefs.getProfileJson();
    }

    public final PhoneProfile loadPhoneProfile() {
        String profileJson = getPhoneProfileJson();
        if (!TextUtils.isEmpty(profileJson)) {
            try {
                // Parse failures are swallowed, so malformed JSON reads as no registration.
                return new Gson().fromJson(profileJson, PhoneProfile.class);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Get user profile.
     *
     * @return User profile
     */
    public BaseProfile getBaseProfile() {
        return this.profile;
    }

    /**
     * Check if user is logged in.
     *
     * @return true if logged in, false otherwise
     */
    public boolean isLoggedIn() {
        return hasAccount() || isPhoneRegistered();
    }

    public boolean isPhoneRegistered() {
        return phoneProfile != null;
    }

    public final void restoreSession() {
        String accountName = PrefKeys.AccountPrefs.getAccountName();
        this.account = AccountHelper.findAccountByName(CustomApplication.getInstance(), accountName);
        if (hasAccount()) {
            this.profile = AccountHelper.getProfile(CustomApplication.getInstance(), this.account, getToken());
            // An account whose stored profile cannot be read is deleted, the session is cleared
            // and removeAllAccounts is called, leaving a signed-out state.
            if (this.profile == null) {
                removeAccount();
                clearSession();
                AccountHelper.removeAllAccounts(CustomApplication.getInstance());
            }
        } else {
            // The phone profile is loaded only on this branch, so it is never restored alongside
            // an account.
            AccountHelper.removeAllAccounts(CustomApplication.getInstance());
            this.phoneProfile = loadPhoneProfile();
        }
    }

    /**
     * Check if user is employee
     *
     * @return true if user is employee, false otherwise
     */
    public boolean isEmployee() {
        return hasAccount() && this.profile != null && this.profile.isEmployee();
    }

    /**
     * Check if user has account
     *
     * @return true if user has account, false otherwise
     */
    public boolean hasAccount() {
        return this.account != null;
    }


    /**
     * Check if the current account is personal type account
     *
     * @return true if current account is personal, otherwise return false.
     */
    public boolean isPersonal() {
        return TextUtils.equals(getToken(), AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType());
    }

    /**
     * Check if the current account is private type account
     *
     * @return true if current account is private, otherwise return false.
     */
    public boolean isPrivateEntity() {
        return TextUtils.equals(getToken(), AccountConsts.TokenType.GOV_PRI_ENTITIES_SERVICE.getType());
    }

    /**
     * Check if the current account is public type account
     *
     * @return true if current account is public, otherwise return false.
     */
    public boolean isPublicEntity() {
        return TextUtils.equals(getToken(), AccountConsts.TokenType.GOV_PUB_ENTITIES_SERVICE.getType());
    }

    /**
     * Logout account and delete it from system.
     */
    public synchronized void logout() {
        AppLogger.verbose("UserManager", " logout >>>>> ");
        // Captured first because removeAccount and onLogout wipe the fields these are read from.
        boolean isEmployee = isEmployee();
        String authCredential = getAuthCredential();
        String tokenType = getToken();
        removeAccount();
        onLogout(authCredential);
        // LOGOUT carries the former token type; EMPLOYEE_CHANGED follows only for a former
        // employee.
        EventBus.getInstance().post(new EventMessage(EventCode.LOGOUT, tokenType));
        if (isEmployee) {
            EventBus.getInstance().post(new EventMessage(EventCode.EMPLOYEE_CHANGED));
        }
    }

    public final void clearSession() {
        this.account = null;
        this.token = null;
        this.profile = null;
        this.phoneProfile = null;
    }

    /**
     * Unregister phone
     */
    public synchronized void unregisterPhone() {
        // Read before the phone profile is cleared, since for a phone session the credential comes
        // from it.
        String authCredential = getAuthCredential();
        PrefKeys.PhonePrefs.clear();
        this.phoneProfile = null;
        onLogout(authCredential);
        EventBus.getInstance().post(new EventMessage(EventCode.PHONE_UNREGISTER));
    }

    /**
     * Register phone
     *
     * @param msisdn            Phone number
     * @param deviceFingerprint Device fingerprint
     */
    public void registerPhone(String msisdn, String deviceFingerprint) {
        // The saved account name and in-memory session are cleared first so the phone replaces any
        // account session; the system account itself is not deleted here.
        PrefKeys.AccountPrefs.clear();
        clearSession();
        PhoneProfile phoneProfile = new PhoneProfile(msisdn, deviceFingerprint);
        savePhoneProfile(phoneProfile);
        this.phoneProfile = phoneProfile;
        refreshCaches();
        EventBus.getInstance().post(new EventMessage(EventCode.PHONE_REGISTER));
    }

    public final void removeAccount() {
        // Falls back to the saved account name when none is in memory, so the stored account is
        // still deleted after a cleared session.
        if (this.account != null) {
            AccountHelper.deleteAccount(CustomApplication.getInstance(), this.account);
        } else {
            String accountName = PrefKeys.AccountPrefs.getAccountName();
            Account deletedAccount = AccountHelper.findAccountByName(CustomApplication.getInstance(), accountName);
            if (deletedAccount != null) {
                AccountHelper.deleteAccount(CustomApplication.getInstance(), deletedAccount);
            }
        }
        PrefKeys.AccountPrefs.clear();
    }

    public final void savePhoneProfile(PhoneProfile phoneProfile) {
        String profileJson = new Gson().toJson(phoneProfile, PhoneProfile.class);
        PrefKeys.PhonePrefs.setProfileJson(profileJson);
    }

    public boolean updateProfile(BaseProfile profile2) {
        if (!hasAccount()) {
            return false;
        }
        // The account store is written before the in-memory copy; without an account neither
        // changes and false is returned.
        AccountHelper.storeProfile(CustomApplication.getInstance(), this.account, profile2, getToken());
        this.profile = profile2;
        return true;
    }

    public final void refreshCaches() {
        // Called only after the new session is set, because syncIdentity reads it; resetAndNotify
        // gets true here, where onLogout passes false.
        CacheManager.resetCache();
        WebViewAuthManager.getInstance().buildHeaders();
        MessageRepository.getInstance().resetAndNotify(true);
        ProfileRefresher.syncIdentity();
        DeviceManager.registerTokenListener();
    }

    /**
     * Called when user logout or the phone is unregistered
     *
     * @param authCredential Auth credential
     */
    public final void onLogout(String authCredential) {
        // Cleared first so every reset below runs against an empty session; the credential comes
        // in as a parameter because it can no longer be read afterwards.
        clearSession();
        clearWebData();
        CacheManager.resetCache();
        WebViewAuthManager.getInstance().buildHeaders();
        MessageRepository.getInstance().resetAndNotify(false);
        CardRepository.getInstance().cancelMainCard();
        CardRepository.getInstance().unbindAllCards();
        DeviceManager.unregister(authCredential);
    }
}
