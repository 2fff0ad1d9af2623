/*
 * Keeps the signed-in account's stored profile current. refreshEntityProfile fetches a profile
 * from the endpoint matching the account's token type and passes it through updateProfile and
 * saveProfile into UserManager. Saving then calls syncIdentity, which, for a public-entity
 * account, asks the identity service whether the user is an employee and writes the answer back
 * through handleIdentitySync and applyEmployeeFlag. All session state lives in the UserManager
 * singleton; requests run on the io scheduler and every callback runs on the main thread.
 */
package app.account.session;

import android.accounts.Account;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import mo.gov.account.AccountConsts;
import mo.gov.account.model.BaseProfile;
import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.component.event.EventCode;

import account.auth.AccountHelper;
import app.account.api.IdentityApi;
import app.account.api.ProfileApi;
import app.event.data.EventMessage;
import app.log.AppLogger;
import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.rx.EventBus;

/**
 * Refreshes profile and employee data using API calls.
 */
public class ProfileRefresher {

    /**
     * Persist profile changes.
     */
    public static void updateProfile(BaseProfile profile) {
        saveProfile(profile);
    }

    /**
     * Apply and persist profile to storage.
     */
    public static void saveProfile(@NonNull BaseProfile profile) {
        // A null or empty euid drops the profile entirely: nothing is stored and no employee check
        // starts.
        if (TextUtils.isEmpty(profile.getEuid())) {
            return;
        }
        // Stores only while an account is held; the boolean result is ignored, and syncIdentity
        // below returns early by itself when there is no account.
        UserManager.getInstance().updateProfile(profile);
        // Each save starts a fresh employee check; its answer is written through
        // UserManager.updateProfile rather than saveProfile, so applying it does not start yet
        // another check.
        syncIdentity();
    }

    /**
     * Handle employee check result from identity sync.
     */
    public static void handleIdentitySync(Boolean isEmployee) {
        applyEmployeeFlag(isEmployee);
    }

    /**
     * Refresh the current account's profile data from API.
     */
    public static void refreshEntityProfile(@NonNull BaseActivity activity) {
        // Without a signed-in account nothing is requested.
        Account account = UserManager.getInstance().getAccount();
        if (account == null) {
            return;
        }

        // The token from UserManager is the account's token type; it selects the cached auth
        // token, the service URL and the endpoint.
        String tokenType = UserManager.getInstance().getToken();
        String cachedToken = AccountHelper.getCachedAuthToken(activity, account, tokenType);
        // No cached auth token for this account and type means no request.
        if (TextUtils.isEmpty(cachedToken)) {
            return;
        }

        String targetUrl = AccountConsts.getServiceUrl(tokenType);
        ProfileApi profileApi = ApiClient.getInstance().createServiceForUrl(targetUrl, ProfileApi.class);

        // Public-entity and private-entity types each have their own endpoint; every other type,
        // including personal, falls to getPersonalProfile in the last branch.
        if (TextUtils.equals(tokenType, AccountConsts.TokenType.GOV_PUB_ENTITIES_SERVICE.getType())) {
            // Binding to DESTROY ends the subscription when the activity is destroyed, so a late
            // response is not saved; in all three branches an error is only logged and the stored
            // profile is left as it was.
            profileApi.getPublicEntityProfile()
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseCallback<BaseProfile>() {
                        @Override
                        public void onResponse(BaseProfile response) {
                            AppLogger.info("GovAccountManager", "refreshPublicEntity >> userProfile");
                            updateProfile(response);
                        }

                        @Override
                        public void onError(int errorCode, ExceptionHandle.ApiException apiException) {
                            AppLogger.debug("GovAccountManager", "refreshPublicEntity >> error, " + errorCode);
                        }
                    });
        } else if (TextUtils.equals(tokenType, AccountConsts.TokenType.GOV_PRI_ENTITIES_SERVICE.getType())) {
            profileApi.getPrivateEntityProfile()
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseCallback<BaseProfile>() {
                        @Override
                        public void onResponse(BaseProfile response) {
                            AppLogger.info("GovAccountManager", "refreshPrivateEntity >> userProfile");
                            updateProfile(response);
                        }

                        @Override
                        public void onError(int errorCode, ExceptionHandle.ApiException apiException) {
                            AppLogger.debug("GovAccountManager", "refreshPrivateEntity >> error, " + errorCode);
                        }
                    });
        } else {
            profileApi.getPersonalProfile()
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseCallback<BaseProfile>() {
                        @Override
                        public void onResponse(BaseProfile response) {
                            AppLogger.info("GovAccountManager", "refreshPersonal >> userProfile");
                            updateProfile(response);
                        }

                        @Override
                        public void onError(int errorCode, ExceptionHandle.ApiException apiException) {
                            AppLogger.debug("GovAccountManager", "refreshPersonal >> error, " + errorCode);
                        }
                    });
        }
    }

    /**
     * Both results are applied, so a false result clears an existing employee flag. A null
     * argument throws when unboxed, but only after a null profile has already returned.
     */
    public static void applyEmployeeFlag(Boolean isEmployee) {
        BaseProfile profile = UserManager.getInstance().getBaseProfile();
        if (profile == null) {
            return;
        }
        profile.setEmployee(isEmployee);
        // setEmployee has already changed the in-memory object; this also writes it to the account
        // store, which UserManager skips, returning false, when no account is held.
        UserManager.getInstance().updateProfile(profile);
        // Posted after every applied answer, even if the flag did not change.
        EventBus.getInstance().post(new EventMessage(EventCode.EMPLOYEE_CHANGED));
    }

    /**
     * Runs only for a signed-in public-entity account; any other state makes no request and leaves
     * the employee flag untouched.
     */
    public static void syncIdentity() {
        if (!UserManager.getInstance().hasAccount() || !UserManager.getInstance().isPublicEntity()) {
            return;
        }

        // Uses the default gateway rather than the type-specific URL and is bound to no activity
        // lifecycle, so the answer is applied whenever it arrives.
        ApiClient.getInstance()
                .createDefaultService(IdentityApi.class)
                .checkEmployee()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException apiException) {
                        // A failed check is only logged; the flag keeps its previous value.
                        AppLogger.error("EmployeeManager", "syncIdentity", apiException);
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        handleIdentitySync(response);
                    }
                });
    }
}
