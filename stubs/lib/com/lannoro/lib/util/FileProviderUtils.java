// Stand-in for the FileProvider helper of the com.lannoro.lib utility library (proprietary, served
// by no registry): a content:// Uri for a file through androidx FileProvider, whose authority is
// "<packageName>.fileprovider" (the manifest must declare that provider).
package com.lannoro.lib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileProviderUtils {

    private FileProviderUtils() {
    }

    private static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * From Android 7 a file:// Uri may not leave the app, so a FileProvider Uri is used there.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        }
        return Uri.fromFile(file);
    }
}
