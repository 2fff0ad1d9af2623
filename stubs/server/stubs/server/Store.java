// Stands in for the servers' databases: the seed data from seed.json plus everything the app stores
// through the stand-in servers, kept in memory for the life of one StubServer.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final ZoneOffset MACAU = ZoneOffset.ofHours(8);
    /** The gateway's date format, as the app's Gson reads it: 2024-05-01T09:30:00.000+0800. */
    static final DateTimeFormatter GATEWAY_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    final String base;
    final SecureRandom random = new SecureRandom();

    // content, read as seeded
    final List<JsonObject> banners, announcements, articles, terms, whitelist, personal, credentials, places;
    final JsonObject menu, appUpgrade, portal;
    final String placesCacheDate;

    // sign-in
    final Map<String, JsonObject> users = new LinkedHashMap<>();          // username -> user
    final Map<String, String[]> authCodes = new HashMap<>();              // code -> {username, type, redirect_uri, scope}
    final Map<String, String> accessTokens = new HashMap<>();             // access token -> username
    final Map<String, String> accessScopes = new HashMap<>();             // access token -> scope
    final Map<String, String> refreshTokens = new HashMap<>();            // refresh token -> access token
    final Set<String> revokedTokens = new HashSet<>();

    // phone sign-in
    final Map<String, String[]> phoneVerifications = new HashMap<>();     // verify token -> {mobile, code}
    final Map<String, String> phoneTokens = new HashMap<>();              // phone token -> mobile
    JsonObject lastSms;

    // messages and devices
    final Map<String, JsonObject> topics = new LinkedHashMap<>();         // code -> topic
    final Map<String, JsonObject> messages = new LinkedHashMap<>();       // id -> message
    final Set<String> readMessages = new HashSet<>();
    final Set<String> cancelledMessages = new HashSet<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();        // deviceId -> registration

    // terms and payments
    final Map<String, JsonObject> agreements = new LinkedHashMap<>();     // euid -> agreement
    final Map<String, JsonObject> payments = new LinkedHashMap<>();       // id -> order
    final JsonArray payRequests = new JsonArray();

    // card service
    final Map<String, JsonObject> members = new LinkedHashMap<>();        // memberNumber -> card
    final Map<String, Map<String, Boolean>> deviceCards = new LinkedHashMap<>(); // deviceId -> memberNumber -> main
    final Map<String, String> deviceEuid = new LinkedHashMap<>();         // deviceId -> euid linked by bind-main-card2
    final Map<String, String> cardSmsCodes = new HashMap<>();             // idNo|mobile -> code

    // uploads and the request log
    final List<Req.Part> uploadData = new ArrayList<>();
    final JsonArray uploads = new JsonArray();
    final JsonArray requestLog = new JsonArray();

    private int counter;

    Store(String base) throws IOException {
        this.base = base;
        String text;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("stubs/server/seed.json is not on the classpath");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject seed = parse(text).getAsJsonObject();
        banners = list(seed, "banners");
        announcements = list(seed, "announcements");
        articles = list(seed, "articles");
        terms = list(seed, "terms");
        whitelist = list(seed, "whitelist");
        personal = list(seed, "personal");
        credentials = list(seed, "credentials");
        places = list(seed, "places");
        menu = seed.getAsJsonObject("menu");
        appUpgrade = seed.getAsJsonObject("appUpgrade");
        portal = seed.getAsJsonObject("portal");
        placesCacheDate = seed.get("placesCacheDate").getAsString();
        for (JsonObject u : list(seed, "users")) users.put(u.get("username").getAsString(), u);
        for (JsonObject t : list(seed, "topics")) topics.put(t.get("code").getAsString(), t);
        for (JsonObject m : list(seed, "messages")) messages.put(m.get("id").getAsString(), m);
        for (JsonObject p : list(seed, "payments")) payments.put(p.get("id").getAsString(), p);
        for (JsonObject c : list(seed, "members")) members.put(c.get("memberNumber").getAsString(), c);
    }

    /** Parses JSON text after putting the server's own URL in place of {base}. */
    JsonElement parse(String text) {
        return JsonParser.parseString(text.replace("{base}", base));
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) res.add(e.getAsJsonObject());
        return res;
    }

    String newId(String prefix) {
        return prefix + (++counter);
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String newSmsCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    void sms(String kind, String to, String code, String token) {
        lastSms = new JsonObject();
        lastSms.addProperty("kind", kind);
        lastSms.addProperty("to", to);
        lastSms.addProperty("code", code);
        lastSms.addProperty("token", token);
        lastSms.addProperty("time", now());
    }

    // ---- principals

    /** The signed-in user behind an OAuth access token, or null. */
    JsonObject userByToken(String token) {
        String name = token == null ? null : accessTokens.get(token);
        return name == null ? null : users.get(name);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String euid(JsonObject user) {
        return user == null ? null : str(user.getAsJsonObject("profile"), "euid");
    }

    // ---- dates

    static String now() {
        return GATEWAY_DATE.format(OffsetDateTime.now(MACAU));
    }

    /** Reads a gateway date or an ISO-8601 query time; null when absent or empty. */
    static Instant time(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return OffsetDateTime.parse(s.trim()).toInstant();
        } catch (RuntimeException e) {
            return OffsetDateTime.parse(s.trim(), GATEWAY_DATE).toInstant();
        }
    }

    static Instant time(JsonObject o, String key) {
        return time(str(o, key));
    }
}
