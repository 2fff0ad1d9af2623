/*
 * Serializable record for one credential type, holding names in three languages, two type
 * identifiers and a sort order, with a name lookup that follows the app's current language.
 */
package mo.gov.iam.iamfriends.model;

import android.text.TextUtils;

import java.io.Serializable;

import mo.gov.iam.application.CustomApplication;

public class Credential implements Serializable {

    public String name;
    public String nameEn;
    public String namePt;
    public String cdbIdtypeID;
    public String crmIdtypeID;
    public String sortingOrder;

    public String getCdbIdtypeID() {
        return cdbIdtypeID;
    }

    /**
     * For PT or EN, returns that language's name when it is non-empty. Any other language, or an
     * empty translation, falls back to name; for example, with EN current and nameEn set to "",
     * the result is name.
     */
    public String getLocalizedName() {
        switch (CustomApplication.getCurrentLanguage()) {
        case PT:
            if (!TextUtils.isEmpty(this.namePt)) {
                return this.namePt;
            }
            break;
        case EN:
            if (!TextUtils.isEmpty(this.nameEn)) {
                return this.nameEn;
            }
            break;
        }
        return name;
    }
}
