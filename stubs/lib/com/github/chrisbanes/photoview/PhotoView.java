// Stand-in for com.github.chrisbanes.photoview.PhotoView (the PhotoView library, which no
// reachable registry serves): the app uses it only as an ImageView, so this is a plain ImageView,
// without the pinch zoom of the original.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Lacks the library's zoom methods, such as setScale.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
