package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import mo.gov.iam.application.CustomApplication;

/**
 * Short toasts. Calls made off the main thread are posted to it, because a toast needs a looper.
 */
public final class ToastUtil {

    /**
     * Shows the text with the application context, so it needs no screen.
     */
    public static void show(CharSequence text) {
        show(CustomApplication.getInstance(), text);
    }

    public static void show(Context context, final CharSequence text) {
        // The application context keeps no activity alive while a toast waits; context must be
        // non-null.
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            // A posted toast shows after the main thread finishes its current work, not at once.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
