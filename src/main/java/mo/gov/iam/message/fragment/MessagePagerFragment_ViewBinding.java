/*
 * Binds the tab layout, view pager and right-hand text view of MessagePagerFragment by id from the
 * given root view, each required to exist with the stated type. unbind clears these fields and the
 * target, and it may run only once.
 */
package mo.gov.iam.message.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import mo.gov.iam.friend.R;

public class MessagePagerFragment_ViewBinding implements Unbinder {
  public MessagePagerFragment target;

  @UiThread
  public MessagePagerFragment_ViewBinding(MessagePagerFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", SmartTabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.rightTextView = Utils.findRequiredViewAsType(source, R.id.right_text, "field 'rightTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagePagerFragment target = this.target;
    // Calling unbind again throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewpager = null;
    target.rightTextView = null;
  }
}
