package app.prefs.item;

import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.prefs.PrefStore;
import mo.gov.iam.application.CustomApplication;

/**
 * Integer configuration item
 */

public class IntPref extends BasePref<Integer> {
    /**
     * Integer configuration item initialization
     *
     * @param keyResId     string resource ID
     * @param defaultResId Integer resource ID of the default value
     */
    public IntPref(@StringRes int keyResId, @IntegerRes int defaultResId) {
        // The default comes from an integer resource, looked up on every read.
        super(keyResId, defaultResId);
    }

    /**
     * read integer configuration item
     *
     * @return Configuration data
     */
    @NonNull
    public Integer getValue() {
        return PrefStore.getInt(this);
    }

    /**
     * write integer configuration item
     *
     * @param value configuration data
     */
    public void setValue(@NonNull Integer value) {
        // Passing null fails when it is unboxed for the write.
        PrefStore.putInt(this, value);
    }

    /**
     * default value
     *
     * @return default value
     */
    @NonNull
    @Override
    public Integer getDefaultValue() {
        // Resolved each call through the application's resources.
        return CustomApplication.getInstance().getResources().getInteger(getDefaultResId());
    }
}
