/*
 * Binds PhoneAuthenticatorActivity's two text fields and two buttons from a root view into its
 * public fields by id. Butter Knife's findRequiredViewAsType throws if a view is missing or of the
 * wrong type. unbind clears those fields and the binding's own reference to the activity.
 */
package mo.gov.iam.account.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.friend.R;

public class PhoneAuthenticatorActivity_ViewBinding implements Unbinder {
  public PhoneAuthenticatorActivity target;

  @UiThread
  public PhoneAuthenticatorActivity_ViewBinding(PhoneAuthenticatorActivity target, View source) {
    this.target = target;

    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'phoneEditText'", EditText.class);
    target.codeEditText = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'codeEditText'", EditText.class);
    target.getCodeButton = Utils.findRequiredViewAsType(source, R.id.btn_getcode, "field 'getCodeButton'", FancyButton.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'submitButton'", FancyButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneAuthenticatorActivity target = this.target;
    // Calling unbind a second time throws, because target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding stops holding the
    // activity even if a later line fails.
    this.target = null;

    target.phoneEditText = null;
    target.codeEditText = null;
    target.getCodeButton = null;
    target.submitButton = null;
  }
}
