/*
 * Serializable upgrade description that holds version data, a download link and one message per
 * language; getLocalizedMessage picks the message that matches the app's current language.
 */
package mo.gov.iam.appupgrade;

import android.text.TextUtils;

import java.io.Serializable;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.language.LanguageType;

public class AppUpgrade implements Serializable {

    public String platform;
    public int versionCode;

    public String versionName;
    public String appUrl;
    public String messageTc;
    public String messageSc;
    public String messagePt;
    public String messageEn;

    public int forcedUpgradeVersion;

    public String getAppUrl() {
        return appUrl;
    }

    public int getForcedUpgradeVersion() {
        return forcedUpgradeVersion;
    }

    public String getLocalizedMessage() {
        String currentLanguageName = CustomApplication.getCurrentLanguageName();

        // Simplified Chinese, Portuguese and English each map to their own field; any other
        // language name falls through to messageTc.
        if (TextUtils.equals(currentLanguageName, LanguageType.ZH_CN.getName())) {
            return messageSc;
        }

        if (TextUtils.equals(currentLanguageName, LanguageType.PT.getName())) {
            return messagePt;
        }

        if (TextUtils.equals(currentLanguageName, LanguageType.EN.getName())) {
            return messageEn;
        }

        return messageTc;
    }

    public String getPlatform() {
        return platform;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
