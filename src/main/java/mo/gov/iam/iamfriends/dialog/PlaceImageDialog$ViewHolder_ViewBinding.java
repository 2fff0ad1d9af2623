package mo.gov.iam.iamfriends.dialog;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;

import mo.gov.iam.friend.R;

/**
 * Binds image, errorText and progress for one page; a missing or mistyped view throws at
 * construction.
 */
public class PlaceImageDialog$ViewHolder_ViewBinding implements Unbinder {
  public PlaceImageDialog.ViewHolder target;

  @UiThread
  public PlaceImageDialog$ViewHolder_ViewBinding(PlaceImageDialog.ViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'image'", PhotoView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.error, "field 'errorText'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceImageDialog.ViewHolder target = this.target;
    // A second unbind throws; target is cleared before the fields, so they are nulled only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.errorText = null;
    target.progress = null;
  }
}
