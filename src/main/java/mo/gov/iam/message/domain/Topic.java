/*
 * Holds a topic's names in four languages plus its ordering, visibility and subscription flags,
 * and it can be serialized. getDisplayName picks the name for the current application language and
 * caches it in displayName. syncFrom compares the content fields with another topic; when they
 * differ, it adopts the other's local id and subscription state while keeping its own content.
 * localizedName and language are only stored and returned, and getDisplayName never reads them.
 */
package mo.gov.iam.message.domain;

import android.text.TextUtils;

import java.io.Serializable;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.language.LanguageType;

public class Topic implements Serializable {

    /**
     * Fixed serialization id; changing it breaks reading of previously serialized instances.
     */
    public static final long serialVersionUID = 6105581792319647731L;

    public Long localId;
    public String id;
    public String createdTime;
    public String modifiedTime;
    public int index;
    public String code;
    public boolean global;
    /**
     * Lazy cache for getDisplayName; an empty value triggers recomputation, and setDisplayName can
     * preset it so that language selection is skipped.
     */
    public String displayName;
    public String localizedName;
    public String nameSc;
    public String nameTc;
    public String nameEn;
    public String namePt;
    public String language;
    public String status;
    public boolean visible;
    public boolean subscribed;

    /**
     * displayName is not a parameter and stays null, so the first getDisplayName call computes it.
     */
    public Topic(Long localId, String id, String createdTime, String modifiedTime, int index, String code,
                 boolean global, String localizedName, String nameSc, String nameTc, String nameEn,
                 String namePt, String language, String status, boolean visible, boolean subscribed) {
        this.localId = localId;
        this.id = id;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.index = index;
        this.code = code;
        this.global = global;
        this.localizedName = localizedName;
        this.nameSc = nameSc;
        this.nameTc = nameTc;
        this.nameEn = nameEn;
        this.namePt = namePt;
        this.language = language;
        this.status = status;
        this.visible = visible;
        this.subscribed = subscribed;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public int getIndex() {
        return this.index;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Long getLocalId() {
        return this.localId;
    }

    public String getLocalizedName() {
        return this.localizedName;
    }

    public String getModifiedTime() {
        return this.modifiedTime;
    }

    public void setNameTc(String nameTc) {
        this.nameTc = nameTc;
    }

    public String getNamePt() {
        return this.namePt;
    }

    public String getNameSc() {
        return this.nameSc;
    }

    public String getNameTc() {
        return this.nameTc;
    }

    public String getStatus() {
        return this.status;
    }

    public boolean isSubscribed() {
        return this.subscribed;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Returns the same field as isSubscribed.
     */
    public boolean isSubscriptionActive() {
        return this.subscribed;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isGlobal() {
        return this.global;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNamePt(String namePt) {
        this.namePt = namePt;
    }

    public void setNameSc(String nameSc) {
        this.nameSc = nameSc;
    }

    public String getNameEn() {
        return this.nameEn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return this.code;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Traditional Chinese is the default for any unmatched or null language. The chosen variant is
     * not replaced when it is null or empty, so the cache stays empty and is recomputed on each
     * call. The result is trimmed: with EN selected and nameEn " News ", it returns "News".
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(this.displayName)) {
            this.displayName = this.nameTc;
            String currentLanguage = CustomApplication.getCurrentLanguageName();
            if (TextUtils.equals(currentLanguage, LanguageType.ZH_CN.getName())) {
                this.displayName = this.nameSc;
            } else if (TextUtils.equals(currentLanguage, LanguageType.PT.getName())) {
                this.displayName = this.namePt;
            } else if (TextUtils.equals(currentLanguage, LanguageType.EN.getName())) {
                this.displayName = this.nameEn;
            }

            if (this.displayName != null) {
                this.displayName = this.displayName.trim();
            }
        }

        return this.displayName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    // Returns true when the given topic differs; then its local id and subscription state are taken over
    public boolean syncFrom(Topic other) {
        // Compares index, global, visible, code, status and the four names; id, localId, the time
        // strings, localizedName, language and subscribed are ignored. TextUtils.equals treats two
        // nulls as equal. other must be non-null.
        if (this.index == other.index && this.global == other.global && this.visible == other.visible && TextUtils.equals(this.code, other.code) &&
                TextUtils.equals(this.status, other.status) && TextUtils.equals(this.nameTc, other.nameTc) &&
                TextUtils.equals(this.nameSc, other.nameSc) && TextUtils.equals(this.namePt, other.namePt) &&
                TextUtils.equals(this.nameEn, other.nameEn)) {
            return false;
        } else {
            // Only these two fields are copied, so the object keeps its own, differing content
            // while taking other's local id and subscription flag.
            this.localId = other.getLocalId();
            this.subscribed = other.subscribed;
            return true;
        }
    }

    /**
     * Leaves the references null, index 0 and the flags false.
     */
    public Topic(){

    }
}
