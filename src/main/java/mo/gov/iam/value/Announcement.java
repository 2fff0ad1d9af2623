/*
 * Holds one announcement with text in four languages, a status and a validity period, and picks
 * the text to show for the current language. Two announcements are equal when they share a
 * non-null id.
 */
package mo.gov.iam.value;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.language.LanguageType;

/**
 * 公告
 */
public class Announcement implements Serializable {

    public String id;
    // 簡體中文
    public String contentSc;
    // 正體中文
    public String contentTc;
    // 英語
    public String contentEn;
    // 葡萄牙語
    public String contentPt;
    // 狀態
    public String status;
    // 有效期限始
    public Date startTime;
    // 有效期限迄
    public Date endTime;

    public String displayContent;

    /**
     * The chosen text is kept in displayContent and reused, so a later language change is not
     * reflected; if the chosen text is null or empty, the choice is made again on the next call.
     */
    public String getDisplayContent() {
        if (TextUtils.isEmpty(displayContent)) {
            displayContent = contentTc;

            String languageName = CustomApplication.getCurrentLanguageName();
            if (TextUtils.equals(languageName, LanguageType.ZH_CN.getName())) {
                displayContent = contentSc;
            } else if (TextUtils.equals(languageName, LanguageType.PT.getName())) {
                displayContent = contentPt;
            } else if (TextUtils.equals(languageName, LanguageType.EN.getName())) {
                displayContent = contentEn;
            }
        }
        return displayContent;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Announcement) {
            Announcement other = (Announcement) o;
            if (other.getId() == null || getId() == null) {
                return false;
            }
            return other.getId().equals(getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (getId() == null) {
            // With a null id, identity hashing agrees with equals, which then accepts only the
            // same instance.
            return super.hashCode();
        }
        return getId().hashCode();
    }
}
