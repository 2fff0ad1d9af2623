/*
 * Displays the about screen: initLayout sets the body layout and its title, and bindViews writes
 * the installed package's version name into the version label through a format string.
 */
package mo.gov.iam.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import app.log.AppLogger;
import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;

/**
 * Shows the app's name and the installed version.
 */
public class AppAboutActivity extends CustomActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppAboutActivity.class));
    }

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.activity_setting_about, getString(R.string.setting_about));
    }

    @Override
    public void bindViews() {
        super.bindViews();
        TextView versionTextView = findViewById(R.id.tv_version);
        versionTextView.setText(getString(R.string.setting_version, getVersionName()));
    }

    /**
     * Reads versionName of this app's own package, with flags 0. If the package manager cannot
     * find the package, the error is logged and an empty string comes back, so the label shows the
     * format with no version instead of the screen failing.
     */
    public final String getVersionName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error(tag, "getVersionName", e);
            return "";
        }
    }
}
