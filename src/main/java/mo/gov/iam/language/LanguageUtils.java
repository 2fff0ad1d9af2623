/*
 * Chooses, stores and applies the app language. A chosen code is saved in a private
 * SharedPreferences file and mapped to a Locale. That locale becomes the process default and is
 * applied to the context's configuration. On API 17 and above a new configuration context is
 * returned for the caller to use, while older versions update the existing resources in place.
 * When no code is stored, the language is inferred from the device locale, and Traditional Chinese
 * is the fallback at every step.
 */
package mo.gov.iam.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public final class LanguageUtils {

    public static final String LANGUAGE_PREFERENCES_KEY = "mo.gov.iam.language_info";
    public static final String LANGUAGE_KEY = "pref_key_language";

    /**
     * The constructor always throws, so the class is used only through its static methods.
     */
    public LanguageUtils() { throw new UnsupportedOperationException("cannot be instantiated"); }

    /**
     * Resolves the stored language, or the device language when none is stored, and applies it.
     * Callers must use the returned context, because on newer platforms the one passed in is left
     * unchanged.
     */
    public static Context setLocale(@Nullable Context context) {
        LanguageType languageType = getCurrentLanaguage(context);
        return updateResources(context, languageType.getName());
    }

    /**
     * The code is persisted before it is applied, so later setLocale calls resolve to the same
     * language.
     */
    public static Context setNewLanguage(@Nullable Context context, String languageCode) {
        persistLanguage(context, languageCode);
        return updateResources(context, languageCode);
    }

    /**
     * Codes match here without regard to case, so "EN" gives Locale.ENGLISH. An empty or unknown
     * code gives Traditional Chinese.
     */
    public static Context updateResources(Context context, String languageCode) {
        Locale locale = null;
        if (TextUtils.isEmpty(languageCode)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            if (LanguageType.ZH_CN.getName().equalsIgnoreCase(languageCode)) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (LanguageType.PT.getName().equalsIgnoreCase(languageCode)) {
                locale = new Locale("pt", "PT");
            } else if (LanguageType.EN.getName().equalsIgnoreCase(languageCode)) {
                locale = Locale.ENGLISH;
            } else {
                // zh_TW is default language
                locale = Locale.TRADITIONAL_CHINESE;
            }
        }

        // This changes the process-wide default, which also affects locale-sensitive formatting
        // outside these resources.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        // A copy is edited, so the configuration held by the original resources is left untouched
        // on the newer path.
        Configuration config = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }

    /**
     * Comparison here is exact and case-sensitive; any stored value other than the three codes
     * ZH_CN, PT and EN yields ZH_TW.
     */
    public static LanguageType getCurrentLanaguage(@Nullable Context context) {
        String languageCode = getPrefLanguage(context);
        if (TextUtils.isEmpty(languageCode)) {
            // An empty stored value means no explicit choice was made, so the device's primary
            // locale decides.
            return toLanguageType(getLocale(context.getResources()));
        } else {
            if (TextUtils.equals(languageCode, LanguageType.ZH_CN.getName())) {
                return LanguageType.ZH_CN;
            } else if (TextUtils.equals(languageCode, LanguageType.PT.getName())) {
                return LanguageType.PT;
            } else if (TextUtils.equals(languageCode, LanguageType.EN.getName())) {
                return LanguageType.EN;
            } else {
                return LanguageType.ZH_TW;
            }
        }
    }

    /**
     * On API 24 and above, returns the first entry of the locale list when the list is non-empty;
     * otherwise it returns the older single locale field.
     */
    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = config.getLocales();
            if (locales.size() > 0) {
                return locales.get(0);
            }
        }
        return config.locale;
    }

    public static void persistLanguage(@Nullable Context context, String language) {
        // commit writes synchronously, so the value is stored before setNewLanguage goes on to
        // apply it.
        getSharedPrefs(context).edit().putString(LANGUAGE_KEY, language).commit();
    }

    /**
     * Returns "" when nothing is stored, which getCurrentLanaguage treats as an instruction to
     * follow the device.
     */
    public static String getPrefLanguage(@Nullable Context context) {
        return getSharedPrefs(context).getString(LANGUAGE_KEY, "");
    }

    @NonNull
    public static SharedPreferences getSharedPrefs(@Nullable Context context) {
        return context.getSharedPreferences(LANGUAGE_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * On API 21 and above this gives a BCP 47 tag such as "zh-Hans-CN" or "pt-PT"; older versions
     * build language_country, such as "pt_PT". A null locale gives "".
     */
    public static String toLanguageTag(Locale locale) {
        if (locale == null) {
            return "";
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return locale.toLanguageTag();
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(locale.getLanguage());
                if (locale.getCountry() != null) {
                    builder.append("_");
                    builder.append(locale.getCountry());
                }
                return builder.toString();
            }
        }
    }

    /**
     * The order matters because the pt and en checks are plain substring tests. Simplified or
     * plain Chinese locales, or any tag containing "zh" together with "hans" or "cn", give ZH_CN
     * first. Then a tag containing "pt" gives PT and one containing "en" gives EN. Everything
     * else, for example "zh-Hant-TW", which lowercases to a tag with none of these pieces, and
     * also a null locale, gives ZH_TW.
     */
    public static LanguageType toLanguageType(Locale locale) {
        if (locale != null) {
            String ms = toLanguageTag(locale);
            if (Locale.SIMPLIFIED_CHINESE.equals(locale) ||
                    Locale.CHINESE.equals(locale) ||
                    (ms.toLowerCase().contains("zh") &&
                            (ms.toLowerCase().contains("hans") || ms.toLowerCase().contains("cn")))) {
                return LanguageType.ZH_CN;
            } else if (ms.toLowerCase().contains(LanguageType.PT.getName())) {
                return LanguageType.PT;
            } else if (ms.toLowerCase().contains(LanguageType.EN.getName())) {
                return LanguageType.EN;
            }
        }
        // zh_TW is default language
        return LanguageType.ZH_TW;
    }
}
