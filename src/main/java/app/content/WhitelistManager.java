/*
 * Keeps a URL whitelist as regular-expression strings and answers whether a given string is
 * allowed. The lazily created single instance loads the stored whitelist from preferences on
 * construction. fetchWhitelist later replaces the patterns from the API and stores or removes the
 * JSON. updatePatterns and isAllowed lock the same object, so a check never sees a half-rebuilt
 * list.
 */
package app.content;

import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import mo.gov.iam.value.Whitelist;

import app.network.ApiClient;
import app.network.ContentApi;
import app.network.callback.ResponseCallback;
import app.prefs.PrefKeys;

public class WhitelistManager {

    /**
     * Created on first getInstance call; the static lock object guards that creation.
     */
    public static WhitelistManager instance;

    public static Object lock = new Object();

    public List<String> patterns = new ArrayList<>();

    public static WhitelistManager getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance)
                    instance = new WhitelistManager();
            }
        }
        return instance;
    }

    public WhitelistManager() {
        loadCachedWhitelist();
    }

    /**
     * The response is handled on the main thread. Patterns are rebuilt first, then an empty
     * response removes the stored JSON while a non-empty one replaces it.
     */
    public void fetchWhitelist() {
        ApiClient.getInstance().createDefaultService(ContentApi.class)
                .getWhitelist().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<List<Whitelist>>() {
                    @Override
                    public void onResponse(List<Whitelist> whitelist) {
                        updatePatterns(whitelist);

                        if (whitelist.isEmpty()) {
                            PrefKeys.webWhitelist.remove();
                        } else {
                            PrefKeys.webWhitelist.setValue(
                                    new Gson().toJson(whitelist));
                        }
                    }
                });
    }

    /**
     * Does nothing when no JSON is stored, so a new instance then starts with no patterns and
     * allows nothing.
     */
    public final void loadCachedWhitelist() {
        String json = PrefKeys.webWhitelist.getValue();

        if (TextUtils.isEmpty(json)) {
            return;
        }

        List<Whitelist> whitelist = new Gson().fromJson(
                json, new TypeToken<ArrayList<Whitelist>>() {
                }.getType());

        updatePatterns(whitelist);
    }

    /**
     * Create a regular expression from a wildcard string.
     */
    public static String wildcardToRegex(String wildcard) {
        char[] chars = wildcard.toCharArray();
        int num = chars.length;

        StringBuilder builder = new StringBuilder();
        boolean star = false;
        for (int i = 0; i < num; i++) {
            // A lone star inside the pattern is held until the next character and becomes [^/]*,
            // which stays within one path segment. A double star becomes .*, and a single star in
            // last place also becomes .*. For example, "a*b" gives \Qa\E[^/]*\Qb\E, while "a**b"
            // gives \Qa\E.*\Qb\E.
            if (chars[i] == '*') {
                if (star) {
                    builder.append(".*");
                    star = false;
                } else if (i + 1 == num) {
                    builder.append(".*");
                } else {
                    star = true;
                }
                continue;
            }
            if (star) {
                builder.append("[^/]*");
                star = false;
            }
            // A question mark becomes "." and so matches any one character, a slash included.
            if (chars[i] == '?') {
                builder.append('.');
            } else {
                // every other character, the dots of a host included, matches only itself
                builder.append(Pattern.quote(String.valueOf(chars[i])));
            }
        }

        return builder.toString();
    }

    /**
     * Synchronized on this object, the same lock isAllowed holds, so the two exclude each other.
     */
    public final synchronized void updatePatterns(List<Whitelist> whitelist) {
        patterns.clear();
        if (null == whitelist || whitelist.isEmpty()) return;

        for (Whitelist item : whitelist) {
            if (TextUtils.isEmpty(item.getUrl())) continue;
            String url = item.getUrl();
            String pattern = wildcardToRegex(url + "*");
            patterns.add(pattern);
        }
    }

    public boolean isAllowed(String content) {
        synchronized (this) {
            // An empty pattern list denies everything rather than allowing everything.
            if (patterns.isEmpty()) {
                return false;
            } else {
                for (String pattern : patterns) {
                    // Check whitelist.
                    if (matches(pattern, content)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Requires the whole string to match, not a substring, and compiles the regex on each call.
     */
    public static boolean matches(String regex, String str) {
        return Pattern.compile(regex).matcher(str).matches();
    }

}
