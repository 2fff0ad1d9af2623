/*
 * Decodes the text of a barcode or QR code from an image file or a Bitmap with ZBar. decodeBitmap
 * copies the ARGB pixels into a ZBar image, converts it to grayscale and passes it to scanSymbols.
 * scanSymbols builds a fresh scanner limited to SUPPORTED_TYPES and returns the first non-empty
 * symbol text. A null bitmap, a scan with no symbols or any exception yields null.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zbar.BarcodeFormat;
import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QrCodeDecoder {

    /**
     * Every scan builds a new scanner from this list, so an entry added later applies to the next
     * createScanner call.
     */
    public static final List<BarcodeFormat> SUPPORTED_TYPES = new ArrayList<>();

    static {
        // barcodes that are supported
        SUPPORTED_TYPES.add(BarcodeFormat.CODE39);
        SUPPORTED_TYPES.add(BarcodeFormat.EAN13);
        SUPPORTED_TYPES.add(BarcodeFormat.ISBN10);
        SUPPORTED_TYPES.add(BarcodeFormat.UPCA);
        SUPPORTED_TYPES.add(BarcodeFormat.PDF417);
        SUPPORTED_TYPES.add(BarcodeFormat.QRCODE);
    }

    public static String decodeFromPath(String fullPath) {
        final Bitmap bitmap = BGAQRCodeUtil.getDecodeAbleBitmap(fullPath);
        return decodeBitmap(bitmap);
    }

    public static String decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            Image image;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // RGB4 takes one packed int per pixel, which matches the int array Bitmap.getPixels
            // fills with a row stride equal to the width.
            image = new Image(w, h, "RGB4");
            int[] data = new int[w * h];
            bitmap.getPixels(data, 0, w, 0, 0, w, h);
            image.setData(data);
            return scanSymbols(image.convert("Y800"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ImageScanner createScanner() {
        ImageScanner scanner = new ImageScanner();
        // Scans every third pixel row and column.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        // Symbol type 0 addresses all symbologies, so this disables every format before the loop
        // re-enables only the listed ones.
        scanner.setConfig(0, Config.ENABLE, 0);

        // set barcodes that are supported
        for (BarcodeFormat s : SUPPORTED_TYPES) {
            scanner.setConfig(s.getId(), Config.ENABLE, 1);
        }
        return scanner;
    }

    public static String scanSymbols(Image img) {
        ImageScanner scanner = createScanner();
        // scanImage returns the number of symbols found; zero leaves nothing to read.
        if (scanner.scanImage(img) == 0) return null;

        SymbolSet syms = scanner.getResults();
        for (Symbol sym : syms) {
            if (sym.getType() != 0) {
                String result;
                // StandardCharsets exists from API 19, so older devices use ZBar's own string
                // conversion instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    result = new String(sym.getDataBytes(), StandardCharsets.UTF_8);
                } else {
                    result = sym.getData();
                }
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        }
        return null;
    }
}
