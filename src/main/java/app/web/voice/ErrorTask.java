/*
 * Runs on the UI thread when video compression fails: hides the loading indicator, then sends the
 * original uncompressed item to the pending media callback.
 */
package app.web.voice;

import mo.gov.iam.component.webview.WebViewActivity;

public class ErrorTask implements Runnable {
    public final MediaCallback mediaCallback;

    public ErrorTask(MediaCallback mediaCallback) {
        this.mediaCallback = mediaCallback;
    }

    @Override
    public void run() {
        ((WebViewActivity) WebViewManager.getActivityRef(this.mediaCallback.webViewManager).get()).hideLoading();
        WebViewManager.sendItemStatic(this.mediaCallback.webViewManager, this.mediaCallback.item);
    }
}
