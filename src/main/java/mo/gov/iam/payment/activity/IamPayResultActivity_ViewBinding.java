/*
 * Binds the four result-screen views by id into IamPayResultActivity's public fields and clears
 * them again. The constructor looks up each view in source, and findRequiredViewAsType fails if a
 * view is missing or has another type. unbind nulls the stored activity and every bound field, so
 * the activity stops holding the views. A binding can be unbound only once.
 */
package mo.gov.iam.payment.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.friend.R;

public class IamPayResultActivity_ViewBinding implements Unbinder {

    public IamPayResultActivity activity;

    @UiThread
    public IamPayResultActivity_ViewBinding(IamPayResultActivity activity, View source) {
        this.activity = activity;
        activity.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", AppCompatImageView.class);
        activity.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", AppCompatTextView.class);
        activity.tvPayment = Utils.findRequiredViewAsType(source, R.id.tv_payment, "field 'tvPayment'", AppCompatTextView.class);
        activity.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", FancyButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        IamPayResultActivity target = this.activity;
        // The first unbind sets activity to null, so a second call throws here instead of clearing
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        target.ivLogo = null;
        target.tvStatus = null;
        target.tvPayment = null;
        target.btnSubmit = null;
    }
}
