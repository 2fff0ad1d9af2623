// Stand-in for cn.bingoogolapple.qrcode.zbar.BarcodeFormat (BGAQRCode-Android, which no reachable
// registry serves): the ZBar symbol types a scanner may be limited to; getId() is the type id that
// ImageScanner.setConfig takes.
package cn.bingoogolapple.qrcode.zbar;

import net.sourceforge.zbar.Symbol;

/**
 * Six formats only; the library also has EAN8, CODE128 and more.
 */
public final class BarcodeFormat {
    public static final BarcodeFormat ISBN10 = new BarcodeFormat(Symbol.ISBN10, "ISBN10");
    public static final BarcodeFormat UPCA = new BarcodeFormat(Symbol.UPCA, "UPCA");
    public static final BarcodeFormat EAN13 = new BarcodeFormat(Symbol.EAN13, "EAN13");
    public static final BarcodeFormat CODE39 = new BarcodeFormat(Symbol.CODE39, "CODE39");
    public static final BarcodeFormat PDF417 = new BarcodeFormat(Symbol.PDF417, "PDF417");
    public static final BarcodeFormat QRCODE = new BarcodeFormat(Symbol.QRCODE, "QRCODE");

    private final int id;
    private final String name;

    private BarcodeFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
