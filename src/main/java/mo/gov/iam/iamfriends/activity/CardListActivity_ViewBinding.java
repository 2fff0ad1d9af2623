/*
 * Connects CardListActivity's three @BindView fields to views inside a source view, and clears
 * them again. The constructor finds each id and casts it to the field's type, failing when a
 * required view is missing. unbind nulls the recycler, close button and refresh layout fields and
 * drops the target. Calling unbind a second time throws IllegalStateException.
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

public class CardListActivity_ViewBinding implements Unbinder {
  private CardListActivity target;

  @UiThread
  public CardListActivity_ViewBinding(CardListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", AppCompatImageButton.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.pullRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.ivClose = null;
    target.mSwipeRefresh = null;
  }
}
