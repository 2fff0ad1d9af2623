/*
 * Holds the activity and the item from before compression, and answers each compression outcome
 * for them. Cancel and failure go through the activity's dispatchRunnable with a runnable. Success
 * builds the compressed item and finishes the activity directly.
 */
package mo.gov.iam.component.picker;

import app.util.FileUtils;

/**
 * Receives the compression outcome and finishes the picker with it.
 */
public class CompressCallback implements MediaManager.CompressListener {

    public final VideoPickerActivity activity;
    public final MediaItem item;

    public CompressCallback(VideoPickerActivity activity, MediaItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onCanceled() {
        activity.dispatchRunnable(new CancelRunnable(this), true);
    }

    @Override
    public void onFailure(Exception e) {
        activity.dispatchRunnable(new ErrorRunnable(this), true);
    }

    /**
     * Progress is ignored, so the display shown by compressAndReturn stays up until an outcome
     * arrives.
     */
    @Override
    public void onProgress(double percent) {
    }

    /**
     * The new item takes its path, size and dimensions from the compressed file but copies
     * duration and source type from the original item; setCompressed(true) marks it for the
     * caller.
     */
    @Override
    public void onSuccess(String filePath, int width, int height) {
        activity.dismissProgress();
        MediaItem _item = new MediaItem();
        _item.setFilePath(filePath);
        _item.setFileSize(FileUtils.getFileSize(filePath));
        _item.setDuration(this.item.getDuration());
        _item.setWidth(width);
        _item.setHeight(height);
        _item.setSourceType(this.item.getSourceType());
        _item.setCompressed(true);
        activity.finishWithResult(_item);
    }
}
