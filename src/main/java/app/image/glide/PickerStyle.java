package app.image.glide;

import com.luck.picture.lib.style.PictureParameterStyle;

/**
 * Style handed to the PictureSelector builder by the image, video and QR-code pickers. Its colours
 * are left unset (0), so the picker takes them from the theme passed with R.style.PictureTheme.
 */
public final class PickerStyle {

    public static PictureParameterStyle create() {
        // Each call returns a new style, so one picker's changes never reach another.
        return new PictureParameterStyle();
    }
}
