package app.core.feature.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.dialog.DialogUtils;
import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.prefs.PrefKeys;
import app.util.IntentUtils;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.appupgrade.AppUpgrade;
import mo.gov.iam.friend.R;

/**
 * Checks whether a newer release of this app (version code 20003) is out and offers to download
 * it. The last answer of the server is kept in PrefKeys.appUpgrade.
 */
public final class AppUpdater {

    public static void checkUpdate(@NonNull final Activity activity) {
        // The request runs on the io scheduler, and the answer is handled on the main thread,
        // where dialogs can be shown.
        ApiClient.getInstance().createDefaultService(UpgradeApi.class)
                .getAppUpgrade()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<AppUpgrade>() {
                    @Override
                    public void onResponse(AppUpgrade upgrade) {
                        // This is stored before anything is shown, so a later failed check can
                        // fall back to this answer.
                        PrefKeys.appUpgrade.setValue(new Gson().toJson(upgrade));
                        showUpgrade(activity, upgrade);
                    }

                    @Override
                    public void onError(int code, ExceptionHandle.ApiException e) {
                        super.onError(code, e);
                        // Without an answer the last stored one is used, if there is one.
                        String json = PrefKeys.appUpgrade.getValue();
                        if (!TextUtils.isEmpty(json)) {
                            showUpgrade(activity, new Gson().fromJson(json, AppUpgrade.class));
                        } else if (!activity.isFinishing()) {
                            DialogUtils.showMessage(activity, activity.getString(R.string.app_upgrade_check_failed));
                        }
                    }
                });
    }

    /**
     * A release above 20003 is offered with the server's message; the download opens in the
     * browser. When 20003 is below forcedUpgradeVersion the dialog has no cancel button.
     */
    public static void showUpgrade(@NonNull final Activity activity, final AppUpgrade upgrade) {
        // The check can answer after the activity has started closing; no dialog is shown then.
        if (activity.isFinishing()) {
            return;
        }
        // A missing answer, a version code not above 20003, or an empty download URL counts as up
        // to date. For example, versionCode 20003 shows the "latest" message.
        if (upgrade == null || upgrade.getVersionCode() <= 20003 || TextUtils.isEmpty(upgrade.getAppUrl())) {
            DialogUtils.showMessage(activity, activity.getString(R.string.app_upgrade_latest));
            return;
        }
        String message = upgrade.getLocalizedMessage();
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.app_upgrade_available);
        }
        DialogInterface.OnClickListener download = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The URL is trimmed first; when nothing can open it, an error message is shown
                // instead.
                if (!IntentUtils.openWebUrl(activity, upgrade.getAppUrl().trim())) {
                    DialogUtils.showMessage(activity, activity.getString(R.string.error_AppError));
                }
            }
        };
        // showMessage with a listener is not cancelable and has no cancel button, so download is
        // the only way out. For example, forcedUpgradeVersion 20004 forces the download, while
        // 20003 leaves a cancel button.
        if (20003 < upgrade.getForcedUpgradeVersion()) {
            DialogUtils.showMessage(activity, message, download);
        } else {
            DialogUtils.showConfirmDialog(activity, message, download);
        }
    }
}
