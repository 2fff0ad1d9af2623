/*
 * Binds the close button and the two channel buttons of SelectChannelActivity by id, and clears
 * them again in unbind. closeButton is taken as a plain View, while both channel buttons must be
 * FancyButton, otherwise the lookup fails. A missing view also makes the constructor fail.
 */
package mo.gov.iam.payment.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.friend.R;

public class SelectChannelActivity_ViewBinding implements Unbinder {

    public SelectChannelActivity activity;

    @UiThread
    public SelectChannelActivity_ViewBinding(SelectChannelActivity activity, View source) {
        this.activity = activity;
        activity.closeButton = Utils.findRequiredView(source, R.id.btn_close, "field 'closeButton'");
        activity.cepButton = Utils.findRequiredViewAsType(source, R.id.btn_cep, "field 'cepButton'", FancyButton.class);
        activity.mpayButton = Utils.findRequiredViewAsType(source, R.id.btn_mpay, "field 'mpayButton'", FancyButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SelectChannelActivity target = this.activity;
        // The first unbind nulls activity, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        target.closeButton = null;
        target.cepButton = null;
        target.mpayButton = null;
    }
}
