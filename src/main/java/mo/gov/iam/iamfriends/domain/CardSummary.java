/*
 * Describes one membership on a card: system and type names in Chinese, English and Portuguese,
 * plus an expiry value kept as text. getCardExpiryDate parses that text into a Date and caches it
 * in cardExpiryDate. getMembershipDisplayName builds a label in the current app language, falling
 * back to Chinese.
 */
package mo.gov.iam.iamfriends.domain;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

import mo.gov.iam.application.CustomApplication;

import app.util.DateUtils;

public class CardSummary implements Serializable {

    public static final long serialVersionUID = -4536118534768716286L;
    public String memberTypeNameCn;
    public String memberTypeNameEn;
    public String memberTypeNamePt;
    public String membershipSystemNameCn;
    public String membershipSystemNameEn;
    public String membershipSystemNamePt;
    public String expiryDate;
    /**
     * Parsed cache of expiryDate. The Expose flags exclude it from Gson only when Gson is
     * configured to honour Expose.
     */
    @Expose(serialize = false, deserialize = false)
    public Date cardExpiryDate;

    /**
     * Returns the cached Date if there is one; otherwise it parses expiryDate. For example,
     * "/Date(1500000000000+0800)/" becomes "1500000000000", which DateUtils.toDate converts and
     * which is then cached. A different offset or a minus sign leaves non-digit characters, so
     * null is returned, nothing is cached and parsing repeats on each call.
     */
    public Date getCardExpiryDate() {
        if (cardExpiryDate != null) {
            return cardExpiryDate;
        } else {
            if (expiryDate != null) {
                // Strips the "/Date(...+0800)/" wrapper to get the numeric timestamp
                String str = expiryDate.replace("/Date(", "").replace("+0800", "").replace(")/", "");
                if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
                    long timestamp = Long.valueOf(str);
                    cardExpiryDate = DateUtils.toDate(timestamp);
                }
                return cardExpiryDate;
            } else {
                return null;
            }
        }
    }

    public String getExpiryDate() {
        return this.expiryDate;
    }

    /**
     * The current language's names are used only when that language's system name is non-empty;
     * otherwise the Chinese names are tried. For example, English with system "Club" and an empty
     * type gives "Club". English with an empty system name, Chinese system "X" and type "Y" gives
     * "X - Y". If no system name is found, the result is "".
     */
    public String getMembershipDisplayName() {
        String systemName;
        String typeName;
        switch (CustomApplication.getCurrentLanguage()) {
            case EN:
                if (!TextUtils.isEmpty(membershipSystemNameEn)) {
                    systemName = membershipSystemNameEn;
                    typeName = memberTypeNameEn;
                } else {
                    systemName = "";
                    typeName = "";
                }
                break;
            case PT:
                if (!TextUtils.isEmpty(membershipSystemNamePt)) {
                    systemName = membershipSystemNamePt;
                    typeName = memberTypeNamePt;
                } else {
                    systemName = "";
                    typeName = "";
                }
                break;
            default:
                if (!TextUtils.isEmpty(membershipSystemNameCn)) {
                    systemName = membershipSystemNameCn;
                    typeName = memberTypeNameCn;
                } else {
                    systemName = "";
                    typeName = "";
                }
                break;
        }

        if (!TextUtils.isEmpty(systemName)) {
            if (!TextUtils.isEmpty(typeName)) {
                return systemName + " - " + typeName;
            } else {
                return systemName;
            }
        } else if (!TextUtils.isEmpty(membershipSystemNameCn)) {
            if (!TextUtils.isEmpty(memberTypeNameCn)) {
                return membershipSystemNameCn + " - " + memberTypeNameCn;
            } else {
                return membershipSystemNameCn;
            }
        } else {
            return "";
        }
    }
}
