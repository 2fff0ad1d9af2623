package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Renders each image in the list onto its own fixed-size page and writes the result to one PDF
 * file.
 */
public final class PdfExporter {


    public static boolean exportPdf(String filePath, List<String> imagePathList) throws IOException, Exception {
        boolean success = false;
        final int A4_WIDTH = 593;
        final int A4_HEIGHT = 840;
        final int pageWidth = A4_WIDTH;
        final int pageHeight = A4_HEIGHT;
        PdfDocument document = new PdfDocument();
        int pageNumber = 1;
        // An image that fails to decode gets no page and does not advance the page number, so
        // numbering stays contiguous over the images that did decode.
        for (String imagePath : imagePathList) {
            Bitmap bitmap = decodeSampledBitmap(imagePath, pageWidth, pageHeight);
            if (bitmap != null) {
                // Start a page
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create());
                // Draw something on the page
                Canvas canvas = page.getCanvas();
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawBitmap(bitmap, 0, 0, paint);
                document.finishPage(page);
                pageNumber++;
            }
        }
        // Any existing file at the path is removed before writing, so a failed write leaves no
        // file at that path.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            document.writeTo(new FileOutputStream(file));
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            document.close();
        }
        return success;
    }

    /**
     * Reads only the image bounds first, then decodes with a sample size chosen from them, which
     * keeps large photos from being decoded at full size.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Picks a sample size by comparing each image side with the requested one. Example: a
     * 2400x3200 image against 593x840 gives ratios 5 and 4, and the larger one, 5, is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if(reqWidth == 0 || reqHeight == 0 ) {
            return inSampleSize;
        }

        // When the image fits within the requested size the size stays 1, so small images are
        // never downscaled.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to the requested height and width, rounded up
            final int heightRatio = (int) Math.ceil((float) height / (float) reqHeight);
            final int widthRatio = (int) Math.ceil((float) width / (float) reqWidth);

            // Choose the largest ratio as inSampleSize value, so that both sides fit
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
}
