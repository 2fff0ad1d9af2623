/*
 * Binds a MineFragment's view fields to the views in its layout and clears them again on unbind.
 * It attaches no listeners, because the fragment sets its own in bindEvents.
 */
package mo.gov.iam.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public class MineFragment_ViewBinding implements Unbinder {
  public MineFragment target;

  /**
   * Run on the UI thread. Each lookup throws if the id is absent or the view has the wrong type,
   * and the quoted text names the field in the message.
   */
  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'logoImageView'", ImageView.class);
    target.loginTextView = Utils.findRequiredViewAsType(source, R.id.login_text, "field 'loginTextView'", AppCompatTextView.class);
    target.loginDetailTextView = Utils.findRequiredViewAsType(source, R.id.login_detail, "field 'loginDetailTextView'", AppCompatTextView.class);
    target.logoutImageView = Utils.findRequiredViewAsType(source, R.id.iv_logout, "field 'logoutImageView'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.personalInfoContainer = Utils.findRequiredView(source, R.id.personal_info_container, "field 'personalInfoContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // Calling unbind twice throws, because the first call set target to null before clearing the
    // fragment's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoImageView = null;
    target.loginTextView = null;
    target.loginDetailTextView = null;
    target.logoutImageView = null;
    target.mRecyclerView = null;
    target.personalInfoContainer = null;
  }
}
