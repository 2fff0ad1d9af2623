// Stand-in for com.daasuu.mp4compose.composer.Mp4Composer (Mp4Composer-android, served only by
// JitPack). Transcoding needs the device's codecs, so this copies the source file to the
// destination unchanged on a background thread, reporting progress by bytes copied, then
// completion or failure; the size and codec settings are kept but not applied.
package com.daasuu.mp4compose.composer;

import com.daasuu.mp4compose.VideoFormatMimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Mp4Composer {

    private final String srcPath;
    private final String destPath;
    private int outputWidth;
    private int outputHeight;
    private VideoFormatMimeType videoFormatMimeType = VideoFormatMimeType.AVC;
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
        return this;
    }

    public Mp4Composer videoFormatMimeType(VideoFormatMimeType videoFormatMimeType) {
        this.videoFormatMimeType = videoFormatMimeType;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts on a background thread; the listener is called on that thread.
     */
    public Mp4Composer start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy();
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        }, "Mp4Composer").start();
        return this;
    }

    private void copy() throws IOException {
        File src = new File(srcPath);
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = src.length();
        long copied = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                copied += n;
                if (listener != null && total > 0) {
                    listener.onProgress((double) copied / total);
                }
            }
        }
        if (listener != null && total == 0) {
            listener.onProgress(1.0);
        }
    }

    public interface Listener {
        /** @param progress from 0 to 1 */
        void onProgress(double progress);

        void onCompleted();

        /**
         * Never called here, as this stub has no cancel(); the library calls it after cancel().
         */
        void onCanceled();

        void onFailed(Exception exception);
    }
}
