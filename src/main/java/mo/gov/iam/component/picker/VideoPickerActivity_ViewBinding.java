/*
 * Wires the picker layout's cancel, camera and album buttons to the activity's close, camera and
 * album methods through debounced click listeners. The constructor looks each view up in the given
 * source and stores it, so unbind can later detach its listener.
 */
package mo.gov.iam.component.picker;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public final class VideoPickerActivity_ViewBinding implements Unbinder {
  public VideoPickerActivity target;

  public View viewCamera;

  public View viewCancel;

  public View viewAlbum;

  @UiThread
  public VideoPickerActivity_ViewBinding(final VideoPickerActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'close'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_camera, "method 'camera'");
    viewCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.camera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_album, "method 'album'");
    viewAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.album();
      }
    });
  }

  @Override
  public void unbind() {
    VideoPickerActivity target = this.target;
    // target doubles as the bound flag and is cleared first, so a second unbind throws instead of
    // touching views that were already dropped. Each listener is then removed and each view
    // reference nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewCamera.setOnClickListener(null);
    viewCamera = null;
    viewAlbum.setOnClickListener(null);
    viewAlbum = null;
  }
}
