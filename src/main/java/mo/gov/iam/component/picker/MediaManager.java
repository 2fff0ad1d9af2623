/*
 * Video compression helpers built on Mp4Composer. compress re-encodes a file to AVC at a size
 * chosen from a quality name and reports through CompressListener. getCompressRatio and
 * parseVideoQuality map the same names to numbers. Names are matched against the lowercase enum
 * names high, medium and low, and any other value gets a default. Output goes to a timestamped
 * VID_ path in the compress directory.
 */
package mo.gov.iam.component.picker;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.daasuu.mp4compose.VideoFormatMimeType;
import com.daasuu.mp4compose.composer.Mp4Composer;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.storage.StorageDirs;
import app.util.FileUtils;

public final class MediaManager {
    public interface CompressListener {
        void onProgress(double progress);

        void onFailure(Exception e);

        void onSuccess(String outputPath, int outputWidth, int outputHeight);

        void onCanceled();
    }

    /**
     * The output path and size are fixed before starting so the callbacks can report them. On
     * cancel or failure the partial output file is deleted before the listener is told. A null
     * listener is allowed and only suppresses the callbacks.
     */
    public static void compress(@NonNull String filePath,
                                @NonNull String compressedQuality,
                                CompressListener listener) {
        final String outputPath = createVideoPath(StorageDirs.getCompressDir());
        final MediaManager.VideoSize videoSize = new MediaManager.VideoSize(compressedQuality);

        Mp4Composer mp4Composer = new Mp4Composer(filePath, outputPath);
        // Medium, empty or unknown quality keeps 540x960; high gives 720x1280 and low 480x800. The
        // source's aspect ratio is never read.
        mp4Composer.size(videoSize.width, videoSize.height);

        mp4Composer.videoFormatMimeType(VideoFormatMimeType.AVC);
        mp4Composer.listener(new Mp4Composer.Listener() {

            @Override
            public void onProgress(double progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onCanceled() {
                FileUtils.deletePath(outputPath);
                if (listener != null) {
                    listener.onCanceled();
                }
            }

            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onSuccess(outputPath, videoSize.width, videoSize.height);
                }
            }

            @Override
            public void onFailed(Exception exception) {
                FileUtils.deletePath(outputPath);
                if (listener != null) {
                    listener.onFailure(exception);
                }
            }
        });

        mp4Composer.start();
    }

    /**
     * High returns 0.8, medium 0.5 and low 0.3. Empty, null or unrecognised names return 1.0;
     * "High" with a capital letter is unrecognised, because matching is against the lowercase enum
     * name.
     */
    public static float getCompressRatio(String compressedQuality) {
        if (TextUtils.isEmpty(compressedQuality)) {
            return 1.0f;
        }

        if (TextUtils.equals(CompressedQuality.High.toString().toLowerCase(), compressedQuality)) {
            return 0.8f;
        } else if (TextUtils.equals(CompressedQuality.Medium.toString().toLowerCase(), compressedQuality)) {
            return 0.5f;
        } else if (TextUtils.equals(CompressedQuality.Low.toString().toLowerCase(), compressedQuality)) {
            return 0.3f;
        }

        return 1.0f;
    }

    /**
     * Maps the page's videoQuality to MediaStore.EXTRA_VIDEO_QUALITY: "low" gives 0, anything
     * else, including none, gives 1 (high).
     */
    public static float parseVideoQuality(String videoQuality) {
        return TextUtils.equals(CompressedQuality.Low.toString().toLowerCase(), videoQuality) ? 0 : 1;
    }

    public static class VideoSize {

        /**
         * The fields start at the medium size, so any name other than high or low keeps 540x960.
         */
        public int width = 540;
        public int height = 960;

        public VideoSize(String compressedQuality) {
            if (TextUtils.equals(CompressedQuality.High.toString().toLowerCase(), compressedQuality)) {
                width = 720;
                height = 1280;
            } else if (TextUtils.equals(CompressedQuality.Low.toString().toLowerCase(), compressedQuality)) {
                width = 480;
                height = 800;
            }
        }
    }

    /**
     * Returns parentDir/VID_ plus a yyyyMMdd_HHmmss timestamp and .mp4; no file is created here.
     */
    public static String createVideoPath(String parentDir) {
        String fileName = parentDir + "/" + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + ".mp4";
        return fileName;
    }

 /**
  * The constant names, lowercased, are the quality strings the methods above accept.
  */
 public enum CompressedQuality {
        High,
        Medium,
        Low;
        CompressedQuality() {
        }
    }

}
