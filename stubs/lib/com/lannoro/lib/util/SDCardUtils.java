// Stand-in for the storage helper of the com.lannoro.lib utility library (proprietary, served by
// no registry): folders in the app's cache directory.
package com.lannoro.lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class SDCardUtils {

    private SDCardUtils() {
    }

    /**
     * The folder dirName inside the app's external cache directory when external storage is
     * mounted, otherwise inside its internal cache directory; the folder is created if missing.
     */
    public static File getCacheDir(Context context, String dirName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
