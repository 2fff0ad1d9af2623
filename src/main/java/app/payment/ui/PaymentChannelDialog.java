/*
 * Bottom popup that lets the user pick a payment channel for one payment and reports the outcome
 * through PaymentCallback. show places the popup, records the payment id and reveals only the
 * channels the server offered, choosing a default. Pressing Pay sets the paid flag and reports the
 * selected channel before dismissing. Any other way of closing, including the dismiss done when no
 * channel is offered, goes through cancel and ends in onCancel.
 */
package app.payment.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import java.util.List;

import app.widget.BasePopupWindow;
import app.util.ToastUtil;
import mo.gov.iam.friend.R;
import mo.gov.iam.payment.model.PayChannel;

public class PaymentChannelDialog extends BasePopupWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public View contentView;

    public Context context;
    public PaymentCallback listener;
    public String paymentId;
    public PayChannel selectedChannel;
    /**
     * Tells the dismiss listener whether a close came from Pay or should count as a cancellation.
     */
    public boolean paid = false;

    public PaymentChannelDialog(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                ContextCompat.getColor(context, R.color.translucent));
        this.context = context;
        initViews();
    }

    public final void initViews() {
        // Dismissing while unpaid calls cancel; because the popup is no longer showing by then,
        // cancel goes straight to listener.onCancel.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (paid) {
                    return;
                }
                cancel();
            }
        });
        // Needs contentView to be already inflated; the helpers skip a null view instead of
        // failing.
        bindClickListener(contentView, R.id.container);
        bindClickListener(contentView, R.id.btn_close);
        bindClickListener(contentView, R.id.btn_pay);
        setRadioListener(contentView);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two channel buttons change the selection; any other id keeps the previous
        // channel.
        switch (checkedId) {
            case R.id.btn_mpay:
                selectedChannel = PayChannel.MPAY;
                break;
            case R.id.btn_cep:
                selectedChannel = PayChannel.CEP;
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                cancel();
                break;
            case R.id.container:
                cancel();
                break;
            case R.id.btn_pay: {
                // Set before dismiss so the dismiss listener does not also report a cancel.
                paid = true;
                if (listener != null) {
                    listener.onChannelSelected(paymentId, selectedChannel);
                }
                dismiss();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(Context context) {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.payment_select_channel, null);
        return contentView;
    }

    public final void bindClickListener(View view, int buttonID) {
        View button = view == null ? null : view.findViewById(buttonID);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    public final void showView(View view, int buttonID) {
        View button = view == null ? null : view.findViewById(buttonID);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
    }

    public final void checkRadioButton(View view, int buttonID) {
        RadioGroup btn = view == null ? null : view.findViewById(R.id.radioGroup);
        if (btn != null) {
            btn.check(buttonID);
        }
    }

    public final void setRadioListener(View view) {
        RadioGroup btn = view == null ? null : view.findViewById(R.id.radioGroup);
        if (btn != null) {
            btn.setOnCheckedChangeListener(this);
        }
    }

    /**
     * When both channels are offered CEP becomes the default: [MPAY, CEP] shows both buttons and
     * checks CEP. Matching uses the enum constants' toString values. A null, empty or unmatched
     * list shows an error toast and dismisses, which reports onCancel.
     */
    public final void setupChannels(List<String> channelList) {
        boolean hasChannel = false;
        if (channelList != null && !channelList.isEmpty()) {
            if (channelList.contains(PayChannel.CEP.toString())) {
                showView(contentView, R.id.btn_cep);
                showView(contentView, R.id.cep_line);
                checkRadioButton(contentView, R.id.btn_cep);
                selectedChannel = PayChannel.CEP;
                hasChannel = true;
            }
            if (channelList.contains(PayChannel.MPAY.toString())) {
                showView(contentView, R.id.btn_mpay);
                showView(contentView, R.id.mpay_line);
                if (!hasChannel) {
                    checkRadioButton(contentView, R.id.btn_mpay);
                    selectedChannel = PayChannel.MPAY;
                }
                hasChannel = true;
            }
        }

        if (!hasChannel) {
            ToastUtil.show(context.getString(R.string.pay_err_channel_invalid));
            dismiss();
        }
    }

    public void setListener(PaymentCallback listener) {
        this.listener = listener;
    }

    public interface PaymentCallback {
        void onChannelSelected(String paymentId, PayChannel channel);

        void onCancel();
    }

    /**
     * When showing, this only dismisses and the dismiss listener calls back in to fire onCancel
     * once; otherwise it notifies directly.
     */
    public final void cancel() {
        if (popupWindow.isShowing()) {
            dismiss();
        } else if (listener != null) {
            listener.onCancel();
        }
    }

    public void show(View anchor, String paymentId, List<String> channels) {
        // Shown before the state below is set, because setupChannels may dismiss immediately and
        // its cancel needs the popup already showing.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Reset on each show so a reused dialog reports cancellation again after an earlier
        // payment.
        this.paid = false;
        this.paymentId = paymentId;
        setupChannels(channels);

    }

}
