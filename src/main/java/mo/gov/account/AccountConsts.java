package mo.gov.account;

import android.text.TextUtils;

import app.network.ApiClient;

/**
 * Token types of the government accounts and the sign-in server of each. Every token type has its
 * own OAuth base, under which the server serves o/authorize/, o/token/, o/profile/ and
 * o/revoke_token/.
 */
public final class AccountConsts {

    /**
     * Each base must end in "/", since the OAuth paths are appended to it directly.
     */
    public static final String PERSONAL_BASE_URL = "https://account.example/oauth/personal/";
    public static final String PUBLIC_ENTITY_BASE_URL = "https://account.example/oauth/public/";
    public static final String PRIVATE_ENTITY_BASE_URL = "https://account.example/oauth/private/";

    /**
     * The page the sign-in server sends the code to. It is never loaded: the login WebView stops at
     * it and reads the code from its query.
     */
    public static final String REDIRECT_URL = "https://account.example/oauth/callback/";

    public static final String SCOPES = "read";

    /**
     * "NULL" marks a public client, whose token request sends no client secret.
     */
    public static final String PUBLIC_CLIENT_SECRET = "NULL";

    private AccountConsts() {
    }

    /**
     * Each constant's type string equals its name; these strings are what callers pass in.
     */
    public enum TokenType {
        GOV_PUB_ENTITIES_SERVICE("GOV_PUB_ENTITIES_SERVICE"),
        GOV_PRI_ENTITIES_SERVICE("GOV_PRI_ENTITIES_SERVICE"),
        GOV_PERSONAL_SERVICE("GOV_PERSONAL_SERVICE");

        private final String type;

        TokenType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Unknown or empty types give GOV_PERSONAL_SERVICE, so the result can be switched on.
         */
        public static TokenType getTokenType(String type) {
            // TextUtils.equals is null-safe, so a null type falls through to the personal default.
            for (TokenType tokenType : values()) {
                if (TextUtils.equals(tokenType.type, type)) {
                    return tokenType;
                }
            }
            return GOV_PERSONAL_SERVICE;
        }
    }

    public enum GrantType {
        CODE("code"),
        REFRESH_TOKEN("refresh_token");

        private final String value;

        GrantType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Base of the OAuth calls (token refresh and revoke) of a token type.
     */
    public static String getBaseUrl(String tokenType) {
        // Only the two entity types get their own base; every other value maps to the personal
        // one.
        switch (TokenType.getTokenType(tokenType)) {
            case GOV_PUB_ENTITIES_SERVICE:
                return PUBLIC_ENTITY_BASE_URL;
            case GOV_PRI_ENTITIES_SERVICE:
                return PRIVATE_ENTITY_BASE_URL;
            default:
                return PERSONAL_BASE_URL;
        }
    }

    /**
     * Base of the code exchange and the first profile read after login.
     */
    public static String getApiUrl(String tokenType) {
        return getBaseUrl(tokenType);
    }

    /**
     * Base of the profile refresh of a signed-in account.
     */
    public static String getServiceUrl(String tokenType) {
        return getBaseUrl(tokenType);
    }

    /**
     * The login page, shown in a WebView, so it goes through ApiClient.toServer.
     */
    public static String getAuthUrl(String tokenType) {
        // Example: a personal type gives the personal base plus "o/authorize/", and then toServer
        // is applied.
        return ApiClient.toServer(getBaseUrl(tokenType) + "o/authorize/");
    }

    /**
     * The app's client at the sign-in server of a token type; sent as client_id.
     */
    public static String getServiceTokenType(String tokenType) {
        switch (TokenType.getTokenType(tokenType)) {
            case GOV_PUB_ENTITIES_SERVICE:
                return "iam_friend_public_entity";
            case GOV_PRI_ENTITIES_SERVICE:
                return "iam_friend_private_entity";
            default:
                return "iam_friend_personal";
        }
    }

    /**
     * The personal client is public (no secret); the entity clients are confidential.
     */
    public static String getClientSecret(String tokenType) {
        // A personal or unknown type returns the PUBLIC_CLIENT_SECRET marker rather than a real
        // secret.
        switch (TokenType.getTokenType(tokenType)) {
            case GOV_PUB_ENTITIES_SERVICE:
                return "iam-friend-public-entity-secret";
            case GOV_PRI_ENTITIES_SERVICE:
                return "iam-friend-private-entity-secret";
            default:
                return PUBLIC_CLIENT_SECRET;
        }
    }

    /**
     * Display label; unknown types read as "Personal account", as in every other lookup here.
     */
    public static String getAuthTokenLabel(String tokenType) {
        switch (TokenType.getTokenType(tokenType)) {
            case GOV_PUB_ENTITIES_SERVICE:
                return "Public entity account";
            case GOV_PRI_ENTITIES_SERVICE:
                return "Private entity account";
            default:
                return "Personal account";
        }
    }
}
