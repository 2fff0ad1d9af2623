// Stands in for the government sign-in (OAuth) servers, one per account type under /oauth/{type}/
// (personal, public, private): authorize (login_hint or a form), token, profile, revoke_token.
package stubs.server;

import com.google.gson.JsonObject;

final class SignIn {
    private SignIn() {
    }

    /** rest is the path after "/oauth/"; "o/" before the step and a trailing "/" are optional. */
    static void handle(Store s, Req r, String rest) {
        int slash = rest.indexOf('/');
        String type = slash < 0 ? rest : rest.substring(0, slash);
        String step = slash < 0 ? "" : rest.substring(slash + 1);
        if (step.startsWith("o/")) step = step.substring(2);
        if (step.endsWith("/")) step = step.substring(0, step.length() - 1);
        switch (step) {
            case "authorize":
                authorize(s, r, type);
                break;
            case "token":
                if (r.method.equals("POST")) token(s, r, type);
                else r.error(405, "method_not_allowed", "POST only");
                break;
            case "profile":
                JsonObject user = s.userByToken(r.credential());
                if (user == null || !type.equals(Store.str(user, "type"))) {
                    r.error(401, "invalid_token", "Unknown or revoked access token");
                } else {
                    r.json(200, user.getAsJsonObject("profile"));
                }
                break;
            case "revoke_token":
            case "revoke":
                if (r.method.equals("POST")) revoke(s, r.param("token"));
                r.empty(r.method.equals("POST") ? 200 : 405);
                break;
            default:
                r.error(404, "not_found", "No sign-in endpoint " + rest);
        }
    }

    private static void authorize(Store s, Req r, String type) {
        String redirect = r.param("redirect_uri"), state = r.param("state");
        if (redirect == null || redirect.isEmpty()) {
            r.error(400, "invalid_request", "redirect_uri is required");
            return;
        }
        String name = r.param("login_hint");
        if (r.method.equals("POST")) {
            if (r.param("cancel") != null) {
                r.redirect(back(redirect, "error", "access_denied", state));
                return;
            }
            name = r.param("username");
            JsonObject user = name == null ? null : s.users.get(name);
            if (user == null || !type.equals(Store.str(user, "type")) || !Store.str(user, "password").equals(r.param("password"))) {
                r.html(200, form(r, type, "Wrong user name or password."));
                return;
            }
        } else if (name == null) {
            r.html(200, form(r, type, ""));
            return;
        }
        JsonObject user = s.users.get(name);
        if (user == null || !type.equals(Store.str(user, "type"))) {
            r.redirect(back(redirect, "error", "access_denied", state));
            return;
        }
        String code = s.newToken();
        String scope = r.param("scope") == null ? "read" : r.param("scope");
        // An authorization code stays valid here until it is redeemed or the server stops, with no
        // time limit. OAuth 2.0 requires authorization codes to be short-lived.
        s.authCodes.put(code, new String[] {name, type, redirect, scope});
        r.redirect(back(redirect, "code", code, state));
    }

    private static String back(String redirect, String key, String value, String state) {
        String url = redirect + (redirect.contains("?") ? "&" : "?") + key + "=" + Req.enc(value);
        return state == null ? url : url + "&state=" + Req.enc(state);
    }

    private static String form(Req r, String type, String error) {
        StringBuilder hidden = new StringBuilder();
        for (String k : new String[] {"client_id", "redirect_uri", "response_type", "scope", "state", "approval_prompt"}) {
            if (r.param(k) != null) {
                hidden.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(Web.esc(r.param(k))).append("\">");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Sign in</title></head><body><h3>Sign in (" + Web.esc(type) + ")</h3>"
                + "<p style=\"color:red\">" + Web.esc(error) + "</p>"
                + "<form method=\"post\" action=\"/oauth/" + Web.esc(type) + "/authorize\">" + hidden
                + "<p><input name=\"username\" placeholder=\"user name\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"password\"></p>"
                + "<p><button type=\"submit\" name=\"login\" value=\"1\">Sign in</button> "
                + "<button type=\"submit\" name=\"cancel\" value=\"1\">Cancel</button></p></form></body></html>";
    }

    private static void token(Store s, Req r, String type) {
        String grant = String.valueOf(r.param("grant_type"));
        String name, scope;
        if (grant.equals("authorization_code") || grant.equals("code")) {
            String[] c = r.param("code") == null ? null : s.authCodes.remove(r.param("code"));
            String redirect = r.param("redirect_uri");
            if (c == null || !c[1].equals(type) || (redirect != null && !redirect.equals(c[2]))) {
                r.error(400, "invalid_grant", "Invalid or used authorization code");
                return;
            }
            name = c[0];
            scope = c[3];
        } else if (grant.equals("refresh_token") || grant.equals("refresh")) {
            String refresh = r.param("refresh_token");
            String access = refresh == null ? null : s.refreshTokens.get(refresh);
            JsonObject user = access == null ? null : s.users.get(s.accessTokens.get(access));
            if (user == null || !type.equals(Store.str(user, "type"))) {
                r.error(401, "invalid_grant", "Invalid refresh token");
                return;
            }
            name = Store.str(user, "username");
            scope = s.accessScopes.get(access);
            revoke(s, refresh);
        } else {
            r.error(400, "unsupported_grant_type", "Unsupported grant_type " + grant);
            return;
        }
        String access = s.newToken(), refresh = s.newToken();
        s.accessTokens.put(access, name);
        s.accessScopes.put(access, scope);
        s.refreshTokens.put(refresh, access);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("refresh_token", refresh);
        t.addProperty("token_type", "Bearer");
        t.addProperty("scope", scope);
        // expires_in promises an hour, but nothing in this stub ever expires an access or refresh
        // token; each lasts until it is revoked or the server stops. Under OAuth 2.0, expires_in
        // is the access token's lifetime in seconds.
        t.addProperty("expires_in", 3600L);
        r.json(200, t);
    }

    /** Revokes an access token with its refresh tokens, or a refresh token with its access token. */
    static void revoke(Store s, String token) {
        if (token == null) return;
        String access = s.refreshTokens.containsKey(token) ? s.refreshTokens.get(token) : token;
        if (s.accessTokens.remove(access) != null) {
            s.accessScopes.remove(access);
            s.revokedTokens.add(access);
        }
        s.refreshTokens.values().removeIf(access::equals);
    }
}
