/*
 * Holds one article of terms or conventions, typed by code, with text in four languages and its
 * creation and modification times.
 */
package mo.gov.iam.setting.model;

import android.text.TextUtils;

import java.io.Serializable;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.language.LanguageType;

/**
 * 条款&条約
 */
public class ArticleModel implements Serializable {

    //id
    public String id;
    // 類型
    public String code;
    // 正體中文內容
    public String contentTc;
    // 簡體中文內容
    public String contentSc;
    // 英文內容
    public String contentEn;
    // 葡萄牙文內容
    public String contentPt;
    // 创建时间
    public String createdTime;
    // 修改时间
    public String modifiedTime;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Chooses the text by the current language name on each call: ZH_CN gives contentSc, PT
     * contentPt and EN contentEn, and any other name, null included, gives contentTc.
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

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
