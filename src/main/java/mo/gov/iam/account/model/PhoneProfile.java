/*
 * Serializable value pair of a mobile number and an auth token, with public fields that either
 * constructor fills and that the getters also expose.
 */
package mo.gov.iam.account.model;

import java.io.Serializable;

public class PhoneProfile implements Serializable {

    public static final long serialVersionUID = 8373015474634520664L;
    public String mobile;
    public String authToken;

    public PhoneProfile() {
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getMobile() {
        return mobile;
    }

    public PhoneProfile(String mobile,String authToken) {
        this.mobile = mobile;
        this.authToken = authToken;
    }
}
