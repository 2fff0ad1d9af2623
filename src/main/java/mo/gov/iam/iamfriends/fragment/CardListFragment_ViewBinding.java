/*
 * Connects CardListFragment's pager, bottom button group and two bottom buttons to views in its
 * layout. Each required lookup throws if its id is absent or has another type. unbind nulls the
 * four fields and the target, so later use of these fields, or a second unbind, fails.
 */
package mo.gov.iam.iamfriends.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public class CardListFragment_ViewBinding implements Unbinder {
  public CardListFragment target;

  @UiThread
  public CardListFragment_ViewBinding(CardListFragment target, View source) {
    this.target = target;

    target.groupBottomButton = Utils.findRequiredViewAsType(source, R.id.group_bottom_button, "field 'groupBottomButton'", Group.class);
    target.ivBindBottom = Utils.findRequiredViewAsType(source, R.id.iv_bind_bottom, "field 'ivBindBottom'", AppCompatImageView.class);
    target.ivSwitchBottom = Utils.findRequiredViewAsType(source, R.id.iv_switch_bottom, "field 'ivSwitchBottom'", AppCompatImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupBottomButton = null;
    target.ivBindBottom = null;
    target.ivSwitchBottom = null;
    target.viewPager = null;
  }
}
