/*
 * Butter Knife binding that fills four view fields of a RecordVoicePopWindow from a source view
 * and clears them again. The constructor looks up each id in source. unbind nulls those fields and
 * the stored target, so a second unbind throws.
 */
package mo.gov.iam.component.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public class RecordVoicePopWindow_ViewBinding implements Unbinder {
  public RecordVoicePopWindow target;

  @UiThread
  public RecordVoicePopWindow_ViewBinding(RecordVoicePopWindow target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing from source or the view has another
    // type; the quoted field name is used in that message.
    target.mTvRcStatus = Utils.findRequiredViewAsType(source, R.id.tv_rc_status, "field 'mTvRcStatus'", TextView.class);
    target.mIvRcStatus = Utils.findRequiredViewAsType(source, R.id.iv_rc_status, "field 'mIvRcStatus'", ImageView.class);
    target.mIvRcVolume = Utils.findRequiredViewAsType(source, R.id.iv_rc_volume, "field 'mIvRcVolume'", ImageView.class);
    target.mTvRcTime = Utils.findRequiredViewAsType(source, R.id.tv_rc_time, "field 'mTvRcTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordVoicePopWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as spent before the view fields are released.
    this.target = null;

    target.mTvRcStatus = null;
    target.mIvRcStatus = null;
    target.mIvRcVolume = null;
    target.mTvRcTime = null;
  }
}
