package mo.gov.iam.appdata.domain;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The enum App auth level.
 */
public enum AppAuthLevel {

    /**
     * Public app auth level.
     */
    PUBLIC, /**
     * Mobile app auth level.
     */
    MOBILE, /**
     * Account app auth level.
     */
    ACCOUNT, /**
     * Personal app auth level.
     */
    PERSONAL, /**
     * Public entity app auth level.
     */
    PUBLIC_ENTITY, /**
     * Private entity app auth level.
     */
    PRIVATE_ENTITY, /**
     * Private app auth level.
     */
    PRIVATE;

    /**
     * Convert list.
     *
     * @param authLevels the auth levels
     * @return the list
     */
    public static List<AppAuthLevel> convert(List<String> authLevels) {
        // Null and empty input both give a new empty mutable list, never null, so callers can
        // iterate or add without a check.
        if (authLevels == null || authLevels.isEmpty()) {
            return new ArrayList<>();
        } else {
            List<AppAuthLevel> appAuthLevels = new ArrayList<>();
            for (String strAuthLevel : authLevels) {
                // Matching is exact and case-sensitive against the constant name; unknown or null
                // strings are dropped silently, and duplicates in the input stay duplicated.
                for (AppAuthLevel authLevel : values()) {
                    if (TextUtils.equals(authLevel.toString(), strAuthLevel)) {
                        appAuthLevels.add(authLevel);
                        break;
                    }
                }
            }
            return appAuthLevels;
        }
    }

    /**
     * Need auth boolean.
     *
     * @return the boolean
     */
    public boolean needAuth() {
        // Only PUBLIC and PRIVATE skip authentication; every other level, including any constant
        // added later, counts as needing it.
        return this != PUBLIC && this != PRIVATE;
    }

    /**
     * Need auth boolean.
     *
     * @param authLevels the auth levels
     * @return the boolean
     */
    public static boolean needAuth(List<String> authLevels) {
        List<AppAuthLevel> appAuthLevels = AppAuthLevel.convert(authLevels);
        // A list with no recognized level, e.g. ["public"] in lower case, is treated as needing no
        // authentication.
        if (appAuthLevels.isEmpty()) {
            return false;
        }
        for (AppAuthLevel appAuthLevel : appAuthLevels) {
            if (appAuthLevel.needAuth()) {
                return true;
            }
        }
        return false;
    }
}
