/*
 * Holds one banner with a name, a link and an image URL in each of four languages, plus a status
 * and an index. Each display getter picks its value for the current language once and keeps it in
 * its display field for later calls. Banners are equal when their ids match.
 */
package mo.gov.iam.value;

import android.text.TextUtils;

import java.io.Serializable;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.language.LanguageType;

public class Banner implements Serializable {

    public String id;
    public String nameTc;
    public String nameSc;
    public String nameEn;
    public String namePt;
    public String webUrlTc;
    public String webUrlSc;
    public String webUrlEn;
    public String webUrlPt;

    public String imageUrlTc;
    public String imageUrlSc;
    public String imageUrlEn;
    public String imageUrlPt;

    public String status;
    public int index;

    public String displayImageUrl;
    public String displayName;
    public String displayWebUrl;

    /**
     * Starts from the Tc URL and overrides it for ZH_CN, PT or EN, so any other language keeps Tc.
     * A non-empty result is stored and returned unchanged afterwards, even after a language
     * switch, while an empty result is recomputed on each call.
     */
    public String getDisplayImageUrl() {
        if (TextUtils.isEmpty(displayImageUrl)) {
            displayImageUrl = imageUrlTc;

            String languageName = CustomApplication.getCurrentLanguageName();
            if (TextUtils.equals(languageName, LanguageType.ZH_CN.getName())) {
                displayImageUrl = imageUrlSc;
            } else if (TextUtils.equals(languageName, LanguageType.PT.getName())) {
                displayImageUrl = imageUrlPt;
            } else if (TextUtils.equals(languageName, LanguageType.EN.getName())) {
                displayImageUrl = imageUrlEn;
            }
        }
        return displayImageUrl;
    }

    /**
     * Same selection and caching as getDisplayImageUrl, applied to the names.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(displayName)) {
            displayName = nameTc;

            String languageName = CustomApplication.getCurrentLanguageName();
            if (TextUtils.equals(languageName, LanguageType.ZH_CN.getName())) {
                displayName = nameSc;
            } else if (TextUtils.equals(languageName, LanguageType.PT.getName())) {
                displayName = namePt;
            } else if (TextUtils.equals(languageName, LanguageType.EN.getName())) {
                displayName = nameEn;
            }
        }
        return displayName;
    }

    /**
     * Same selection and caching, applied to the web links; an empty link for the chosen language,
     * for example webUrlEn under EN, yields that empty value rather than the Tc link.
     */
    public String getDisplayWebUrl() {
        if (TextUtils.isEmpty(displayWebUrl)) {
            displayWebUrl = webUrlTc;

            String languageName = CustomApplication.getCurrentLanguageName();
            if (TextUtils.equals(languageName, LanguageType.ZH_CN.getName())) {
                displayWebUrl = webUrlSc;
            } else if (TextUtils.equals(languageName, LanguageType.PT.getName())) {
                displayWebUrl = webUrlPt;
            } else if (TextUtils.equals(languageName, LanguageType.EN.getName())) {
                displayWebUrl = webUrlEn;
            }
        }
        return displayWebUrl;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Calling this also caches the image URL when a non-empty one is found.
     */
    public boolean hasDisplayImageUrl() {
        return !TextUtils.isEmpty(getDisplayImageUrl());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Banner) {
            Banner other = (Banner) o;
            // TextUtils.equals treats two nulls as equal, so two banners that both lack an id
            // compare equal.
            return TextUtils.equals(id, other.getId());
        }
        return false;
    }
}
