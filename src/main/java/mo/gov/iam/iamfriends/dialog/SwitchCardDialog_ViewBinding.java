/*
 * Finds SwitchCardDialog's close button and card list in the dialog's root view and stores them in
 * its public fields, failing when either required view is missing or of the wrong type. unbind
 * clears both fields and may run only once; a second call throws IllegalStateException.
 */
package mo.gov.iam.iamfriends.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public class SwitchCardDialog_ViewBinding implements Unbinder {
  public SwitchCardDialog target;

  @UiThread
  public SwitchCardDialog_ViewBinding(SwitchCardDialog target, View source) {
    this.target = target;

    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", AppCompatImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SwitchCardDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.recyclerView = null;
  }
}
