package app.storage;

import android.Manifest;
import android.os.Build;
import android.os.Environment;

import com.lannoro.lib.util.SDCardUtils;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;
import mo.gov.iam.application.CustomApplication;

public final class StorageDirs {

    /**
     * Get files directory
     *
     * @return file directory
     */
    public static String getFilesDir() {
        return getOrCreateDir("files");
    }

    /**
     * Get Camera directory
     *
     * @return Camera directory
     */
    public static String getCameraDir() {
        return getOrCreateDir("Camera");
    }


    /**
     * get audio directory
     *
     * @return audio directory
     */
    public static String getAudioDir() {
        // Only this getter appends a trailing separator, so callers can concatenate a file name
        // directly.
        return getOrCreateDir("audio") + File.separator;
    }

    /**
     * Get compressed folder
     *
     * @return compressed folder
     */
    public static String getCompressDir() {
        return getOrCreateDir("compress");
    }

    /**
     * Get pdf folder
     *
     * @return pdf folder
     */
    public static String getPdfDir() {
        return getOrCreateDir("pdf");
    }

    /**
     * get file directory
     *
     * @param dirType directory name
     * @return full path
     */
    public static String getOrCreateDir(String dirType) {
        String dirPath;
        File file;
        // Shared external storage is used only below API 29 and only while write permission is
        // held; otherwise the app-specific cache folder is used, so the same dirType can resolve
        // to two different places.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                && (EasyPermissions.hasPermissions(CustomApplication.getInstance(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}))) {
            //readable
            file = new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + "iam.mo/"
                    + dirType);
            if (!file.exists()) {
                // The mkdirs result is not checked, so the returned path may name a folder that
                // does not exist.
                file.mkdirs();
            }
            dirPath = file.getPath();
        } else {
            //private directory cannot be read
            file = SDCardUtils.getCacheDir(CustomApplication.getInstance(),
                    "files" + "/" + dirType);
            if (!file.exists()) {
                file.mkdirs();
            }
            dirPath = file.getPath();
        }
        return dirPath;
    }
}
