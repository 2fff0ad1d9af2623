package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mo.gov.iam.application.CustomApplication;

/**
 * Preferences read and write tools
 */

public class PrefStore {
    /**
     * Preferences read and write tools
     *
     * @return Preferences Utility
     */
    @NonNull
    public static SharedPreferences getPrefs() {
        // All prefs live in one private file, so keys from different items must not repeat unless
        // they are meant to share a value.
        return CustomApplication.getInstance()
                .getSharedPreferences("mo.gov.iam.pref_info",
                        Context.MODE_PRIVATE);
    }

    /**
     * Profile editing tool
     *
     * @return edit tool
     */
    @NonNull
    public static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    /**
     * Select a data access interface from preferences
     *
     * @param <T> Data type
     */
    public interface Preference<T> {
        /**
         * Get the string key of config item
         *
         * @return key string
         */
        @NonNull
        String getKey();

        /**
         * default value
         *
         * @return default value
         */
        @NonNull
        T getDefaultValue();
    }

    /**
     * read string configuration item
     *
     * @param preference Configuration item object
     * @return configuration value
     */
    @Nullable
    public static String getString(@NonNull Preference<String> preference) {
        // Falls back to the item's default only when the key is absent; a stored null is returned
        // as null.
        return getPrefs().getString(preference.getKey(), preference.getDefaultValue());
    }

    /**
     * Write string configuration item
     *
     * @param preference Configuration item object
     * @param value      configuration value
     */
    public static void putString(@NonNull Preference<String> preference, @Nullable String value) {
        // apply writes asynchronously; a read right afterwards in this process still sees the new
        // value from memory.
        getEditor().putString(preference.getKey(), value).apply();
    }


    /**
     * Remove configuration items
     *
     * @param preference Configure item objects
     */
    public static void remove(@NonNull Preference<?> preference) {
        // After removal, reads return the default value again.
        getEditor().remove(preference.getKey()).apply();
    }

    /**
     * read integer configuration item
     *
     * @param preference Configuration item object
     * @return configuration value
     */
    public static int getInt(@NonNull Preference<Integer> preference) {
        // A key stored with another type makes SharedPreferences throw ClassCastException here;
        // the same applies to the other getters.
        return getPrefs().getInt(preference.getKey(), preference.getDefaultValue());
    }

    /**
     * Write integer configuration item
     *
     * @param preference Configuration item object
     * @param value      configuration value
     */
    public static void putInt(@NonNull Preference<Integer> preference, int value) {
        getEditor().putInt(preference.getKey(), value).apply();
    }

    /**
     * read long configuration item
     *
     * @param preference Configuration item object
     * @return configuration value
     */
    public static long getLong(@NonNull Preference<Long> preference) {
        return getPrefs().getLong(preference.getKey(), preference.getDefaultValue());
    }

    /**
     * Write long configuration item
     *
     * @param preference Configuration item object
     * @param value      configuration value
     */
    public static void putLong(@NonNull Preference<Long> preference, long value) {
        getEditor().putLong(preference.getKey(), value).apply();
    }

    /**
     * read boolean configuration item
     *
     * @param preference Configuration item object
     * @return configuration value
     */
    public static boolean getBoolean(@NonNull Preference<Boolean> preference) {
        return getPrefs().getBoolean(preference.getKey(), preference.getDefaultValue());
    }

    /**
     * Write boolean configuration item
     *
     * @param preference Configuration item object
     * @param value      configuration value
     */
    public static void putBoolean(@NonNull Preference<Boolean> preference, boolean value) {
        getEditor().putBoolean(preference.getKey(), value).apply();
    }
}
