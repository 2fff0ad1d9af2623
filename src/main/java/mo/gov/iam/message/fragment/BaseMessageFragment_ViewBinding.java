/*
 * Binds the three views BaseMessageFragment declares with @BindView by looking each one up by id
 * in the given root view. Each lookup must find a view of the stated type, so the layout must
 * contain all three. unbind nulls the same fields and detaches the target, and it may run only
 * once per binding.
 */
package mo.gov.iam.message.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public class BaseMessageFragment_ViewBinding implements Unbinder {
  public BaseMessageFragment target;

  @UiThread
  public BaseMessageFragment_ViewBinding(BaseMessageFragment target, View source) {
    this.target = target;

    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.pullRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTopicRecyclerView = Utils.findRequiredViewAsType(source, R.id.tag_recycler_view, "field 'mTopicRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseMessageFragment target = this.target;
    // A second unbind call throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefresh = null;
    target.mRecyclerView = null;
    target.mTopicRecyclerView = null;
  }
}
