package app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Wraps a focusable PopupWindow around the view from onCreateView. The constructor calls
 * onCreateView, so subclass fields set there are ready once super(...) returns. Back and outside
 * touches dismiss the window.
 */
public abstract class BasePopupWindow {

    protected PopupWindow popupWindow;

    public BasePopupWindow(Context context, int width, int height, int backgroundColor) {
        // Subclass fields assigned in onCreateView need no initializer, as initializers run after
        // this call and would overwrite them. The true makes the window focusable, so back reaches
        // it.
        popupWindow = new PopupWindow(onCreateView(context), width, height, true);
        // The background drawable is what lets outside touches dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Builds the content view; called once from the constructor.
     */
    public abstract View onCreateView(Context context);

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
