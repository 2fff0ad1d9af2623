// Stand-in for cn.bingoogolapple.qrcode.core.BGAQRCodeUtil (BGAQRCode-Android, which no reachable
// registry serves): loads a picture file as a Bitmap small enough to decode.
package cn.bingoogolapple.qrcode.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BGAQRCodeUtil {

    /** Pictures are scaled down by powers of two until their longer side is at most this. */
    private static final int MAX_SIDE = 1024;

    private BGAQRCodeUtil() {
    }

    /**
     * @return the picture at picturePath, scaled down when large, or null when it cannot be read
     */
    public static Bitmap getDecodeAbleBitmap(String picturePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            int longer = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            while (longer / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(picturePath, options);
        } catch (Exception e) {
            return null;
        }
    }
}
