package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import mo.gov.iam.friend.R;

/**
 * Static AlertDialog helpers built on the appcompat AlertDialog.
 */
public final class DialogUtils {

    /**
     * A message with one confirm button that only closes the dialog.
     */
    public static void showMessage(Activity activity, String message) {
        // With no listener the dialog stays cancelable.
        showMessageDialog(activity, message, null, false);
    }

    /**
     * A message with one confirm button that runs listener.
     */
    public static void showMessage(Activity activity, String message, DialogInterface.OnClickListener listener) {
        // With a listener and no cancel button, back press and outside touch are ignored.
        showMessageDialog(activity, message, listener, false);
    }

    /**
     * Same as showMessage(activity, message).
     */
    public static void showMessageDialog(Activity activity, String message) {
        showMessageDialog(activity, message, null, false);
    }

    /**
     * A message whose confirm button runs listener; with showCancel a cancel button closes the
     * dialog without running it.
     */
    public static void showMessageDialog(Activity activity, String message,
                                         DialogInterface.OnClickListener listener, boolean showCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.message);
        builder.setMessage(message);
        // Without a cancel button a dialog that has a listener must be answered with confirm.
        builder.setCancelable(listener == null || showCancel);
        // A null listener still shows the button; AlertDialog buttons close the dialog on click.
        builder.setPositiveButton(R.string.confirm, listener);
        if (showCancel) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        // The dialog is not returned, so callers cannot dismiss it themselves.
        builder.show();
    }

    /**
     * Asks to confirm: the confirm button runs listener, the cancel button only closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        showMessageDialog(activity, message, listener, true);
    }

    public static void showConfirm(Activity activity, String message, DialogInterface.OnClickListener listener) {
        showConfirmDialog(activity, message, listener);
    }

    /**
     * Same as showMessage with a listener, so there is no cancel button.
     */
    public static void showDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        showMessage(activity, message, listener);
    }

    /**
     * Same as showMessage(activity, message).
     */
    public static void show(Activity activity, String message) {
        showMessage(activity, message);
    }

    /**
     * Explains a permission that was denied for good. Confirm opens this app's settings screen
     * with startActivityForResult under requestCode, so the caller sees the return in its
     * onActivityResult; cancel only closes the dialog.
     */
    public static void showPermissionSettingsDialog(final Activity activity, String message, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.message);
        builder.setMessage(message);
        // Only the two buttons close this dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package URI makes settings open on this app's details page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                // The result comes back under requestCode whatever the user changed there.
                activity.startActivityForResult(intent, requestCode);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Shown when a permission can no longer be requested, so it leads to the settings screen.
     */
    public static void showPermissionDialog(Activity activity, String message, int requestCode) {
        showPermissionSettingsDialog(activity, message, requestCode);
    }

    /**
     * This shares its name with showDialog(activity, message, listener). The int argument leads to
     * the settings dialog instead.
     */
    public static void showDialog(Activity activity, String message, int requestCode) {
        showPermissionSettingsDialog(activity, message, requestCode);
    }
}
