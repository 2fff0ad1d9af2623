/*
 * Butter Knife binding for PlaceDetailDialog. The constructor looks up the close icon, the HTML
 * text view and the scroll container by id and assigns them to the dialog's fields. unbind nulls
 * the same three fields and its own target, so the dialog holds no view references after teardown.
 */
package mo.gov.iam.iamfriends.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PlaceDetailDialog_ViewBinding implements Unbinder {
  public PlaceDetailDialog target;

  @UiThread
  public PlaceDetailDialog_ViewBinding(PlaceDetailDialog target, View source) {
    this.target = target;

    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", AppCompatImageView.class);
    target.htmlText = Utils.findRequiredViewAsType(source, R.id.html_text, "field 'htmlText'", HtmlTextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.container, "field 'scrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceDetailDialog target = this.target;
    // Clearing twice is rejected: after the first unbind, target is null and this throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.htmlText = null;
    target.scrollView = null;
  }
}
