/*
 * Runs on the UI thread when video compression is canceled: hides the loading indicator, then
 * sends a null item so the pending media callback fails.
 */
package app.web.voice;

import mo.gov.iam.component.webview.WebViewActivity;

public class CancelTask implements Runnable {
    public final MediaCallback mediaCallback;

    public CancelTask(MediaCallback mediaCallback) {
        this.mediaCallback = mediaCallback;
    }

    @Override
    public void run() {
        ((WebViewActivity) WebViewManager.getActivityRef(this.mediaCallback.webViewManager).get()).hideLoading();
        WebViewManager.sendItemStatic(this.mediaCallback.webViewManager, null);
    }
}
