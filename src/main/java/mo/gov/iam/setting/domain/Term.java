/*
 * Holds one versioned term record in four languages, with its local, cloud and EUID identifiers
 * and two agreement flags, one set locally and one reported by the server. getContent picks the
 * text for the app's current language on every call, without storing the choice. updateFrom
 * compares an incoming record with this one by version and then by EUID, and when they differ
 * adopts only the incoming local ID, leaving every other field as it was.
 */
package mo.gov.iam.setting.domain;

import android.text.TextUtils;

import java.io.Serializable;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.language.LanguageType;

public class Term implements Serializable {

    /**
     * Fixes the serialized form's identity, so stored instances still read back while this value
     * stays the same.
     */
    public static final long serialVersionUID = -7380749380201171154L;
    // 本地ID
    public Long localId;
    // EUID
    public String euid;
    // 云端ID
    public String id;
    // 前端flag:是否本地已確認
    public boolean localAgreed;
    // 後端flag:是否服務器已確認
    public boolean serverAgreed;
    // 版本号
    public int version;
    // 簡體中文
    public String contentSc;
    // 正體中文
    public String contentTc;
    // 英語
    public String contentEn;
    // 葡萄牙語
    public String contentPt;
    // 創建日期
    public String createdTime;
    // 修改日期
    public String modifiedTime;
    // 緩存标记
    public boolean isCache;

    /**
     * Argument order differs from field order: contentTc comes before contentSc, and euid and
     * serverAgreed come last; isCache is not set here and stays false.
     */
    public Term(final Long localId,
                final String id,
                final String createdTime,
                final String modifiedTime,
                final String contentTc,
                final String contentSc,
                final String contentEn,
                final String contentPt,
                final int version,
                final boolean localAgreed,
                final String euid,
                final boolean serverAgreed) {
        this.localId = localId;
        this.id = id;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.contentTc = contentTc;
        this.contentSc = contentSc;
        this.contentEn = contentEn;
        this.contentPt = contentPt;
        this.version = version;
        this.localAgreed = localAgreed;
        this.euid = euid;
        this.serverAgreed = serverAgreed;
    }

    /**
     * Leaves every field at its default: null references, false flags and version 0.
     */
    public Term() {

    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getContentPt() {
        return contentPt;
    }

    public String getContentSc() {
        return contentSc;
    }

    public String getContentTc() {
        return contentTc;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isLocalAgreed() {
        return this.localAgreed;
    }

    public Long getLocalId() {
        return localId;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public boolean isServerAgreed() {
        return this.serverAgreed;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the same flag as isLocalAgreed, just as isAgreedOnServer returns the same flag as
     * isServerAgreed.
     */
    public boolean isAgreedLocally() {
        return this.localAgreed;
    }

    public boolean isAgreedOnServer() {
        return this.serverAgreed;
    }

    public String getContentEn() {
        return contentEn;
    }

    public void setContentPt(String contentPt) {
        this.contentPt = contentPt;
    }

    public void setContentSc(String contentSc) {
        this.contentSc = contentSc;
    }

    public void setContentTc(String contentTc) {
        this.contentTc = contentTc;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Reads the current language name on each call: ZH_CN yields contentSc, PT contentPt and EN
     * contentEn, and any other name, null included, falls back to contentTc. The chosen field is
     * returned as is, so it may be null or empty even when another language has text.
     */
    public String getContent() {
        String languageName = CustomApplication.getCurrentLanguageName();
        if (TextUtils.equals(languageName, LanguageType.ZH_CN.getName())) {
            return contentSc;
        } else if (TextUtils.equals(languageName, LanguageType.PT.getName())) {
            return contentPt;
        } else if (TextUtils.equals(languageName, LanguageType.EN.getName())) {
            return contentEn;
        }
        return contentTc;
    }

    public String getEuid() {
        return euid;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public void setServerAgreed(boolean serverAgreed) {
        this.serverAgreed = serverAgreed;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setLocalAgreed(boolean localAgreed) {
        this.localAgreed = localAgreed;
    }

    /**
     * 更新Term对象
     */
    public boolean updateFrom(Term model) {
        /** 判断异同 */
        boolean udatedContent = false;
        /** 条款版本号不相同需要更新 */
        if (version != model.version) {
            // A version mismatch alone forces an update, whatever the EUIDs are; model must not be
            // null, since its fields are read directly.
            udatedContent = true;
            /** 条款EUID不相同需要更新 */
        } else if (!TextUtils.isEmpty(euid) && !TextUtils.equals(euid, model.euid)) {
            // Versions match, so the EUID decides, and a null or empty local EUID never triggers
            // an update: version 3 against 3 with euid "a" against "b" returns true, but null
            // against "b" returns false.
            udatedContent = true;
        }
        /** 需要更新 */
        if (udatedContent) {
            /** 覆盖原有local id */
            localId = model.getLocalId();
            // Only localId is taken from model; content, flags, version and EUID stay as they
            // were.
            return true;
        }
        return false;
    }
}
