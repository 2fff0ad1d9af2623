package app.prefs.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.prefs.PrefStore;
import mo.gov.iam.application.CustomApplication;

/**
 * String configuration item
 */

public class StringPref extends BasePref<String> {
    /**
     * String configuration items initialize
     *
     * @param keyResId     string resource ID
     * @param defaultResId String resource ID default value
     */
    public StringPref(@StringRes int keyResId, @StringRes int defaultResId) {
        // Both key and default are string resources.
        super(keyResId, defaultResId);
    }

    /**
     * read string configuration items
     *
     * @return Configuration data
     */
    @Nullable
    public String getValue() {
        return PrefStore.getString(this);
    }

    /**
     * write string configuration item
     *
     * @param value configuration data
     */
    public void setValue(@Nullable String value) {
        // A null value is stored as-is; reading it back gives null, not the default.
        PrefStore.putString(this, value);
    }

    /**
     * default value
     *
     * @return get default value
     */
    @NonNull
    @Override
    public String getDefaultValue() {
        // Resolved from resources on every call.
        return CustomApplication.getInstance().getString(getDefaultResId());
    }
}
