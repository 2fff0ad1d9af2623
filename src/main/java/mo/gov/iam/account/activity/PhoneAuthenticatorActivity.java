/*
 * Verifies a phone number with a one-time code and returns the phone and a server-issued token to
 * the launching activity. sendVerificationCode validates the number. It then either requests a
 * fresh code, storing the phone and the returned verify token, or asks for a resend using the
 * stored token. On success it starts a countdown that locks the get-code button and the phone
 * field. submitCode checks that a phone and a token are held and that the code has six characters,
 * and then authenticateWithPhone sends them. A true body together with a non-empty Authorization
 * header finishes the activity with RESULT_OK. Clicks on both buttons are throttled to one per two
 * seconds.
 */
package mo.gov.iam.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.jakewharton.rxbinding3.view.RxView;

import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.friend.R;

import app.log.AppLogger;
import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.util.ValidationUtils;
import common.modules.app.account.api.AuthApi;
import app.util.ToastUtil;

import retrofit2.Response;

public class PhoneAuthenticatorActivity extends CustomActivity {

    /**
     * This value is static and mutable, so it is shared by every instance. It sets both the number
     * of timer ticks and the starting number shown on the button.
     */
    public static int countdownSeconds = 30;

    @BindView(R.id.edit_phone)
    public EditText phoneEditText;

    @BindView(R.id.edit_code)
    public EditText codeEditText;

    @BindView(R.id.btn_getcode)
    public FancyButton getCodeButton;

    @BindView(R.id.btn_submit)
    public FancyButton submitButton;

    /**
     * Both values stay empty until a code request succeeds. Together they decide between a new
     * request and a resend, and submitCode refuses to proceed if either is empty.
     */
    public String verifyToken = "";
    public String verifiedPhone = "";

    private static int getCountdownSeconds() {
        return countdownSeconds;
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // throttleFirst lets the first click in each two-second window through and drops the rest,
        // so a double tap sends only one request.
        addDisposable(RxView.clicks(getCodeButton)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        sendVerificationCode();
                    }
                }));

        addDisposable(RxView.clicks(submitButton)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        submitCode();
                    }
                }));
    }

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.activity_auth_phone, context.getString(R.string.account_phone_auth));
    }

    public final void startCountdown() {
        Observable<Long> rxJavaTimer;
        // interval emits 0, 1, 2 and so on once a second on the io scheduler. take stops it after
        // countdownSeconds ticks.
        rxJavaTimer = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                .take(countdownSeconds)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long increaseSecond) throws Exception {
                        // The tick count becomes seconds remaining. With 30, tick 0 gives 29 and
                        // the last tick, 29, gives 0, which re-enables the controls.
                        return getCountdownSeconds() - (increaseSecond + 1);
                    }
                });

        // The timer stops when the activity is destroyed. Results move to the main thread, because
        // the subscriber changes views.
        rxJavaTimer.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long remainSecond) throws Exception {
                        if (remainSecond == 0) {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText(context.getString(R.string.account_auth_getcode));
                            phoneEditText.setEnabled(true);
                        } else {
                            // The controls are disabled on the first non-zero tick; later ticks
                            // only update the text.
                            if (getCodeButton.isEnabled()) {
                                getCodeButton.setEnabled(false);
                                phoneEditText.setEnabled(false);
                            }
                            getCodeButton.setText(String.format(context.getString(R.string.account_auth_getcode_remain), remainSecond.toString()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLogger.error(tag, "doCountdown", throwable);
                    }
                });
    }

    /**
     * Every occurrence of "Bearer " and "Mobile " is removed, wherever it appears in the string,
     * not just at the start. For example, "Bearer abc" becomes "abc". A null or empty input
     * returns "".
     */
    public static String stripTokenPrefix(final String token) {
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        String value = token.replace("Bearer ", "");
        value = value.replace("Mobile ", "");
        return value;
    }

    public final void sendVerificationCode() {
        final String phoneNumber = phoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(this, getString(R.string.account_auth_phone_required));
            phoneEditText.requestFocus();
            return;
        }
        // Both validation failures show a message, return focus to the phone field and send
        // nothing.
        if (!ValidationUtils.isValidMemberNumber(phoneNumber)) {
            ToastUtil.show(this, getString(R.string.account_auth_phone_error));
            phoneEditText.requestFocus();
            return;
        }

        /*Send to api*/
        AuthApi authApi = ApiClient.getInstance().createDefaultService(AuthApi.class);
        // A new code is requested unless the same phone already holds a token, which is then reused
        if (!TextUtils.equals(phoneNumber, verifiedPhone) || TextUtils.isEmpty(verifyToken)) {
            // This branch runs when the number differs from the stored one or no token is held. On
            // success it replaces both stored values.
            authApi.requestCode(phoneNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new ResponseCallback<String>() {

                        @Override
                        public void onResponse(String response) {
                            // The countdown, the stored phone and the stored token are all set
                            // only after the server responds successfully.
                            startCountdown();
                            setPhone(phoneNumber);
                            setToken(response);
                            ToastUtil.show(PhoneAuthenticatorActivity.this.getString(R.string.account_auth_getcode_success));
                        }

                        @Override
                        public void onError(int code, ExceptionHandle.ApiException error) {
                            // The server's message is shown when it is present; otherwise a
                            // generic failure text is shown.
                            String msg = TextUtils.isEmpty(error.message) ? getString(R.string.account_auth_getcode_fail) :
                                    error.message;
                            ToastUtil.show(msg);
                        }

                        @Override
                        public void onStart() {
                            showProgress("");
                        }

                        @Override
                        public void onFinish() {
                            dismissProgress();
                        }
                    });
        } else {
            // A resend reuses the stored token and leaves the stored phone unchanged.
            authApi.resendCode(verifyToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new ResponseCallback<Boolean>() {

                        @Override
                        public void onResponse(Boolean response) {
                            if (response) {
                                startCountdown();
                                ToastUtil.show(PhoneAuthenticatorActivity.this.getString(R.string.account_auth_getcode_success));
                            } else {
                                ToastUtil.show(PhoneAuthenticatorActivity.this.getString(R.string.account_auth_getcode_fail));
                                // Clearing the token makes the next get-code click request a fresh
                                // code instead of another resend.
                                setToken("");
                            }
                        }

                        @Override
                        public void onError(int code, ExceptionHandle.ApiException error) {
                            String msg = TextUtils.isEmpty(error.message) ? getString(R.string.account_auth_getcode_fail) :
                                    error.message;
                            ToastUtil.show(msg);
                        }

                        @Override
                        public void onStart() {
                            showProgress("");
                        }

                        @Override
                        public void onFinish() {
                            dismissProgress();
                        }
                    });
        }
    }

    private void setToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    private void setPhone(String verifiedPhone) {
        this.verifiedPhone = verifiedPhone;
    }

    public final void submitCode() {
        String code = codeEditText.getText().toString().trim();
        // If either the phone or the token is missing, the session counts as invalid. The code
        // field and the token are cleared, so a new code must be requested.
        if (TextUtils.isEmpty(verifiedPhone) || TextUtils.isEmpty(verifyToken)) {
            ToastUtil.show(getString(R.string.account_auth_invalid));
            codeEditText.setText("");
            verifyToken = "";
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(getString(R.string.account_auth_code_required));
            codeEditText.requestFocus();
            return;
        }
        // Only the length is checked; the code's characters are sent as typed.
        if (code.length() != 6) {
            ToastUtil.show(this, getString(R.string.account_auth_code_error));
            codeEditText.requestFocus();
            return;
        }
        // The stored verifiedPhone is sent, not the phone field's current text. That field becomes
        // editable again once the countdown ends.
        authenticateWithPhone(verifyToken, code, verifiedPhone);
    }


    /**
     * The caller must read the mobile number and the token under exactly these two extra keys.
     */
    public final void setVerificationResult(String mobile, String accessToken) {
        Intent intent = new Intent();
        intent.putExtra("extra_varify_mobile", mobile);
        intent.putExtra("extra_varify_token", accessToken);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static void startPhoneAuthenticator(Activity activity, final int requestCode) {
        Intent intent = new Intent(activity, PhoneAuthenticatorActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void finishWithVerification(String accountName, String accessToken) {
        setVerificationResult(accountName, accessToken);
    }

    public final void authenticateWithPhone(final String verifyToken, final String code, final String accountName) {
        ApiClient apiClient = ApiClient.getInstance();
        AuthApi authApi = apiClient.createDefaultService(AuthApi.class);
        authApi.verifyCode(verifyToken, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ResponseCallback<Response<Boolean>>() {
                    @Override
                    public void onResponse(Response<Boolean> response) {
                        String authToken = null;
                        // A null body is treated the same as false.
                        Boolean success = response.body();
                        if (success != null && success) {
                            // The header is read only when the body is true. A missing header
                            // comes back as "" from stripTokenPrefix, which counts as failure
                            // below.
                            authToken = stripTokenPrefix(response.headers().get("Authorization"));
                        }
                        if (!TextUtils.isEmpty(authToken)) {
                            ToastUtil.show(PhoneAuthenticatorActivity.this.getString(R.string.account_phone_auth_success));
                            finishWithVerification(accountName, authToken);
                        } else {
                            ToastUtil.show(PhoneAuthenticatorActivity.this.getString(R.string.account_phone_auth_fail));
                            // On failure only the code field is cleared. The stored token is kept,
                            // so the user can try another code without requesting a new one.
                            codeEditText.setText("");
                        }
                    }

                    @Override
                    public void onError(int code, ExceptionHandle.ApiException error) {
                        String msg = TextUtils.isEmpty(error.message) ? getString(R.string.account_phone_auth_fail) : error.message;
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onStart() {
                        showProgress("");
                    }

                    @Override
                    public void onFinish() {
                        dismissProgress();
                    }
                });

    }
}
