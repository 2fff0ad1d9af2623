/*
 * Maps the app's current language name to the one-letter code the card server expects.
 */
package app.api2;

import android.text.TextUtils;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.language.LanguageType;

public final class LanguageUtils2 {




	/**
	 * 语言的展示
	 * 1.繁體中文(默認)	: c
	 * 2.English		: e
	 * 3.Português		: p
	 */
    public static String getLanguageCode() {
        String defLanguage = CustomApplication.getCurrentLanguageName();
        if (TextUtils.equals(defLanguage, LanguageType.PT.getName())) {
            return "p";
        } else if (TextUtils.equals(defLanguage, LanguageType.EN.getName())) {
            return "e";
        }
        // Any name other than the Portuguese or English one falls back to c.
        return "c";
    }

}
