/*
 * Butter Knife binder for GuideActivity: construction finds the slide view and start button by id,
 * casts them and stores them in the activity's fields, and unbind sets them back to null.
 */
package mo.gov.iam.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannoro.lib.widget.slide.SlideShowView;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.friend.R;

public class GuideActivity_ViewBinding implements Unbinder {
  public GuideActivity target;

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target, View source) {
    this.target = target;

    target.slideShowView = Utils.findRequiredViewAsType(source, R.id.guide, "field 'slideShowView'", SlideShowView.class);
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btnStart'", FancyButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    // Calling unbind a second time throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slideShowView = null;
    target.btnStart = null;
  }
}
