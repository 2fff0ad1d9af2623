package app.network.support;

import android.text.TextUtils;

/**
 * Turns a token into the credential sent in the Authorization header.
 */
public final class StringCrypto {

    private StringCrypto() {
    }

    /**
     * Returns null for an empty token, so no header is sent. With bare the token is returned as
     * it is; otherwise it carries the Bearer scheme.
     */
    public static String encode(boolean bare, String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // Example: "abc" becomes "Bearer abc".
        return bare ? token : "Bearer " + token;
    }
}
