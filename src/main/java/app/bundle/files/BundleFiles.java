/*
 * Works out where a version's downloaded JS bundle sits under the app's cache folder and whether
 * that file exists. getBundlePath builds the full path, and isDownloaded checks that path on disk.
 */
package app.bundle.files;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lannoro.lib.util.SDCardUtils;

import java.io.File;

import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.application.CustomApplication;

public final class BundleFiles {

    public static File getCacheDir() {
        return SDCardUtils.getCacheDir(CustomApplication.getInstance(), "files/.jsbundle");
    }

    /**
     * Returns false when no path can be built, so a missing cache folder or bundle directory
     * counts as not downloaded.
     */
    public static boolean isDownloaded(@NonNull AppVersion app) {
        String bundlePath = getBundlePath(app);

        if (TextUtils.isEmpty(bundlePath)) {
            return false;
        }

        File file = new File(bundlePath);
        if (file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Returns null if the version has no local bundle directory or no cache folder is available.
     * Otherwise it joins the cache path, a separator and the version's bundle file path.
     */
    public static String getBundlePath(AppVersion app) {
        if (TextUtils.isEmpty(app.getLocalBundleDir())) {
            return null;
        }

        File cacheDir = getCacheDir();
        if (cacheDir == null) {
            return null;
        }

        return new StringBuffer()
                .append(cacheDir.getAbsolutePath())
                .append(File.separator)
                .append(app.getBundleFilePath())
                .toString();
    }

    public static boolean isValid(AppVersion app) {
        return true;
    }
}
