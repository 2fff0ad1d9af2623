/*
 * Lets the user pick a payment channel, CEP or MPAY, for one payment id and returns the server's
 * payment info to the caller. loadData reads the id and the allowed channel names from the Intent,
 * shows only the matching buttons, and closes the screen when none match. bindViews turns the
 * close and channel buttons into throttled click streams. A channel click runs requestPay, which
 * asks the server to start the payment; saveAndReturn then stores the channel and response in the
 * local AppPayment row for that payId and returns both values with RESULT_OK. Errors show a dialog
 * that closes the screen without setting a result.
 */
package mo.gov.iam.payment.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.jakewharton.rxbinding3.view.RxView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.AppPaymentDao;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.payment.domain.AppPayment;
import mo.gov.iam.payment.model.PayChannel;

import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.payment.api.PaymentApi;
import app.dialog.DialogUtils;
import app.util.ToastUtil;

public class SelectChannelActivity extends BaseActivity {
    /**
     * The first two keys are read from the launching Intent and the last two are written into the
     * result Intent, so callers must use the same strings.
     */
    private static final String EXTRA_PAY_ID = "extra_payment_id";
    private static final String EXTRA_SUPPORTED_CHANNELS = "extra_payment_supportedChannels";
    private static final String RESULT_PAY_CHANNEL = "extra_result_pay_channel";
    private static final String RESULT_PAY_INFO = "extra_result_pay_info";

    @BindView(R.id.btn_close)
    public View closeButton;

    @BindView(R.id.btn_cep)
    public FancyButton cepButton;

    @BindView(R.id.btn_mpay)
    public FancyButton mpayButton;

    /**
     * Set in loadData and read later by requestPay and saveAndReturn, so it must be filled before
     * any channel button is clicked.
     */
    public String paymentId;

    @Override
    public void loadData() {
        Intent intent = getIntent();
        paymentId = intent.getStringExtra(EXTRA_PAY_ID);
        ArrayList<String> supportedChannels = intent.getStringArrayListExtra(EXTRA_SUPPORTED_CHANNELS);

        // With no payment id there is nothing to pay, so the screen closes before any channel
        // button is shown.
        if (TextUtils.isEmpty(paymentId)) {
            finish();
            return;
        }

        boolean isCepSupported = false;
        boolean isMpaySupported = false;

        //显示可用渠道
        if (supportedChannels != null && !supportedChannels.isEmpty()) {
            if (supportedChannels.contains(PayChannel.CEP.toString())) {
                cepButton.setVisibility(View.VISIBLE);
                isCepSupported = true;
            }
            if (supportedChannels.contains(PayChannel.MPAY.toString())) {
                mpayButton.setVisibility(View.VISIBLE);
                isMpaySupported = true;
            }
        }

        //无可用渠道，跳回
        if (!isCepSupported && !isMpaySupported) {
            ToastUtil.show(context.getString(R.string.pay_err_channel_invalid));
            finish();
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_select_channel);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        //关闭按钮
        RxView.clicks(closeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object v) throws Exception {
                        finish();
                    }
                });

        //选中渠道
        RxView.clicks(cepButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        requestPay(PayChannel.CEP);
                    }
                });

        RxView.clicks(mpayButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        requestPay(PayChannel.MPAY);
                    }
                });
    }

    /**
     * The request runs on the io scheduler and its result arrives on the main thread.
     * bindUntilEvent drops the callback if the activity is destroyed first, so the UI calls below
     * never reach a destroyed screen. Both branches hide the loading indicator shown here.
     */
    public final void requestPay(final PayChannel channel) {
        showLoading("");

        ApiClient.getInstance()
                .createDefaultService(PaymentApi.class)
                .startPayment(paymentId, channel.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ResponseCallback<String>() {
                    @Override
                    public void onError(int code, ExceptionHandle.ApiException exception) {
                        hideLoading();
                        showError(channel, code, exception);
                    }

                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        saveAndReturn(channel, response);
                    }
                });
    }

    /**
     * Looks up the row whose payId equals paymentId, expecting at most one, and records the chosen
     * channel and the server reply. If no row exists, nothing is stored but the result is still
     * returned.
     */
    public final void saveAndReturn(PayChannel channel, String payInfo) {
        //save
        AppPaymentDao dao = GreenDaoManager.getInstance()
                .getSession()
                .getAppPaymentDao();
        AppPayment appPayment = dao.queryBuilder()
                .where(AppPaymentDao.Properties.PayId.eq(paymentId))
                .unique();
        if (appPayment != null) {
            appPayment.setPayChannel(channel.toString());
            appPayment.setPayInfo(payInfo);
            dao.updateInTx(appPayment);
        }

        //return
        returnResult(channel, payInfo);
    }

    /**
     * Hands back the payment info and the channel name under the result keys with RESULT_OK, then
     * closes the screen.
     */
    public final void returnResult(PayChannel channel, String payInfo) {
        Intent result = new Intent();
        result.putExtra(RESULT_PAY_INFO, payInfo);
        result.putExtra(RESULT_PAY_CHANNEL, channel.toString());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * An HTTP code of 404 maps to the invalid-order text. Otherwise an exception code above 1000
     * shows the exception's own message. Any other case, or an empty message, falls back to the
     * start-error text with the code inserted; for example, code 500 shows that text with "500".
     */
    public final void showError(PayChannel channel, int code, ExceptionHandle.ApiException exception) {
        String message = null;
        if (code == 404) {
            message = context.getString(R.string.pay_err_order_invalid);
        } else if (exception.code > 1000) {
            //使用异常中的提示信息
            message = exception.message;
        }

        // Dismissing the dialog finishes the activity without setResult, so the caller receives a
        // cancelled result.
        DialogUtils.showDialog(this,
                TextUtils.isEmpty(message)? context.getString(R.string.pay_err_start, "" + code) : message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }
}
