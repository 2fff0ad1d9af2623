/*
 * Receives video compression results for one item and passes each outcome to the UI thread as a
 * SuccessTask, CancelTask or ErrorTask, each of which answers through the media callback id held
 * by WebViewManager.
 */
package app.web.voice;

import mo.gov.iam.component.picker.MediaItem;
import mo.gov.iam.component.picker.MediaManager;
import mo.gov.iam.component.webview.WebViewActivity;

public class MediaCallback implements MediaManager.CompressListener {
    public final WebViewManager webViewManager;
    public final MediaItem item;

    public MediaCallback(WebViewManager instance, MediaItem item) {
        webViewManager = instance;
        this.item = item;
    }

    @Override
    public void onSuccess(final String path, final int width, final int height) {
        // If the activity is already gone, the outcome is dropped and no callback is sent.
        if (null == WebViewManager.getActivityRef(webViewManager).get()) {
            return;
        }

        ((WebViewActivity) WebViewManager.getActivityRef(webViewManager).get()).runOnUi(new SuccessTask(this, path, width, height));
    }

    @Override
    public void onCanceled() {
        if (null == WebViewManager.getActivityRef(webViewManager).get()) {
            return;
        }

        ((WebViewActivity) WebViewManager.getActivityRef(webViewManager).get()).runOnUi(new CancelTask(this));
    }

    @Override
    public void onFailure(Exception e) {
        if (null == WebViewManager.getActivityRef(webViewManager).get()) {
            return;
        }

        ((WebViewActivity) WebViewManager.getActivityRef(webViewManager).get()).runOnUi(new ErrorTask(this));
    }

    /**
     * Progress is ignored; the loading indicator stays until an outcome arrives.
     */
    @Override
    public void onProgress(double progress) {
    }
}
