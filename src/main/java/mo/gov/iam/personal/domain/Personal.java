/*
 * Serializable entry that holds either local data (localId, localName, localIcon) or server data:
 * per-language names and web URLs, authorization levels and nested children. getDisplayName and
 * getWebUrl pick the field for CustomApplication's current language, and isAvailable requires both
 * of those picks to be non-empty. PersonalListConverter turns a list of entries to and from a JSON
 * string through Gson for greenDAO storage.
 */
package mo.gov.iam.personal.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.application.CustomApplication;

import org.greenrobot.greendao.converter.PropertyConverter;

public class Personal implements Serializable {
    public static final long serialVersionUID = -5464958041436812941L;

    /**
     * Local key, held apart from the server id string.
     */
    public Long localId;

    public String localName;
    /**
     * Icon value set only by the three-argument constructor; 0 otherwise.
     */
    public int localIcon;

    public String id;
    public String createdTime;
    public String createdBy;
    public String modifiedTime;
    public String modifiedBy;
    public int order;
    public String displayNameTc;
    public String displayNameSc;
    public String displayNamePt;
    public String displayNameEn;
    public String iconUrl;
    public String webUrlTc;
    public String webUrlSc;
    public String webUrlPt;
    public String webUrlEn;
    public List<String> authLevels;

    /**
     * Nested entries of the same type; PersonalChildActivity lists them, and PersonalListConverter
     * can store them as JSON.
     */
    public List<Personal> children;

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public void setDisplayNameSc(String displayNameSc) {
        this.displayNameSc = displayNameSc;
    }

    public void setDisplayNameTc(String displayNameTc) {
        this.displayNameTc = displayNameTc;
    }

    public String getDisplayNamePt() {
        return this.displayNamePt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getId() {
        return this.id;
    }

    public void setWebUrlPt(String webUrlPt) {
        this.webUrlPt = webUrlPt;
    }

    public Long getLocalId() {
        return this.localId;
    }

    public void setWebUrlTc(String webUrlTc) {
        this.webUrlTc = webUrlTc;
    }

    public String getModifiedBy() {
        return this.modifiedBy;
    }

    public String getModifiedTime() {
        return this.modifiedTime;
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * Chooses by current language: ZH_CN gives webUrlSc, PT gives webUrlPt, EN gives webUrlEn, and
     * any other language gives webUrlTc. There is no fallback, so with EN selected and only
     * webUrlTc set the result is null.
     */
    public String getWebUrl() {
        switch (CustomApplication.getCurrentLanguage()) {
            case ZH_CN:
                return webUrlSc;
            case PT:
                return webUrlPt;
            case EN:
                return webUrlEn;
            default:
                return webUrlTc;
        }
    }

    public String getWebUrlEn() {
        return this.webUrlEn;
    }

    public String getWebUrlPt() {
        return this.webUrlPt;
    }

    public String getWebUrlSc() {
        return this.webUrlSc;
    }

    public String getWebUrlTc() {
        return this.webUrlTc;
    }

    /**
     * True only when both language-specific picks are non-empty; for example under PT, a
     * displayNamePt of "Taxa" with an empty webUrlPt gives false.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(getWebUrl()) && !TextUtils.isEmpty(getDisplayName());
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public List<Personal> getChildren() {
        return children;
    }

    public void setDisplayNameEn(String displayNameEn) {
        this.displayNameEn = displayNameEn;
    }

    public void setDisplayNamePt(String displayNamePt) {
        this.displayNamePt = displayNamePt;
    }

    /**
     * Same language mapping as getWebUrl, applied to the four display name fields, and again
     * returning the chosen field even when it is null or empty.
     */
    public String getDisplayName() {
        switch (CustomApplication.getCurrentLanguage()) {
            case ZH_CN:
                return displayNameSc;
            case PT:
                return displayNamePt;
            case EN:
                return displayNameEn;
            default:
                return displayNameTc;
        }
    }

    public String getDisplayNameEn() {
        return this.displayNameEn;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDisplayNameSc() {
        return this.displayNameSc;
    }

    public String getDisplayNameTc() {
        return this.displayNameTc;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setWebUrlEn(String webUrlEn) {
        this.webUrlEn = webUrlEn;
    }

    public int getLocalIcon() {
        return this.localIcon;
    }

    public void setWebUrlSc(String webUrlSc) {
        this.webUrlSc = webUrlSc;
    }

    public String getLocalName() {
        return this.localName;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setChildren(List<Personal> children) {
        this.children = children;
    }

    public List<String> getAuthLevels() {
        return this.authLevels;
    }

    /**
     * Constructor for locally defined entries: only localId, localName and localIcon are set, so
     * all server fields stay null and order stays 0.
     */
    public Personal(Long localId, String localName, int localIcon) {
        this.localId = localId;
        this.localName = localName;
        this.localIcon = localIcon;
    }

    /**
     * Full constructor for every field except localName and localIcon, which stay null and 0.
     */
    public Personal(Long localId, String id, String createdTime, String createdBy, String modifiedTime, String modifiedBy, int order, String displayNameTc, String displayNameSc, String displayNamePt, String displayNameEn, String iconUrl, String webUrlTc, String webUrlSc, String webUrlPt, String webUrlEn, List<String> authLevels, List<Personal> children) {
        this.localId = localId;
        this.id = id;
        this.createdTime = createdTime;
        this.createdBy = createdBy;
        this.modifiedTime = modifiedTime;
        this.modifiedBy = modifiedBy;
        this.order = order;
        this.displayNameTc = displayNameTc;
        this.displayNameSc = displayNameSc;
        this.displayNamePt = displayNamePt;
        this.displayNameEn = displayNameEn;
        this.iconUrl = iconUrl;
        this.webUrlTc = webUrlTc;
        this.webUrlSc = webUrlSc;
        this.webUrlPt = webUrlPt;
        this.webUrlEn = webUrlEn;
        this.authLevels = authLevels;
        this.children = children;
    }

    public void setAuthLevels(List<String> authLevels) {
        this.authLevels = authLevels;
    }

    /**
     * No-argument constructor, which Gson uses when building entries from JSON.
     */
    public Personal() {
    }

    // Stores the list of child items in the database as a JSON string
    public static class PersonalListConverter implements PropertyConverter<List<Personal>, String> {

        /**
         * Empty or null stored text becomes a new empty list, so a list read from the database is
         * never null. The TypeToken keeps the element type, so entries decode as Personal objects
         * rather than generic maps.
         */
        @Override
        public List<Personal> convertToEntityProperty(String databaseValue) {
            if (!TextUtils.isEmpty(databaseValue)) {
                Gson gson = new Gson();
                return gson.fromJson(databaseValue, new TypeToken<List<Personal>>() {
                }.getType());
            } else {
                return new ArrayList<>();
            }
        }

        @Override
        public String convertToDatabaseValue(List<Personal> entityProperty) {
            // A null list is stored as null, and reading that back gives an empty list, so null
            // and empty round trip to the same value.
            if (entityProperty != null) {
                Gson gson = new Gson();
                return gson.toJson(entityProperty);
            }
            return null;
        }
    }
}
