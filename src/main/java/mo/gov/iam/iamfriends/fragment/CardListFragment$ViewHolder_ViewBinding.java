package mo.gov.iam.iamfriends.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

/**
 * Binds the card page's views into the holder; each view must be in the card item layout or
 * construction throws.
 */
public class CardListFragment$ViewHolder_ViewBinding implements Unbinder {
  public CardListFragment.ViewHolder target;

  @UiThread
  public CardListFragment$ViewHolder_ViewBinding(CardListFragment.ViewHolder target, View source) {
    this.target = target;

    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", AppCompatImageView.class);
    target.tvCard = Utils.findRequiredViewAsType(source, R.id.tv_card, "field 'tvCard'", AppCompatTextView.class);
    target.tvNameCn = Utils.findRequiredViewAsType(source, R.id.tv_nameCn, "field 'tvNameCn'", AppCompatTextView.class);
    target.tvNameEn = Utils.findRequiredViewAsType(source, R.id.tv_nameEn, "field 'tvNameEn'", AppCompatTextView.class);
    target.tvNamePt = Utils.findRequiredViewAsType(source, R.id.tv_namePt, "field 'tvNamePt'", AppCompatTextView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", AppCompatImageView.class);
    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", ConstraintLayout.class);
    target.groupNoCard = Utils.findRequiredViewAsType(source, R.id.group_no_card, "field 'groupNoCard'", Group.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws; clearing the fields lets a removed page's views be collected.
    CardListFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAdd = null;
    target.tvCard = null;
    target.tvNameCn = null;
    target.tvNameEn = null;
    target.tvNamePt = null;
    target.ivLogo = null;
    target.card = null;
    target.groupNoCard = null;
  }
}
