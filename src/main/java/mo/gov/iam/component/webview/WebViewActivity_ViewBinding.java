/*
 * Binds WebViewActivity's toolbar, title, profile icon, progress bar, web view and tips view to
 * its fields, looking each one up as a required view in source, and wires the tips close button to
 * closedTipsView through a debounced click listener. Only the close button is kept in a field of
 * its own, because it is the single view whose listener unbind must remove; unbind then nulls
 * every bound field on the activity.
 */
package mo.gov.iam.component.webview;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannoro.webview.MetaWebView;

import mo.gov.iam.friend.R;

public final class WebViewActivity_ViewBinding implements Unbinder {
  public WebViewActivity target;

  public View tipsCloseView;

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitleView'", TextView.class);
    target.profileIcon = Utils.findRequiredViewAsType(source, R.id.profile_icon, "field 'profileIcon'", AppCompatImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", MetaWebView.class);
    // The tips view is bound as a plain View with no type cast, unlike the other fields.
    target.appTipsView = Utils.findRequiredView(source, R.id.tips_view, "field 'appTipsView'");
    view = Utils.findRequiredView(source, R.id.tips_close, "method 'closedTipsView'");
    tipsCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closedTipsView();
      }
    });
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    // Calling unbind again throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitleView = null;
    target.profileIcon = null;
    target.mProgressBar = null;
    target.mWebView = null;
    target.appTipsView = null;

    tipsCloseView.setOnClickListener(null);
    tipsCloseView = null;
  }
}
