/*
 * A single-choice dialog that keeps its title, items, checked position and request code in the
 * fragment arguments, so they survive recreation by the system. Listeners are looked up each time
 * through the current host activity rather than held. Tapping an item reports onItemSelected and
 * then closes the dialog, which leads to onDismiss. Back or an outside touch reports onCancel and
 * then onDismiss.
 */
package common.modules.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A single-choice list dialog. The host activity implements SelectionCallbacks; the listener is
 * looked up through it, so a dialog restored by the system reaches the new activity instance.
 */
public class SelectionDialogs extends DialogFragment {

    public static final String TAG = "SelectionDialogs";

    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_CHECKED = "checked";
    private static final String ARG_REQUEST_CODE = "request_code";

    /**
     * create() takes no request code, so its dialogs report this one.
     */
    public static final int DEFAULT_REQUEST_CODE = 0;

    public interface SelectionCallbacks {
        SelectionListener getSelectionListener();
    }

    public interface SelectionListener {
        void onCancel(int requestCode);

        void onItemSelected(int requestCode, int pos);

        void onDismiss(int requestCode);
    }

    /**
     * The title is resolved to a string now, with the given activity. checked goes to
     * setSingleChoiceItems, where -1 shows no item as checked.
     */
    public static SelectionDialogs create(int titleRes, String[] items, int checked, Activity activity) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, activity.getString(titleRes));
        args.putStringArray(ARG_ITEMS, items);
        args.putInt(ARG_CHECKED, checked);
        args.putInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE);
        SelectionDialogs dialog = new SelectionDialogs();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The activity must be a FragmentActivity, or the cast throws ClassCastException.
     */
    public void show(Activity activity) {
        show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }

    /**
     * Returns null while the fragment is detached or when the host does not implement
     * SelectionCallbacks, so every caller checks for null.
     */
    public SelectionListener getListener() {
        if (getActivity() instanceof SelectionCallbacks) {
            return ((SelectionCallbacks) getActivity()).getSelectionListener();
        }
        return null;
    }

    public int getRequestCode() {
        // requireArguments throws IllegalStateException if the dialog was made without create.
        return requireArguments().getInt(ARG_REQUEST_CODE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(args.getStringArray(ARG_ITEMS), args.getInt(ARG_CHECKED), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is fetched at tap time, so a restored dialog reaches the
                        // current activity.
                        SelectionListener listener = getListener();
                        if (listener != null) {
                            listener.onItemSelected(getRequestCode(), which);
                        }
                        // Allowing state loss lets the tap close the dialog even after the
                        // activity has saved its state; this dismiss leads to onDismiss below.
                        dismissAllowingStateLoss();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The base class runs first; the listener is then told, if the host still provides one.
        super.onCancel(dialog);
        SelectionListener listener = getListener();
        if (listener != null) {
            listener.onCancel(getRequestCode());
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs after every close, whether by tap, back or outside touch, so the host can clean up
        // in one place.
        super.onDismiss(dialog);
        SelectionListener listener = getListener();
        if (listener != null) {
            listener.onDismiss(getRequestCode());
        }
    }
}
