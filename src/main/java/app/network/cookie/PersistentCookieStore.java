/*
 * Mirrors an in-memory map from host to cookie key to cookie into one SharedPreferences file. The
 * constructor rebuilds the map from the file. add and both remove paths change the map and the
 * file in the same step. get picks cookies by host suffix and drops expired ones as it meets them.
 * Host entries and cookie entries share the file and are told apart by the cookie_ prefix. Every
 * public instance method holds the store's lock, so the map and the file change together.
 */
package app.network.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.gov.iam.api.cookie.SerializableHttpCookie;

/**
 * A CookieStore kept in SharedPreferences, so the cookies of the API client outlive the process.
 * Cookies are grouped by the host they came from; each host keeps the comma-separated keys of its
 * cookies, and each cookie is stored as the hex of its serialized SerializableHttpCookie.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    /**
     * Cookie entries are stored under this prefix plus the cookie key; every other string entry is
     * read as a host list.
     */
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    private final SharedPreferences cookiePrefs;
    /**
     * The outer key is the host from hostOf, with any leading dot removed; the inner key is
     * cookieKey.
     */
    private final Map<String, Map<String, HttpCookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);

        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            String host = entry.getKey();
            // Skips the cookie entries themselves, and any value that is not a string.
            if (host.startsWith(COOKIE_NAME_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            // A listed key whose cookie entry is missing or fails to decode is left out of memory.
            for (String name : TextUtils.split((String) entry.getValue(), ",")) {
                String encoded = cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null);
                HttpCookie cookie = encoded == null ? null : decodeCookie(encoded);
                if (cookie != null) {
                    hostCookies(host).put(name, cookie);
                }
            }
        }
    }

    /**
     * Creates the host map on first use, so add always has a map to write into, even when the
     * cookie is expired.
     */
    private Map<String, HttpCookie> hostCookies(String host) {
        Map<String, HttpCookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    /**
     * For example, name sid, domain .example.org and path / give "sid@.example.org/"; a null
     * domain or path adds the text "null".
     */
    private static String cookieKey(HttpCookie cookie) {
        return cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
    }

    /**
     * A cookie with domain .example.org is filed under example.org; a cookie with no domain is
     * filed under the URI's host.
     */
    private static String hostOf(URI uri, HttpCookie cookie) {
        String domain = cookie.getDomain();
        if (!TextUtils.isEmpty(domain)) {
            return domain.startsWith(".") ? domain.substring(1) : domain;
        }
        return uri.getHost();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String host = hostOf(uri, cookie);
        String key = cookieKey(cookie);
        Map<String, HttpCookie> map = hostCookies(host);
        SharedPreferences.Editor editor = cookiePrefs.edit();
        // An expired cookie, such as one sent with Max-Age 0, deletes the stored cookie with the
        // same key instead of being stored.
        if (cookie.hasExpired()) {
            map.remove(key);
            editor.remove(COOKIE_NAME_PREFIX + key);
        } else {
            map.put(key, cookie);
            editor.putString(COOKIE_NAME_PREFIX + key, encodeCookie(new SerializableHttpCookie(cookie)));
        }
        // The host list is rebuilt from the map keys after every change, so the constructor can
        // find each cookie entry on the next start.
        editor.putString(host, TextUtils.join(",", map.keySet()));
        editor.apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        String host = uri.getHost();
        for (Map.Entry<String, Map<String, HttpCookie>> entry : cookies.entrySet()) {
            // A host's own cookies, and those of the domains above it.
            if (host == null || !(host.equals(entry.getKey()) || host.endsWith("." + entry.getKey()))) {
                continue;
            }
            // Iterates over a copy, because removing an expired cookie changes the inner map and
            // would break iteration over it.
            for (HttpCookie cookie : new ArrayList<>(entry.getValue().values())) {
                if (cookie.hasExpired()) {
                    remove(entry.getKey(), cookie);
                } else {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        // Returns expired cookies as well; only get drops them.
        for (Map<String, HttpCookie> map : cookies.values()) {
            result.addAll(map.values());
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (String host : cookies.keySet()) {
            try {
                // Builds each URI from the http scheme and the host only; a host the URI
                // constructor rejects is left out.
                result.add(new URI("http", host, null, null));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // Finds the host the same way add does, so the key matches the stored one.
        return remove(hostOf(uri, cookie), cookie);
    }

    private boolean remove(String host, HttpCookie cookie) {
        Map<String, HttpCookie> map = cookies.get(host);
        String key = cookieKey(cookie);
        // Returns false when there is no such cookie, and leaves the file untouched.
        if (map == null || map.remove(key) == null) {
            return false;
        }
        cookiePrefs.edit()
                .remove(COOKIE_NAME_PREFIX + key)
                .putString(host, TextUtils.join(",", map.keySet()))
                .apply();
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean hadCookies = !cookies.isEmpty();
        cookies.clear();
        // Clears the whole preferences file, not only the cookie entries.
        cookiePrefs.edit().clear().apply();
        return hadCookies;
    }

    /**
     * Serializes the wrapper with Java serialization and writes two lowercase hex digits per byte;
     * returns null if writing fails.
     */
    public static String encodeCookie(SerializableHttpCookie cookie) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
            outputStream.close();
        } catch (Exception e) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : os.toByteArray()) {
            // The mask keeps negative bytes in range, so -1 becomes "ff" and not a sign-extended
            // value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static HttpCookie decodeCookie(String encoded) {
        int len = encoded.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of hex digits becomes one byte; for example "7f" gives (7 << 4) + 15 =
            // 127.
            bytes[i / 2] = (byte) ((Character.digit(encoded.charAt(i), 16) << 4) + Character.digit(encoded.charAt(i + 1), 16));
        }
        try {
            ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ((SerializableHttpCookie) inputStream.readObject()).getCookie();
        } catch (Exception e) {
            return null;
        }
    }
}
