package app.prefs.item;

import androidx.annotation.BoolRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.prefs.PrefStore;
import mo.gov.iam.application.CustomApplication;

/**
 * Boolean configuration item
 */

public class BooleanPref extends BasePref<Boolean> {
    /**
     * Boolean configuration item initialization
     *
     * @param keyResId     string resource ID
     * @param defaultResId Boolean resource ID of the default value
     */
    public BooleanPref(@StringRes int keyResId, @BoolRes int defaultResId) {
        // The default comes from a boolean resource, looked up on every read.
        super(keyResId, defaultResId);
    }

    /**
     * read boolean configuration item
     *
     * @return Configuration data
     */
    @NonNull
    public Boolean getValue() {
        return PrefStore.getBoolean(this);
    }

    /**
     * write boolean configuration item
     *
     * @param value configuration data
     */
    public void setValue(@NonNull Boolean value) {
        // Passing null fails when it is unboxed for the write.
        PrefStore.putBoolean(this, value);
    }

    /**
     * default value
     *
     * @return default value
     */
    @NonNull
    @Override
    public Boolean getDefaultValue() {
        // Resolved each call, so a configuration change of the resource is picked up.
        return CustomApplication.getInstance().getResources().getBoolean(getDefaultResId());
    }
}
