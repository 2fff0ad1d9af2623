package mo.gov.iam.general.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * MIME types looked up from file extensions.
 */
public final class MimeUtils {

    /**
     * The MIME type for the extension of the file name in path, or defaultType when the name has
     * no extension or the extension is unknown.
     */
    public static String getMimeType(String path, String defaultType) {
        if (TextUtils.isEmpty(path)) {
            return defaultType;
        }
        // Only the file name is searched, so a dot in a folder such as /a.b/file is not read as an
        // extension.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A name ending in a dot, as in "report.", counts as having no extension.
        if (dot < 0 || dot == name.length() - 1) {
            return defaultType;
        }
        // MimeTypeMap looks up lowercase extensions, so "PHOTO.JPG" resolves like "photo.jpg".
        // Locale.ROOT avoids locale-specific case rules.
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return TextUtils.isEmpty(type) ? defaultType : type;
    }
}
