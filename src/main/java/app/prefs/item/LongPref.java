package app.prefs.item;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.prefs.PrefStore;
import mo.gov.iam.application.CustomApplication;

/**
 * Long configuration item
 */

public class LongPref extends BasePref<Long> {
    /**
     * Long integer configuration item initialization
     *
     * @param keyResId     string resource ID
     * @param defaultResId String resource ID Default value
     */
    public LongPref(@StringRes int keyResId, @StringRes int defaultResId) {
        // The default is a string resource parsed as a long, e.g. "0" gives 0L.
        super(keyResId, defaultResId);
    }

    /**
     * read long configuration item
     *
     * @return Configuration data
     */
    @NonNull
    public Long getValue() {
        return PrefStore.getLong(this);
    }

    /**
     * write long configuration item
     *
     * @param value configuration data
     */
    public void setValue(@NonNull Long value) {
        PrefStore.putLong(this, value);
    }

    /**
     * default value
     *
     * @return default value
     */
    @NonNull
    @Override
    public Long getDefaultValue() {
        String valueResId = CustomApplication.getInstance().getResources().getString(getDefaultResId());
        // A resource that is not a plain decimal number throws NumberFormatException here.
        return Long.valueOf(valueResId);
    }
}
