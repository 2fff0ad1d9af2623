package app.prefs.item;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.prefs.PrefStore;
import mo.gov.iam.application.CustomApplication;

/**
 * Resolving the key and default needs the application instance, so items must not be read before
 * it exists.
 */
public abstract class BasePref<T> implements PrefStore.Preference<T> {
    /**
     * String resource ID of the key
     */
    public final int keyResId;
    /**
     * Resource ID of the default value
     */
    public final int defaultResId;

    /**
     * Read the default value resource ID
     *
     * @return resource ID of the default value
     */
    public int getDefaultResId() {
        return defaultResId;
    }

    /**
     * configuration entry initialization
     *
     * @param keyResId     string resource ID
     * @param defaultResId resource ID of the default value
     */
    public BasePref(@StringRes int keyResId, int defaultResId) {
        this.keyResId = keyResId;
        this.defaultResId = defaultResId;
    }

    /**
     * Remove configuration item
     */
    public void remove() {
        // Delegates to the shared store, so any item with the same key resource is cleared too.
        PrefStore.remove(this);
    }

    /**
     * Get the configuration item keywords
     *
     * @return keyword
     */
    @NonNull
    @Override
    public String getKey() {
        // The key string is read from resources on every access, so two items built with the same
        // keyResId share storage.
        return CustomApplication.getInstance().getString(keyResId);
    }
}
