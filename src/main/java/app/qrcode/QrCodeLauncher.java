/*
 * Routes scanned text. Content that starts with "http" in any case, https included, and that
 * WhitelistManager accepts is opened trimmed through AppLauncher. Anything else, rejected links
 * included, is shown raw in QrCodeActivity.
 */
package app.qrcode;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.content.WhitelistManager;
import app.launcher.AppLauncher;
import mo.gov.iam.activity.QrCodeActivity;

public class QrCodeLauncher {

    public static void openScanResult(@NonNull Activity activity, @NonNull String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (content.toLowerCase().startsWith("http")) {
            if (WhitelistManager.getInstance().isAllowed(content)) {
                AppLauncher.openUrl(activity, content.trim(), "");
            } else {
                QrCodeActivity.start(activity, content);
            }
        } else {
            QrCodeActivity.start(activity, content);
        }
    }
}
