// Stand-in for net.sourceforge.zbar.ImageScanner (the ZBar Java binding, shipped only inside the
// BGAQRCode zbar module, which no reachable registry serves). The decoding is done by ZXing
// (com.google.zxing:core), limited to the symbol types enabled with setConfig.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {

    /** All ZBar symbol types this stand-in can decode. */
    private static final int[] ALL_TYPES = {Symbol.EAN8, Symbol.UPCE, Symbol.ISBN10, Symbol.UPCA, Symbol.EAN13,
            Symbol.ISBN13, Symbol.I25, Symbol.DATABAR, Symbol.DATABAR_EXP, Symbol.CODABAR, Symbol.CODE39,
            Symbol.PDF417, Symbol.QRCODE, Symbol.CODE93, Symbol.CODE128};

    private final Set<Integer> enabled = new LinkedHashSet<>();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public ImageScanner() {
        for (int type : ALL_TYPES) {
            enabled.add(type);
        }
    }

    /**
     * @param symbol a Symbol type, or 0 for all types
     * @param config a Config name; only Config.ENABLE changes what is decoded
     */
    public void setConfig(int symbol, int config, int value) {
        if (config != Config.ENABLE) {
            return;
        }
        if (symbol == 0) {
            for (int type : ALL_TYPES) {
                setEnabled(type, value != 0);
            }
        } else {
            setEnabled(symbol, value != 0);
        }
    }

    /**
     * Decodes image (Y800/GREY bytes or RGB4 pixels).
     *
     * @return the number of barcodes found
     */
    public int scanImage(Image image) {
        // At most one barcode is reported per image, because ZXing's single-result reader is used,
        // so this returns only 0 or 1; ZBar reports every barcode it finds in the image.
        List<Symbol> found = new ArrayList<>();
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (int type : enabled) {
            formats.add(toZxing(type));
        }
        if (!formats.isEmpty()) {
            Result result = decode(luminanceOf(image), formats);
            if (result != null) {
                found.add(new Symbol(toZbar(result.getBarcodeFormat()), result.getText()));
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private void setEnabled(int type, boolean on) {
        if (on) {
            enabled.add(type);
        } else {
            enabled.remove(type);
        }
    }

    private static LuminanceSource luminanceOf(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (image.getBytes() != null) {
            return new PlanarYUVLuminanceSource(image.getBytes(), width, height, 0, 0, width, height, false);
        }
        return new RGBLuminanceSource(width, height, image.getPixels());
    }

    private static Result decode(LuminanceSource source, Set<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        // The local-threshold binarizer suits photos; the global one suits flat, clean images.
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // try the other binarizer
        } finally {
            reader.reset();
        }
        try {
            return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static BarcodeFormat toZxing(int type) {
        switch (type) {
            case Symbol.EAN8:
                return BarcodeFormat.EAN_8;
            case Symbol.UPCE:
                return BarcodeFormat.UPC_E;
            case Symbol.UPCA:
                return BarcodeFormat.UPC_A;
            case Symbol.I25:
                return BarcodeFormat.ITF;
            case Symbol.DATABAR:
                return BarcodeFormat.RSS_14;
            case Symbol.DATABAR_EXP:
                return BarcodeFormat.RSS_EXPANDED;
            case Symbol.CODABAR:
                return BarcodeFormat.CODABAR;
            case Symbol.CODE39:
                return BarcodeFormat.CODE_39;
            case Symbol.PDF417:
                return BarcodeFormat.PDF_417;
            case Symbol.QRCODE:
                return BarcodeFormat.QR_CODE;
            case Symbol.CODE93:
                return BarcodeFormat.CODE_93;
            case Symbol.CODE128:
                return BarcodeFormat.CODE_128;
            default:
                // EAN13 and the ISBN types, which are EAN-13 codes
                return BarcodeFormat.EAN_13;
        }
    }

    private int toZbar(BarcodeFormat format) {
        switch (format) {
            case EAN_8:
                return Symbol.EAN8;
            case UPC_E:
                return Symbol.UPCE;
            case UPC_A:
                return Symbol.UPCA;
            case ITF:
                return Symbol.I25;
            case RSS_14:
                return Symbol.DATABAR;
            case RSS_EXPANDED:
                return Symbol.DATABAR_EXP;
            case CODABAR:
                return Symbol.CODABAR;
            case CODE_39:
                return Symbol.CODE39;
            case PDF_417:
                return Symbol.PDF417;
            case QR_CODE:
                return Symbol.QRCODE;
            case CODE_93:
                return Symbol.CODE93;
            case CODE_128:
                return Symbol.CODE128;
            case EAN_13:
                if (enabled.contains(Symbol.EAN13)) {
                    return Symbol.EAN13;
                }
                return enabled.contains(Symbol.ISBN13) ? Symbol.ISBN13 : Symbol.ISBN10;
            default:
                return Symbol.NONE;
        }
    }
}
