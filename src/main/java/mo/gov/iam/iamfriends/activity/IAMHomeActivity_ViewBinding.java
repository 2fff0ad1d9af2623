/*
 * Fills IAMHomeActivity's three @BindView fields from the given root view and clears them again on
 * unbind; it must be constructed before those fields are used, and unbind may run only once.
 */
package mo.gov.iam.iamfriends.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public class IAMHomeActivity_ViewBinding implements Unbinder {
  private IAMHomeActivity activity;

  @UiThread
  public IAMHomeActivity_ViewBinding(IAMHomeActivity activity, View source) {
    this.activity = activity;
    activity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    activity.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", AppCompatImageButton.class);
    activity.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.pullRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IAMHomeActivity activity = this.activity;
    // A second unbind finds the reference already cleared and throws.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.mRecyclerView = null;
    activity.ivClose = null;
    activity.mSwipeRefresh = null;
  }
}
