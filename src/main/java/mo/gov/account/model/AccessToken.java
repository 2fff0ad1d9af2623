/*
 * A serializable holder for an access token with its refresh token, type, scope and expires_in.
 * getAuthorizationHeader returns "Bearer " followed by access_token, which gives "Bearer null"
 * when the token is unset.
 */
package mo.gov.account.model;

import java.io.Serializable;

public class AccessToken implements Serializable {

    public static final long serialVersionUID = -3977774339894242859L;

    public String access_token;
    public String refresh_token;
    public String token_type;
    public String scope;
    public long expires_in;

    public String getAccessToken() {
        return access_token;
    }

    public String getAuthorizationHeader() {
        return "Bearer " + access_token;
    }

    public long getExpiresIn() {
        return expires_in;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }

}
