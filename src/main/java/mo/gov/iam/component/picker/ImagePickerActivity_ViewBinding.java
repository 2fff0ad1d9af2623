/*
 * Wires the picker's three buttons to close, camera and album through debouncing click listeners,
 * keeping each view so unbind can detach it. findRequiredView fails when a view is missing from
 * the layout. unbind can run only once; a second call throws because target is already null.
 */
package mo.gov.iam.component.picker;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mo.gov.iam.friend.R;

public final class ImagePickerActivity_ViewBinding implements Unbinder {
    public ImagePickerActivity target;

    public View cancelButton;

    public View cameraButton;

    public View albumButton;

    @UiThread
    public ImagePickerActivity_ViewBinding(final ImagePickerActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'close'");
        cancelButton = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so one tap cannot start a handler
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_camera, "method 'camera'");
        cameraButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.camera();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_album, "method 'album'");
        albumButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.album();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Clearing the listeners stops the views from holding the activity after unbind.
        cancelButton.setOnClickListener(null);
        cancelButton = null;
        cameraButton.setOnClickListener(null);
        cameraButton = null;
        albumButton.setOnClickListener(null);
        albumButton = null;
    }
}
