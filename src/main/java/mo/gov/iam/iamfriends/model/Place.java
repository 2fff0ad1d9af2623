/*
 * Serializable place record holding contact details, opening hours, a description and image links.
 * The getters return the fields as stored, except getMapUrl, which builds a map address from the
 * current language code and the UUID.
 */
package mo.gov.iam.iamfriends.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import app.api2.LanguageUtils2;

public class Place implements Serializable {

    public String UUID;
    public String name;
    public String address;
    public String phone;
    public String fax;
    public String openHours;
    public String easygo;
    public String mapUrl;
    public String webUrl;
    public String traffic;
    public String intro;
    public ArrayList<String> images;

    public String getAddress() {
        return address;
    }

    public String getEasygo() {
        return easygo;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getOpenHours() {
        return openHours;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The stored mapUrl field is not used here. An empty or null UUID yields the bare base
     * address; otherwise the language code, "/map/0/5/" and the UUID are appended, so code "en"
     * with UUID "abc" gives the base followed by "en/map/0/5/abc".
     */
    public String getMapUrl() {
        return TextUtils.isEmpty(getUUID()) ?
                "https://www.easygo.gov.mo/" : "https://www.easygo.gov.mo/" + LanguageUtils2.getLanguageCode() + "/map/0/5/" + getUUID();
    }

    public String getUUID() {
        return UUID;
    }
}
