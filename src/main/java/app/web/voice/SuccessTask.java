/*
 * Runs on the UI thread after successful video compression: hides the loading indicator and
 * reports a new item built from the compressed file.
 */
package app.web.voice;

import mo.gov.iam.component.picker.MediaItem;
import mo.gov.iam.component.webview.WebViewActivity;

import app.util.FileUtils;

public class SuccessTask implements Runnable {
    public final MediaCallback mediaCallback;
    public final String path;
    public final int width;
    public final int height;

    public SuccessTask(MediaCallback mediaCallback, String path, int width, int height) {
        this.mediaCallback = mediaCallback;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        ((WebViewActivity) WebViewManager.getActivityRef(mediaCallback.webViewManager).get()).hideLoading();
        // The fresh item takes its path, file URI and size from the compressed output, while
        // duration and source type are carried over from the original item; it is flagged as
        // compressed.
        MediaItem resultItem = new MediaItem();
        resultItem.setFilePath(this.path);
        resultItem.setPdfPath(FileUtils.toFileUri(this.path));
        resultItem.setDuration(this.mediaCallback.item.getDuration());
        resultItem.setWidth(this.width);
        resultItem.setHeight(this.height);
        resultItem.setSourceType(this.mediaCallback.item.getSourceType());
        resultItem.setCompressed(true);
        WebViewManager.sendItemStatic(this.mediaCallback.webViewManager, resultItem);
    }
}
