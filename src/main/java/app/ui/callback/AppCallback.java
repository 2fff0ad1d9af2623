/*
 * Declares five no-argument hooks for success, failure, progress, completion and cancel.
 */
package app.ui.callback;

public interface AppCallback {

    void onSuccess();
    void onFailure();
    void onProgress();
    void onComplete();
    void onCancel();
}
