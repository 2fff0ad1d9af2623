/*
 * Connects the activity's eight view fields to the views with matching ids under a given root, and
 * clears them again on unbind.
 */
package mo.gov.iam.iamfriends.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.friend.R;

public class BindCardActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity; unbind sets it to null, which is how a second unbind is detected.
   */
  public BindCardActivity activity;

  @UiThread
  public BindCardActivity_ViewBinding(BindCardActivity activity, View source) {
    this.activity = activity;
    // findRequiredViewAsType throws, naming the field, when the id is missing from the layout or
    // the view has a different class, so a layout mismatch fails here at binding time.
    activity.idTypeSpinner = Utils.findRequiredViewAsType(source, R.id.idTypeSpinner, "field 'idTypeSpinner'", AppCompatSpinner.class);
    activity.idEditText = Utils.findRequiredViewAsType(source, R.id.edit_id, "field 'idEditText'", AppCompatEditText.class);
    activity.phoneEditText = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'phoneEditText'", AppCompatEditText.class);
    activity.codeEditText = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'codeEditText'", AppCompatEditText.class);
    activity.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", AppCompatCheckBox.class);
    activity.teamsTextView = Utils.findRequiredViewAsType(source, R.id.textview_teamsof, "field 'teamsTextView'", AppCompatTextView.class);
    activity.getcodeButton = Utils.findRequiredViewAsType(source, R.id.btn_getcode, "field 'getcodeButton'", FancyButton.class);
    activity.submitButton = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'submitButton'", FancyButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindCardActivity target = activity;
    // A second call throws because the first one already cleared activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    // After this point the activity no longer refers to its views, and any later use of these
    // fields sees null.
    target.idTypeSpinner = null;
    target.idEditText = null;
    target.phoneEditText = null;
    target.codeEditText = null;
    target.checkBox = null;
    target.teamsTextView = null;
    target.getcodeButton = null;
    target.submitButton = null;
  }
}
