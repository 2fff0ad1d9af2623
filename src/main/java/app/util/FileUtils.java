package app.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Static helpers for local files.
 */
public final class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. A missing file is ignored.
     */
    public static void deleteFile(File file) {
        // Ends quietly on null or a missing path, so deleting twice does no harm.
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first, because File.delete fails on a directory that still holds entries.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error; then only the final delete below is tried.
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    public static void deletePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteFile(new File(path));
    }

    /**
     * The path as a file:// URL, unencoded, so stripping the scheme gives the path back.
     */
    public static String toFileUri(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("file://")) {
            return path;
        }
        return "file://" + path;
    }

    /**
     * Size in bytes, or 0 when the file does not exist.
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return new File(path).length();
    }
}
