/*
 * Looks up ten required views in a bound layout and stores them in a BindCardFragment's fields,
 * then clears those fields again on unbind. The constructor runs on the UI thread once the layout
 * exists. unbind works only once: a second call finds target null and throws.
 */
package mo.gov.iam.iamfriends.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.friend.R;

public class BindCardFragment_ViewBinding implements Unbinder {
  public BindCardFragment target;

  @UiThread
  public BindCardFragment_ViewBinding(BindCardFragment target, View source) {
    this.target = target;

    // Each lookup throws an error naming the field if its id is missing or the view has another
    // type, so the layout must contain all ten ids with these classes.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTextView'", AppCompatTextView.class);
    target.idTypeSpinner = Utils.findRequiredViewAsType(source, R.id.idTypeSpinner, "field 'idTypeSpinner'", AppCompatSpinner.class);
    target.idEditText = Utils.findRequiredViewAsType(source, R.id.edit_id, "field 'idEditText'", AppCompatEditText.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", AppCompatCheckBox.class);
    target.teamTextView = Utils.findRequiredViewAsType(source, R.id.textview_teamsof, "field 'teamTextView'", AppCompatTextView.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'phoneEditText'", AppCompatEditText.class);
    target.getCodeButton = Utils.findRequiredViewAsType(source, R.id.btn_getcode, "field 'getCodeButton'", FancyButton.class);
    target.codeEditText = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'codeEditText'", AppCompatEditText.class);
    target.bindButton = Utils.findRequiredViewAsType(source, R.id.btn_bind, "field 'bindButton'", AppCompatButton.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelButton'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field before clearing the views makes a repeated
    // unbind fail fast instead of writing into the fragment again.
    BindCardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any fragment code that touches these fields gets null, so it must not run after
    // unbind.
    target.titleTextView = null;
    target.idTypeSpinner = null;
    target.idEditText = null;
    target.checkBox = null;
    target.teamTextView = null;
    target.phoneEditText = null;
    target.getCodeButton = null;
    target.codeEditText = null;
    target.bindButton = null;
    target.cancelButton = null;
  }
}
