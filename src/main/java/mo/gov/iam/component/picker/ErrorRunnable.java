package mo.gov.iam.component.picker;

/**
 * Falls back to the uncompressed item when compression fails.
 */
public class ErrorRunnable implements Runnable {
    public final CompressCallback callback;

    public ErrorRunnable(CompressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Progress is dismissed before finishing. The item returned is the one given to
        // compressAndReturn, with its flags unchanged.
        callback.activity.dismissProgress();
        callback.activity.finishWithResult(callback.item);
    }
}
