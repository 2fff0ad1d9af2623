/*
 * Butter Knife binder that, on construction, finds the four required views of AppCategoryActivity
 * by id, casts them and assigns them to its fields; unbind clears those fields and the stored
 * target.
 */
package mo.gov.iam.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public class AppCategoryActivity_ViewBinding implements Unbinder {
  public AppCategoryActivity target;

  @UiThread
  public AppCategoryActivity_ViewBinding(AppCategoryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or of another type, naming the field in
    // its message.
    target.dragTextView = Utils.findRequiredViewAsType(source, R.id.tv_drag, "field 'dragTextView'", TextView.class);
    target.fRecyclerView = Utils.findRequiredViewAsType(source, R.id.f_recyclerview, "field 'fRecyclerView'", RecyclerView.class);
    target.gRecyclerView = Utils.findRequiredViewAsType(source, R.id.g_recyclerview, "field 'gRecyclerView'", RecyclerView.class);
    target.nRecyclerView = Utils.findRequiredViewAsType(source, R.id.n_recyclerview, "field 'nRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppCategoryActivity target = this.target;
    // A second unbind finds the target already null and throws, so each binder can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dragTextView = null;
    target.fRecyclerView = null;
    target.gRecyclerView = null;
    target.nRecyclerView = null;
  }
}
