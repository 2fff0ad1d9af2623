/*
 * Wires a HomeFragment to the views of its layout. The constructor looks up each required view in
 * the source tree, stores it in a fragment field, and attaches debounced click listeners that call
 * back into the fragment. The two clickable views are also kept here so that unbind can detach
 * their listeners. unbind may run only once, and afterwards the fragment holds none of the view
 * references set here.
 */
package mo.gov.iam.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannoro.lib.widget.slide.SlideShowView;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.friend.R;

public class HomeFragment_ViewBinding implements Unbinder {
  public HomeFragment target;

  /**
   * Kept only so that unbind can remove the listener that calls clickedCasp.
   */
  public View caspClickView;

  /**
   * The tips close view is never stored on the fragment, so this field is unbind's only way to
   * reach it.
   */
  public View tipsCloseButton;

  /**
   * Run on the UI thread with source as the root of the fragment's layout. A missing id or a view
   * of the wrong type makes the lookup throw, and the quoted text names the field or method in the
   * error message.
   */
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.mQrcodeButton = Utils.findRequiredViewAsType(source, R.id.btn_getcode, "field 'mQrcodeButton'", FancyButton.class);
    target.mProfile = Utils.findRequiredViewAsType(source, R.id.btn_profile, "field 'mProfile'", AppCompatImageView.class);
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mLoginButton'", FancyButton.class);
    target.slideShowView = Utils.findRequiredViewAsType(source, R.id.banner, "field 'slideShowView'", SlideShowView.class);
    target.announcementTextview = Utils.findRequiredViewAsType(source, R.id.tv_announcement, "field 'announcementTextview'", AppCompatTextView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.pullRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
    // One lookup serves both the caspView field and the click handler, and castView then checks
    // the view's type.
    view = Utils.findRequiredView(source, R.id.casp, "field 'caspView' and method 'clickedCasp'");
    target.caspView = Utils.castView(view, R.id.casp, "field 'caspView'", ImageView.class);
    caspClickView = view;
    // The debouncing listener drops repeat clicks that arrive before the previous one has been
    // handled, so a double tap does not call clickedCasp twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedCasp();
      }
    });
    target.fRecyclerView = Utils.findRequiredViewAsType(source, R.id.f_recyclerview, "field 'fRecyclerView'", RecyclerView.class);
    target.appTipsView = Utils.findRequiredView(source, R.id.tips_view, "field 'appTipsView'");
    target.uatView = Utils.findRequiredView(source, R.id.uat_layout, "field 'uatView'");
    target.tvUat = Utils.findRequiredViewAsType(source, R.id.tv_uat, "field 'tvUat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tips_close, "method 'closedTipsView'");
    tipsCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closedTipsView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second call finds target already null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQrcodeButton = null;
    target.mProfile = null;
    target.mLoginButton = null;
    target.slideShowView = null;
    target.announcementTextview = null;
    target.mSwipeRefresh = null;
    target.mScrollView = null;
    target.caspView = null;
    target.fRecyclerView = null;
    target.appTipsView = null;
    target.uatView = null;
    target.tvUat = null;

    // Removing the listeners drops the anonymous classes that refer to the fragment, so these
    // views stop pointing at it.
    caspClickView.setOnClickListener(null);
    caspClickView = null;
    tipsCloseButton.setOnClickListener(null);
    tipsCloseButton = null;
  }
}
