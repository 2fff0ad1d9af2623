/*
 * Shows the outcome of a payment and passes it back to PaymentManager when the user presses the
 * button. start packs the amount, success flag, code and message into Intent extras. bindViews
 * reads them back, fills the logo, status and amount views, and sets up the button. The button
 * closes the screen and then reports success or failure with the same code and message the screen
 * was started with, so the manager is told only when the user acknowledges the result.
 */
package mo.gov.iam.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;

import app.payment.manager.PaymentManager;

public class IamPayResultActivity extends CustomActivity {

    /**
     * Keys shared by start and bindViews; changing a key on one side only would make bindViews
     * read null or false.
     */
    private static final String EXTRA_AMOUNT = "EXTRA_AMOUNT";
    private static final String EXTRA_IS_SUCCESS = "EXTRA_IS_SUCCESS";
    private static final String EXTRA_Pay_Code = "EXTRA_Pay_Code";
    private static final String EXTRA_Pay_Message = "EXTRA_Pay_Message";

    @BindView(R.id.iv_logo)
    public AppCompatImageView ivLogo;

    @BindView(R.id.tv_status)
    public AppCompatTextView tvStatus;

    @BindView(R.id.tv_payment)
    public AppCompatTextView tvPayment;

    @BindView(R.id.btn_submit)
    public FancyButton btnSubmit;


    /**
     * amount is shown as given after a "MOP " prefix, so callers pass text that is already
     * formatted, e.g. "12.50" shows as "MOP 12.50".
     */
    public static void start(Context context, String amount, boolean isSuccess, String payCode, String payMessage) {
        Intent intent = new Intent(context, IamPayResultActivity.class);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_IS_SUCCESS, isSuccess);
        intent.putExtra(EXTRA_Pay_Code, payCode);
        intent.putExtra(EXTRA_Pay_Message, payMessage);
        context.startActivity(intent);
    }

    public static void finishAndReturn(IamPayResultActivity activity) {
        activity.finish();
    }

    @Override
    public void bindViews() {
        super.bindViews();

        Intent intent = getIntent();
        // Without an Intent, the views keep their layout defaults and the button gets no listener.
        if (intent == null) {
            return;
        }

        String amount = intent.getStringExtra(EXTRA_AMOUNT);
        // A missing flag reads as false, so the failure branch is shown.
        boolean isSuccess = intent.getBooleanExtra(EXTRA_IS_SUCCESS, false);
        String payCode = intent.getStringExtra(EXTRA_Pay_Code);
        String payMessage = intent.getStringExtra(EXTRA_Pay_Message);

        // A null or empty amount leaves the line blank rather than showing a bare "MOP ".
        tvPayment.setText(TextUtils.isEmpty(amount) ? "" : "MOP " + amount);

        if (isSuccess) {
            ivLogo.setImageResource(R.drawable.ic_payment_successful);
            tvStatus.setText(R.string.pay_success);
            btnSubmit.setText(getString(R.string.done));
        } else {
            ivLogo.setImageResource(R.drawable.ic_payment_failed);
            // On failure the passed message is shown if there is one; the generic failure text is
            // used only when payMessage is null or empty.
            tvStatus.setText(TextUtils.isEmpty(payMessage) ? getString(R.string.pay_failure) : payMessage);
            btnSubmit.setText(getString(R.string.pay_return_page));
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the activity's destruction, so the notification below
                // still runs within this click.
                IamPayResultActivity.finishAndReturn(IamPayResultActivity.this);
                if (isSuccess) {
                    PaymentManager.getInstance().notifySuccess(payCode, payMessage);
                } else {
                    PaymentManager.getInstance().notifyFailure(payCode, payMessage);
                }
            }
        });
    }

    @Override
    public void initLayout() {
        // Wraps payment_result in the base layout under the pay title.
        setBodyLayout(R.layout.payment_result, getString(R.string.pay_topay));
    }
}
