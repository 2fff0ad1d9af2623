/*
 * Connects CardInfoActivity's three @BindView fields to views inside a source view, and clears
 * them again. The constructor finds each id and casts it to the field's type, and it fails when a
 * required view is missing. unbind nulls the fields and the stored target. A second unbind call
 * throws IllegalStateException, because the target is already null.
 */
package mo.gov.iam.iamfriends.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public class CardInfoActivity_ViewBinding implements Unbinder {
  private CardInfoActivity target;

  @UiThread
  public CardInfoActivity_ViewBinding(CardInfoActivity target, View source) {
    this.target = target;

    target.cardLayout = Utils.findRequiredViewAsType(source, R.id.layout_card, "field 'cardLayout'", LinearLayout.class);
    target.cardTextView = Utils.findRequiredViewAsType(source, R.id.tv_card, "field 'cardTextView'", AppCompatTextView.class);
    target.qrcodeImageView = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'qrcodeImageView'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardLayout = null;
    target.cardTextView = null;
    target.qrcodeImageView = null;
  }
}
