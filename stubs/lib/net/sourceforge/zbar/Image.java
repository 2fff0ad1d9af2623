// Stand-in for net.sourceforge.zbar.Image (the ZBar Java binding, shipped only inside the
// BGAQRCode zbar module, which no reachable registry serves): image data for ImageScanner, either
// packed pixels ("RGB4": one ARGB int per pixel) or grey levels ("Y800"/"GREY": one byte per
// pixel). convert() turns RGB4 into Y800.
package net.sourceforge.zbar;

public class Image {

    private final int width;
    private final int height;
    private int[] pixels;
    private byte[] bytes;

    /**
     * @param format "RGB4" for setData(int[]), "Y800" or "GREY" for setData(byte[])
     */
    public Image(int width, int height, String format) {
        // This stub ignores format and treats byte data as grey levels; ZBar's Image reads data by
        // its format.
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setData(int[] data) {
        this.pixels = data;
        this.bytes = null;
    }

    public void setData(byte[] data) {
        this.bytes = data;
        this.pixels = null;
    }

    int[] getPixels() {
        return pixels;
    }

    byte[] getBytes() {
        return bytes;
    }

    /**
     * @param format "Y800" or "GREY"; the only conversion this stand-in makes is to grey levels
     */
    public Image convert(String format) {
        if (!"Y800".equals(format) && !"GREY".equals(format)) {
            throw new UnsupportedOperationException("cannot convert to " + format);
        }
        Image grey = new Image(width, height, format);
        if (bytes != null) {
            grey.setData(bytes);
            return grey;
        }
        byte[] luminance = new byte[width * height];
        for (int i = 0; i < luminance.length; i++) {
            int pixel = pixels[i];
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = pixel & 0xff;
            // Green counts double, as in the usual quick luminance formula.
            luminance[i] = (byte) ((r + 2 * g + b) / 4);
        }
        grey.setData(luminance);
        return grey;
    }
}
