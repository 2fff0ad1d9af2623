package codec.qr.scan.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;

import mo.gov.iam.application.CustomApplication;

/**
 * Loads a picture picked from the album as a Bitmap small enough to scan for a code.
 */
public final class BitmapLoader {

    /**
     * The picture is scaled down by powers of two until its longer side is at most this.
     */
    public static final int MAX_SIDE = 1280;

    /**
     * path is a file path or a content:// Uri string. Returns null when the picture cannot be read.
     */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass reads only the size into outWidth and outHeight; it returns no pixels.
            options.inJustDecodeBounds = true;
            decode(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int longer = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            // Example: a 4000 px longer side gives 4000, 2000, then 1000, so sampleSize 4. Powers
            // of two match how the decoder rounds the sample size.
            while (longer / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // A content Uri is opened again here, since decode reads a fresh stream on each call.
            return decode(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap decode(String path, BitmapFactory.Options options) throws Exception {
        if (path.startsWith("content://")) {
            InputStream in = CustomApplication.getInstance().getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
