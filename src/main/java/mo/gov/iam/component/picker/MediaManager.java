package mo.gov.iam.component.picker;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.daasuu.mp4compose.VideoFormatMimeType;

import j.b.a.b.f;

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

    public static void compress(@NonNull String filePath,
                                @NonNull String compressedQuality,
                                CompressListener listener) {
        final String outputPath = createVideoPath(StorageDirs.getCompressDir());
        final MediaManager.VideoSize videoSize = new MediaManager.VideoSize(compressedQuality);

        f  mp4Composer = new f(filePath, outputPath);
        mp4Composer.b(videoSize.width, videoSize.height);

        mp4Composer.a(VideoFormatMimeType.AVC);
        mp4Composer.a(new f.c() {

            @Override
            public void a(double progress) {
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
            public void a() {
                if (listener != null) {
                    listener.onSuccess(outputPath, videoSize.width, videoSize.height);
                }
            }

            @Override
            public void a(Exception exception) {
                FileUtils.deletePath(outputPath);
                if (listener != null) {
                    listener.onFailure(exception);
                }
            }
        });

        mp4Composer.b();
    }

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

    public static class VideoSize {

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

    public static String createVideoPath(String parentDir) {
        String fileName = parentDir + "/" + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + ".mp4";
        return fileName;
    }

 public enum CompressedQuality {
        High,
        Medium,
        Low;
        CompressedQuality() {
        }
    }

}
