/*
 * Runs one payment at a time, whether a web page starts it through the JavaScript bridge or native
 * code starts it. It fetches the order from the server and branches on its status. From there it
 * lets the user pick a channel, requests the pay info and hands it to either an in-app web view or
 * the pay SDK. Results come back through MPayInterfaces or dialog clicks and end in notifySuccess
 * or notifyFailure, which answer the pending JavaScript callback. The single shared instance holds
 * the weak activity reference, the callback id and the bridge params, so each new bridge call
 * replaces the previous ones. Orders are cached as AppPayment rows keyed by payment id, and the id
 * in progress is kept in preferences so the SDK result can find its amount.
 */
package app.payment.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelsaro.pay.sdk.MPaySdk;
import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.interfaces.MPaySdkInterfaces;
import com.lannoro.webview.Callback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;

import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.webview.JavaScriptError;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.AppPaymentDao;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.payment.activity.IamPayResultActivity;
import mo.gov.iam.payment.domain.AppPayment;
import mo.gov.iam.payment.model.Order;
import mo.gov.iam.payment.model.PayChannel;
import mo.gov.iam.payment.model.PayStatus;

import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.web.voice.CallbackHub;
import app.json.JsParams;
import app.log.AppLogger;
import app.payment.api.PaymentApi;
import app.payment.ui.PaymentChannelDialog;
import app.prefs.PrefKeys;
import app.dialog.DialogUtils;

import retrofit2.Response;

public final class PaymentManager implements MPaySdkInterfaces {


    /**
     * Weak so this process-wide object does not keep a finished activity alive; most steps re-read
     * it and stop when it is gone. It is read without a null check on the reference itself, so
     * setActivity (called by startOrderPay) must run first.
     */
    public WeakReference<BaseActivity> activityRef;
    public static Object lock = new Object();
    public static PaymentManager instance;

    /**
     * Set by startPayFromBridge and used by notifySuccess and notifyFailure to look up the
     * JavaScript callback to answer.
     */
    public String callbackId;
    /**
     * Bridge params from the page; clearJsCallback reads their "startPay" entry as the name of a
     * global JavaScript function and sets this field to null when that entry is empty.
     */
    public JsParams jsBridge;

    /**
     * Set while the channel dialog is showing and set back to null in both listener paths.
     */
    public PaymentChannelDialog channelDialog;

    /**
     * Lazy creation with a second null test inside the lock, so two threads that both pass the
     * first test still build only one instance.
     */
    public static PaymentManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PaymentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Act as initialization.
     */
    public void initSdk() {
        MPaySdk.setEnvironmentType(0);
    }

    public final void setActivity(BaseActivity activity) {
        // Keeps the current reference when it already holds an object with the same hash code as
        // the argument. The activity must be non-null, since its hashCode is read.
        if (activityRef != null
                && activityRef.get() != null
                && activityRef.get().hashCode() == activity.hashCode()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Receives the MPay result and forwards it to the result page or to js.
     *
     * @param tData result status, such as 9000 of success, and result info
     */
    @Override
    public void MPayInterfaces(PayResult tData) {
        AppLogger.verbose("PaymentManager", "payResult: " + tData.toString());
        // If the activity has been collected, the result is dropped and no callback is answered.
        if (activityRef.get() == null) {
            return;
        }

        AppPayment payment = null;
        // This is the id launchPay stored just before opening the SDK. When its cached row exists,
        // the result page is shown with that row's amount; otherwise the result goes straight to
        // JavaScript.
        String paymentId = PrefKeys.paymentId.getValue();
        if (!TextUtils.isEmpty(paymentId)) {
            payment = loadPayment(paymentId);
        }

        // Only status "9000" counts as success; any other status, including null (TextUtils.equals
        // is null-safe), takes the failure branch.
        if (TextUtils.equals("9000", tData.getResultStatus())) {
            if (payment != null) {
                IamPayResultActivity.start(activityRef.get(), payment.getAmount(), true, tData.getResultStatus(), tData.getResult());
            } else {
                notifySuccess(tData.getResultStatus(), tData.getResult());
            }
        } else {
            if (payment != null) {
                IamPayResultActivity.start(activityRef.get(), payment.getAmount(), false, tData.getResultStatus(), tData.getResult());
            } else {
                notifyFailure(tData.getResultStatus(), tData.getResult());
            }
        }
    }

    /**
     * Results from these two channels are ignored; only MPayInterfaces reacts.
     */
    @Override
    public void AliPayInterfaces(PayResult tData) {

    }

    @Override
    public void WeChatPayInterfaces(PayResult tData) {

    }

    public void notifySuccess(String code, String json) {
        // Deletes the page's global startPay function without calling it, before the callback is
        // answered.
        clearJsCallback(false, null);

        Callback callback = CallbackHub.instance.takeCallback(callbackId);
        if (callback == null) {
            return;
        }
        // Gson quotes and escapes each value, and null becomes null. So code "9000" with message
        // "ok" gives {code: "9000", message: "ok"}: a JavaScript object literal with unquoted keys
        // rather than strict JSON.
        String response = String.format("{code: %s, message: %s}", new Gson().toJson(code), new Gson().toJson(json));
        callback.success(TextUtils.isEmpty(response) ? "{}" : response);
    }

    public void notifyFailure(String code, String json) {
        clearJsCallback(false, null);

        // Same lookup and formatting as notifySuccess, but the callback's fail path is used.
        Callback callback = CallbackHub.instance.takeCallback(callbackId);
        if (callback == null) {
            return;
        }
        String response = String.format("{code: %s, message: %s}", new Gson().toJson(code), new Gson().toJson(json));
        callback.fail(TextUtils.isEmpty(response) ? "{}" : response);
    }

    public final void dispatchOrderStatus(Order order) {
        if (activityRef.get() == null) {
            return;
        }

        PayStatus status;
        // valueOf throws IllegalArgumentException for unknown text and NullPointerException for a
        // null status; both lead to the error dialog showing the raw status.
        try {
            status = PayStatus.valueOf(order.getStatus());
        } catch (IllegalArgumentException | NullPointerException e) {
            status = null;
        }
        if (status == null) {
            String warnMsg = activityRef.get().getString(R.string.pay_err_status_invalid, order.getStatus());
            showErrorDialog(activityRef.get(), warnMsg);
            return;
        }

        // INIT, FAILED and CANCELLED start a fresh channel choice, STARTED resumes the earlier
        // attempt, and NOTIFIED and SUCCESS only show the success message.
        switch (status) {
            case INIT:
            case FAILED:
            case CANCELLED:
                savePaymentAndLaunch(order);
                break;
            case STARTED:
                startPaymentFlow(order);
                break;
            case NOTIFIED:
            case SUCCESS:
                showMessageDialog(activityRef.get(), activityRef.get().getString(R.string.pay_msg_success));
                break;
        }
    }

    public final void savePaymentAndLaunch(Order order) {
        // The order is cached first, so the row exists when updatePayment later stores the chosen
        // channel.
        savePayment(order);
        showChannelSelector(order.getId(), order.getSupportedChannels());
    }

    public final void startPaymentFlow(Order order) {
        // Saving refreshes the amount and order JSON but keeps any channel and pay info stored by
        // an earlier attempt.
        final AppPayment payment = savePayment(order);
        if (activityRef.get() == null) {
            return;
        }

        // Without a stored channel or pay info there is nothing to resume. Confirming then cancels
        // the payment and refetches the order, and the new status decides the flow again.
        // Otherwise confirming relaunches with the saved values.
        if (TextUtils.isEmpty(payment.getPayChannel()) || TextUtils.isEmpty(payment.getPayInfo())) {
            DialogUtils.showConfirmDialog(activityRef.get(), activityRef.get().getString(R.string.pay_msg_started), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fetchOrder(order);
                }
            });
            return;
        }

        DialogUtils.showConfirmDialog(activityRef.get(), activityRef.get().getString(R.string.pay_msg_started), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchPay(payment.getPayId(), payment.getPayChannel(), payment.getPayInfo());
            }
        });
    }

    public final void fetchOrder(Order order) {
        if (activityRef.get() == null) {
            return;
        }

        PaymentApi paymentApi = ApiClient.getInstance().createDefaultService(PaymentApi.class);
        // concat subscribes to getOrder only after cancelPayment completes, so the refetch runs
        // after the cancel. The cancel response is turned into an empty Order whose id is empty;
        // onResponse skips it, and only the real order is dispatched. A failed cancel ends the
        // stream in onError without fetching.
        Observable.concat(
                paymentApi.cancelPayment(order.getId()).subscribeOn(Schedulers.io())
                        .flatMap(new Function<Response<Void>, ObservableSource<Order>>() {
                            @Override
                            public ObservableSource<Order> apply(Response<Void> response) throws Exception {
                                return Observable.just(new Order());
                            }
                        }),
                paymentApi.getOrder(order.getId()).subscribeOn(Schedulers.io())
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Order>() {
                    @Override
                    public void onResponse(Order order) {
                        // An empty id marks the placeholder emitted for the cancel step.
                        if (!TextUtils.isEmpty(order.getId())) {
                            if (activityRef.get() != null) {
                                activityRef.get().hideLoading();
                            }
                            dispatchOrderStatus(order);
                        }
                    }

                    @Override
                    public void onError(int code, ExceptionHandle.ApiException e) {
                        if (activityRef.get() != null) {
                            activityRef.get().hideLoading();
                        }
                        showQueryError(code, e);
                    }

                    @Override
                    public void onStart() {
                        if (activityRef.get() != null) {
                            activityRef.get().showLoading("");
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (activityRef.get() != null) {
                            activityRef.get().hideLoading();
                        }
                    }
                });
    }

    public final AppPayment savePayment(Order order) {
        AppPaymentDao paymentDao = GreenDaoManager.getInstance().getSession().getAppPaymentDao();

        // unique() gives null when no row has this id, in which case a new row keyed by the order
        // id is built.
        AppPayment payment = paymentDao.queryBuilder()
                .where(AppPaymentDao.Properties.PayId.eq(order.getId()))
                .unique();
        if (payment == null) {
            payment = new AppPayment();
            payment.setPayId(order.getId());
        }
        // A null amount is stored as an empty string.
        payment.setAmount(order.getAmount() != null ? order.getAmount().toString() : "");
        payment.setOrderInfo((new Gson()).toJson(order));
        // Writes the row whether it was found or newly built.
        paymentDao.insertOrReplaceInTx(payment);
        return payment;
    }

    /**
     * Starts the payment for the paymentId given by js.
     *
     * @param callbackId id of the js callback to answer
     * @param jsParams   params from js, must carry paymentId
     */
    public void startPayFromBridge(@NonNull BaseActivity activity, String callbackId, @NonNull JsParams jsParams) {
        // Both are stored before validation, so even the missing-id failure below answers this
        // callback id.
        this.callbackId = callbackId;
        this.jsBridge = jsParams;

        String paymentId = jsParams.getString("paymentId");
        if (TextUtils.isEmpty(paymentId)) {
            notifyFailure(JavaScriptError.INVALID_PARAMETER.name(), "Call failed：The parameter of paymentId is required. ");
            return;
        }
        startOrderPay(activity, paymentId);
    }

    public void startOrderPay(@NonNull BaseActivity activity, @NonNull String paymentId) {
        // Public entry for native callers too; it registers the activity before anything reads
        // activityRef.
        setActivity(activity);

        if (activityRef.get() != null) {
            // The loading indicator is shown here rather than in onStart; both result paths hide
            // it.
            activityRef.get().showLoading("");
        }

        PaymentApi paymentApi = ApiClient.getInstance().createDefaultService(PaymentApi.class);
        paymentApi.getOrder(paymentId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Order>() {

                    @Override
                    public void onResponse(Order response) {
                        if (activityRef.get() != null) {
                            activityRef.get().hideLoading();
                        }
                        dispatchOrderStatus(response);
                    }

                    @Override
                    public void onError(int code, ExceptionHandle.ApiException e) {
                        if (activityRef.get() != null) {
                            activityRef.get().hideLoading();
                        }
                        showQueryError(code, e);
                    }
                });
    }

    public final AppPayment loadPayment(String paymentId) {
        AppPaymentDao paymentDao = GreenDaoManager.getInstance().getSession().getAppPaymentDao();
        return paymentDao.queryBuilder()
                .where(AppPaymentDao.Properties.PayId.eq(paymentId))
                .unique();
    }

    /**
     * Choosing no channel and cancelling both report code "-1" with the cancel message.
     */
    public final void showChannelSelector(String paymentId, List<String> channels) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        View rootView = activity.getWindow().getDecorView();
        channelDialog = new PaymentChannelDialog(activity);
        channelDialog.setListener(new PaymentChannelDialog.PaymentCallback() {
            @Override
            public void onChannelSelected(String paymentId, PayChannel channel) {
                // Cleared before continuing, so each call to showChannelSelector builds a fresh
                // dialog.
                channelDialog = null;
                if (channel != null) {
                    requestPayInfo(paymentId, channel);
                } else {
                    notifyFailure("-1", CustomApplication.getInstance().getString(R.string.pay_msg_cancel));
                }
            }

            @Override
            public void onCancel() {
                channelDialog = null;
                notifyFailure("-1", CustomApplication.getInstance().getString(R.string.pay_msg_cancel));
            }
        });
        channelDialog.show(rootView, paymentId, channels);
    }

    /**
     * Start the payment request for server.
     */
    public final void requestPayInfo(String paymentId, PayChannel channel) {
        if (activityRef.get() == null) {
            return;
        }

        activityRef.get().showLoading("");

        PaymentApi paymentApi = ApiClient.getInstance().createDefaultService(PaymentApi.class);
        // The channel's toString() is sent to the server, and the response body is the pay info
        // string passed on to updatePayment.
        paymentApi.startPayment(paymentId, channel.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<String>() {
                    @Override
                    public void onError(int code, ExceptionHandle.ApiException e) {
                        if (activityRef.get() != null) {
                            activityRef.get().hideLoading();
                        }
                        showStartError(code, e);
                    }

                    @Override
                    public void onResponse(String payInfo) {
                        if (activityRef.get() != null) {
                            activityRef.get().hideLoading();
                        }
                        updatePayment(paymentId, channel, payInfo);
                    }
                });
    }

    /**
     * Saves the chosen channel and pay info, then launches the payment.
     */
    public final void updatePayment(String paymentId, PayChannel channel, String payInfo) {
        // If no row was saved for this id, nothing is stored, but the payment is still launched
        // with the given values.
        AppPaymentDao paymentDao = GreenDaoManager.getInstance().getSession().getAppPaymentDao();

        AppPayment payment = paymentDao.queryBuilder()
                .where(AppPaymentDao.Properties.PayId.eq(paymentId))
                .unique();
        if (payment != null) {
            payment.setPayChannel(channel.toString());
            payment.setPayInfo(payInfo);
            paymentDao.updateInTx(payment);
        }

        launchPay(paymentId, channel.toString(), payInfo);
    }

    public final void launchPay(String paymentId, String channel, String payInfo) {
        if (activityRef.get() == null) {
            return;
        }
        // Before the hand-off, the page's startPay function is called with the chosen channel and
        // then deleted. The page learns the channel now, while the final result arrives later.
        clearJsCallback(true, channel);

        // Pay info that is a URL opens in WebViewActivity for a result. The id is written to
        // preferences before either hand-off so the result handlers can load the cached row.
        // payInfo must be non-null here.
        if (payInfo.startsWith("http") || payInfo.startsWith("https")) {
            PrefKeys.paymentId.setValue(paymentId);
            WebViewActivity.launchForResult((Activity) activityRef.get(), Uri.parse(payInfo), true, 10011);
            return;
        }

        // Non-URL pay info is accepted only for the MPAY channel, and this object receives the SDK
        // result. Any other channel or empty info shows the error dialog, which reports "-1" to
        // JavaScript when clicked.
        if (!TextUtils.isEmpty(payInfo) && TextUtils.equals(channel, PayChannel.MPAY.toString())) {
            PrefKeys.paymentId.setValue(paymentId);
            MPaySdk.mPayNew(activityRef.get(), payInfo, this);
            return;
        }

        // error for the param of payInfo is invalid.
        showErrorDialog(activityRef.get(), activityRef.get().getString(R.string.pay_err_payinfo));
    }

    public final void clearJsCallback(boolean success, String channel) {
        if (jsBridge == null) {
            return;
        }
        String jsFuncName = jsBridge.getString("startPay");
        if (TextUtils.isEmpty(jsFuncName)) {
            jsBridge = null;
            return;
        }

        // The script runs only when the current activity is a WebViewActivity; otherwise nothing
        // runs and jsBridge is left set.
        if (activityRef.get() != null && activityRef.get() instanceof WebViewActivity) {
            WebViewActivity webViewActivity = (WebViewActivity) activityRef.get();
            StringBuffer script = new StringBuffer();
            if (success) {
                // With channel "MPAY" and function name "onPay", the script becomes
                // onPay({payChannel: "MPAY"});delete window.onPay; and on failure only the delete
                // part is run.
                String result = String.format("{payChannel: \"%s\"}", channel);
                script.append(String.format("%s(%s);", jsFuncName, result));
            }
            script.append(String.format("delete window.%s;", jsFuncName));
            webViewActivity.runScript(script.toString());
        }
    }

    /**
     * Shows the message and reports success to js once it is dismissed.
     */
    public final void showMessageDialog(@NonNull Activity activity, @NonNull String msg) {
        // Code "1" goes through the success path, unlike showErrorDialog's "-1".
        showRetryDialog(activity, "1", msg);
    }

    public final void showErrorDialog(@NonNull Activity activity, @NonNull String msg) {
        String code = "-1";
        showCancelDialog(activity, code, msg);
    }

    /**
     * A 404 shows the invalid-order text, and API error codes above 1000 use the server's message.
     * Anything else, or an empty message, falls back to the start-error text with the HTTP code.
     * For example, 500 with error code 0 formats pay_err_start with "500". e must be non-null
     * unless the code is 404.
     */
    public final void showStartError(int httpCode, ExceptionHandle.ApiException e) {
        if (activityRef.get() == null) {
            return;
        }
        String errMsg = null;

        if (httpCode == 404) {
            errMsg = activityRef.get().getString(R.string.pay_err_order_invalid);
        } else if (e.code > 1000) {
            errMsg = e.message;
        }

        if (TextUtils.isEmpty(errMsg)) {
            errMsg = activityRef.get().getString(R.string.pay_err_start, "" + httpCode);
        }
        showCancelDialog(activityRef.get(), "" + httpCode, errMsg);
    }

    /**
     * Same choice as showStartError, but the fallback is the query-error text.
     */
    public final void showQueryError(int httpCode, ExceptionHandle.ApiException e) {
        if (activityRef.get() == null) {
            return;
        }
        String errMsg = null;

        if (httpCode == 404) {
            errMsg = activityRef.get().getString(R.string.pay_err_order_invalid);
        } else if (e.code > 1000) {
            errMsg = e.message;
        }

        if (TextUtils.isEmpty(errMsg)) {
            errMsg = activityRef.get().getString(R.string.pay_err_query, "" + httpCode);
        }
        showCancelDialog(activityRef.get(), "" + httpCode, errMsg);
    }

    /**
     * The failure is reported with the dialog's code and message only when the dialog's click
     * listener fires.
     */
    public final void showCancelDialog(@NonNull Activity activity, @NonNull String code, @NonNull String msg) {
        DialogUtils.showMessage(activity, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyFailure(code, msg);
            }
        });
    }

    /**
     * Same as showCancelDialog, but the click answers the callback through notifySuccess.
     */
    public final void showRetryDialog(@NonNull Activity activity, @NonNull String code, @NonNull String msg) {
        DialogUtils.showMessage(activity, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifySuccess(code, msg);
            }
        });
    }
}
