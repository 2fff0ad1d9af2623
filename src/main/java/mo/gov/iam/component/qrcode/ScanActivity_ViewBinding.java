/*
 * Binds ScanActivity's views and click handlers: the constructor looks up each required view by id
 * in source, stores the ZXingView and the light button in the activity's fields, and attaches
 * debounced listeners that call light and clickBox. The two clicked views are kept so that unbind
 * can detach their listeners before clearing the activity's fields.
 */
package mo.gov.iam.component.qrcode;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.friend.R;

public final class ScanActivity_ViewBinding implements Unbinder {
  public ScanActivity target;

  public View lightView;
  public View boxView;

  @UiThread
  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    View view;
    target.mZXingView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mZXingView'", ZXingView.class);
    view = Utils.findRequiredView(source, R.id.btn_light, "field 'mLightButton' and method 'light'");
    target.mLightButton = Utils.castView(view, R.id.btn_light, "field 'mLightButton'", FancyButton.class);
    lightView = view;
    // ButterKnife's debouncing listener drops a click that arrives too soon after the previous
    // one, so a quick double tap toggles the flashlight only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.light();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_box, "method 'clickBox'");
    boxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBox();
      }
    });
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    // A second unbind throws, since the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mZXingView = null;
    target.mLightButton = null;

    lightView.setOnClickListener(null);
    lightView = null;
    boxView.setOnClickListener(null);
    boxView = null;
  }
}
