/*
 * Static facade over Glide.with that returns a RequestManager for each kind of host; each overload
 * forwards directly, so callers pick the one matching where the image is shown.
 */
package app.image.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Static entry points; Glide ties each request to the lifecycle of the context, activity, fragment
 * or view passed in.
 */
public final class ImageLoader {
    @NonNull
    public static RequestManager with(@NonNull Context context) {
        return Glide.with(context);
    }

    @NonNull
    public static RequestManager with(@NonNull Activity activity) {
        return Glide.with(activity);
    }

    @NonNull
    public static RequestManager with(@NonNull FragmentActivity activity) {
        return Glide.with(activity);
    }

    @NonNull
    public static RequestManager with(@NonNull Fragment fragment) {
        return Glide.with(fragment);
    }

    /**
     * Glide looks up the fragment or activity holding the view, so a custom view needs no host
     * reference.
     */
    @NonNull
    public static RequestManager with(@NonNull View view) {
        return Glide.with(view);
    }
}
