/*
 * Runs when compression is canceled: it hides the progress display and finishes the picker with no
 * item, reaching the activity through the callback it holds.
 */
package mo.gov.iam.component.picker;

public class CancelRunnable implements Runnable {
    public final CompressCallback callback;

    public CancelRunnable(CompressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.dismissProgress();
        callback.activity.finishWithResult(null);
    }
}
