/*
 * Registers this device with the message server under its push token, unregisters it, and mirrors
 * the stored topic flags onto push topic subscriptions. registerTokenListener fetches the token,
 * picks the EUID when an account exists or otherwise the phone profile's mobile number, and passes
 * them through register into doRegister, which picks the matching API call. A static registering
 * flag is set just before a registration request is subscribed and cleared when it answers or
 * fails, so calls arriving in between are dropped, not queued. unregister resets the push instance
 * ID first and then calls the server with or without authorization, only logging the outcome.
 */
package app.message.sync;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.account.session.UserManager;
import app.log.AppLogger;
import app.message.api.MessageApi;
import app.message.tracking.FirebaseManager;
import app.network.ApiClient;
import app.rx.RetryHandler;

import mo.gov.account.model.BaseProfile;
import mo.gov.iam.account.model.PhoneProfile;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.message.domain.Topic;

import retrofit2.Response;

/**
 * Registers and unregisters this device for push messages
 * and keeps the topic subscriptions in sync.
 */
public final class DeviceManager {

    /**
     * Shared by doRegister and its observer callbacks: true from just before a registration
     * request is subscribed until onNext or onError clears it. While true, every doRegister call
     * returns at once. It is public and can also be changed through setRegistering.
     */
    public static boolean registering = false;

    /**
     * Register device with the push token and an optional EUID or mobile number.
     */
    public static void register(String authorization, String euid, String mobile) {
        // Delegates without further checks; the empty-token and in-flight guards live in
        // doRegister.
        doRegister(authorization, euid, mobile);
    }

    /**
     * Updates the subscription status for all stored topics.
     */
    public static void syncTopics() {
        // Active topics with a display name are subscribed, all others unsubscribed
        for (Topic topic : GreenDaoManager.getInstance().getSession().getTopicDao().queryBuilder().list()) {
            // Both conditions are needed: an active topic whose display name is null or empty is
            // unsubscribed, the same as an inactive one.
            if (topic.isSubscriptionActive() && !TextUtils.isEmpty(topic.getDisplayName())) {
                FirebaseManager.subscribeTopic(topic.getCode());
            } else {
                FirebaseManager.unsubscribeTopic(topic.getCode());
            }
        }
    }

    /**
     * Returns the value just stored so callers can use the assignment inline.
     */
    public static boolean setRegistering(boolean status) {
        registering = status;
        return registering;
    }


    /**
     * Fetches the push token and registers the device
     * together with the current account's EUID or mobile number.
     */
    public static void registerTokenListener() {
        FirebaseManager.fetchPushToken(new FirebaseManager.TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                // An empty or null token ends here, so nothing is sent and the registering flag is
                // left unchanged.
                if (!TextUtils.isEmpty(token)) {
                    String euid = "";
                    String mobile = "";
                    // An account takes precedence: only its EUID is read and mobile stays empty
                    // even if a phone profile exists. If the profile is null both stay empty and
                    // doRegister falls back to the plain registration call.
                    if (UserManager.getInstance().hasAccount()) {
                        BaseProfile waterfall =  UserManager.getInstance().getBaseProfile();
                        if (waterfall != null) euid = waterfall.getEuid();
                    } else {
                        PhoneProfile phone = UserManager.getInstance().getPhoneProfile();
                        if (phone != null) mobile = phone.getMobile();
                    }
                    // The push token is passed as the authorization argument of register.
                    register(token, euid, mobile);
                }
            }
        });
    }

    /**
     * Unregister device, using the authorization when one is given.
     */
    public static void unregister(String authorization) {
        // Only whether an authorization was given is logged, never its value.
        AppLogger.verbose("DeviceManager", "unregister authorization \uff1a"
                + (TextUtils.isEmpty(authorization) ? "" : "***"));
        // The push instance ID is reset before the server call, so it happens whatever the server
        // later answers.
        FirebaseManager.resetInstanceId();
        MessageApi messageApi = ApiClient.getInstance().createDefaultService(MessageApi.class);
        Observable<Response<Void>> observable;
        if (TextUtils.isEmpty(authorization)) {
            observable = messageApi.unregisterDevice(CustomApplication.getAppDeviceId());
        } else {
            observable = messageApi.unregisterDeviceWithAuth(authorization, CustomApplication.getAppDeviceId());
        }
        // The outcome is only logged; no state is changed on success, failure or error.
        observable.subscribeOn(Schedulers.io())
            .retryWhen(new RetryHandler())
            .subscribe(new Observer<Response<Void>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }
                @Override
                public void onComplete() {
                }
                @Override
                public void onNext(Response<Void> response) {
                    if (response.isSuccessful()) {
                        AppLogger.verbose("DeviceManager","unregister successful");
                    } else {
                        AppLogger.verbose("DeviceManager","unregister fail\uff0c Error code: " + response.code());
                    }
                }
                @Override
                public void onError(Throwable e) {
                    AppLogger.error("DeviceManager", "unregister, Error: " , e );
                }
            });
    }

    public static void doRegister(String authorization, String euid, String mobile) {
        // No token means no request and the registering flag stays as it was.
        if (TextUtils.isEmpty(authorization)) return;
        // Drops this call while an earlier registration is still waiting for its response.
        if (registering) return;
        String deviceId = CustomApplication.getAppDeviceId();
        AppLogger.verbose("DeviceManager", "register token : " + authorization
                + ", deviceId: " + deviceId
                + ", euid : " + euid
                + ", mobile : " + mobile);
        MessageApi messageApi = ApiClient.getInstance().createDefaultService(MessageApi.class);
        Observable<Response<Void>> observable = null;
        // Priority is EUID, then mobile, then device only; for example an empty EUID with mobile
        // "123" goes to registerDeviceWithMobile.
        if (!TextUtils.isEmpty(euid)) {
            observable = messageApi.registerDeviceWithEuid(deviceId, authorization, euid);
        } else if (!TextUtils.isEmpty(mobile)) {
            observable = messageApi.registerDeviceWithMobile(deviceId, authorization, mobile);
        } else {
            observable = messageApi.registerDevice(deviceId, authorization);
        }
        if (null == observable) return;
        // Set before subscribing so a second call made while this request runs returns at the
        // in-flight guard.
        setRegistering(true);
        // retryWhen resubscribes with the RetryHandler policy built from these arguments; the
        // observer sees an error only once that policy passes it on.
        observable.subscribeOn(Schedulers.io())
                .retryWhen(new RetryHandler(3, 3000))
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onComplete() {
                    }
                    @Override
                    public void onNext(Response<Void> response) {
                        if (response.isSuccessful()) {
                            AppLogger.verbose("DeviceManager","register successful");
                        } else {
                            AppLogger.verbose("DeviceManager","register fail, Error code: " + response.code());
                        }
                        // Cleared for any HTTP status, so an unsuccessful response is logged but
                        // not resent from here.
                        setRegistering(false);
                    }
                    @Override
                    public void onError(Throwable e) {
                        AppLogger.error("DeviceManager", "register fail, Error: " , e);
                        // Clearing here as well keeps a failed request from blocking later
                        // registrations.
                        setRegistering(false);
                    }
                });
    }
}
