// Stand-in for net.sourceforge.zbar.Config (the ZBar Java binding, shipped only inside the
// BGAQRCode zbar module, which no reachable registry serves): scanner setting names.
package net.sourceforge.zbar;

public final class Config {
    /** Enables (1) or disables (0) a symbol type. */
    public static final int ENABLE = 0;
    /** Scan density across the image, in pixels between scanned lines. */
    public static final int X_DENSITY = 0x100;
    /** Scan density down the image, in pixels between scanned lines. */
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
