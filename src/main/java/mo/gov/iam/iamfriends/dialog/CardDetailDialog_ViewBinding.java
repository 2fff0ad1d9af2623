/*
 * Butter Knife binding for CardDetailDialog. The constructor finds each of the five bound views by
 * id inside the inflated source view and assigns it to the dialog's public fields. unbind later
 * nulls those same fields and drops its own reference to the dialog.
 */
package mo.gov.iam.iamfriends.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public class CardDetailDialog_ViewBinding implements Unbinder {
  public CardDetailDialog target;

  @UiThread
  public CardDetailDialog_ViewBinding(CardDetailDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from the layout or the view has another
    // type. The quoted field name is used in that failure message.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", AppCompatImageView.class);
    target.cardLayout = Utils.findRequiredViewAsType(source, R.id.layout_card, "field 'cardLayout'", LinearLayout.class);
    target.qrcodeImageView = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'qrcodeImageView'", AppCompatImageView.class);
    target.memberNumberTextView = Utils.findRequiredViewAsType(source, R.id.tv_member_number, "field 'memberNumberTextView'", TextView.class);
    target.containerScrollView = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerScrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardDetailDialog target = this.target;
    // A second unbind finds target already null and throws, so each binding may be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later unbind call hits the
    // check above.
    this.target = null;

    target.ivClose = null;
    target.cardLayout = null;
    target.qrcodeImageView = null;
    target.memberNumberTextView = null;
    target.containerScrollView = null;
  }
}
