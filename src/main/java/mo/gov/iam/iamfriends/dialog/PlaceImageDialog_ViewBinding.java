/*
 * Butter Knife binding for PlaceImageDialog. The constructor looks up the close icon, the view
 * pager and the indicator text by id inside the inflated view and stores them in the dialog's
 * fields. unbind nulls those three fields and its target reference, and throws if called again
 * after the bindings are cleared.
 */
package mo.gov.iam.iamfriends.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public class PlaceImageDialog_ViewBinding implements Unbinder {
  public PlaceImageDialog target;

  @UiThread
  public PlaceImageDialog_ViewBinding(PlaceImageDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name if the id is missing or the view has
    // the wrong type.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", AppCompatImageView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.tvIndicator = Utils.findRequiredViewAsType(source, R.id.tv_indicator, "field 'tvIndicator'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceImageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.mViewPager = null;
    target.tvIndicator = null;
  }
}
