/*
 * Declares the app's named preferences as interface constants, each a typed pref holding a string
 * resource ID for its key and a resource ID for its default. The prefs read and write one shared
 * preferences file through PrefStore, looking up key and default in the application's resources on
 * every access, so the application instance must exist before any pref is used. AccountPrefs and
 * PhonePrefs wrap two of the string prefs with get, set and clear.
 */
package app.prefs;

import mo.gov.iam.friend.R;

import app.prefs.item.BooleanPref;
import app.prefs.item.IntPref;
import app.prefs.item.LongPref;
import app.prefs.item.StringPref;

public interface PrefKeys {

    /**
     * Interface fields are implicitly public static final and are built when the interface is
     * first initialized; only resource IDs are stored, and no resource lookup happens here.
     */
    StringPref activeAccountName = new StringPref(R.string.pref_key_active_account_name,
            R.string.pref_default_value_empty_string);
    /**
     * Phone profile
     */
    StringPref phoneProfile = new StringPref(R.string.pref_key_phone_profile,
            R.string.pref_default_value_empty_string);
    StringPref appUpgrade = new StringPref(R.string.pref_key_app_upgrade,
            R.string.pref_default_value_empty_string);
    StringPref webWhitelist = new StringPref(R.string.pref_key_web_whitelist,
            R.string.pref_default_value_empty_string);
    /**
     * Setting Sound settings
     */
    BooleanPref soundSetting = new BooleanPref(R.string.pref_key_setting_sound,
            R.bool.pref_default_sound_value);
    /**
     * Boolean defaults are read with Resources.getBoolean, so the default ID must name a bool
     * resource.
     */
    BooleanPref appFavoriteSetting = new BooleanPref(R.string.pref_key_setting_appfavorite,
            R.bool.pref_default_value_boolean);
    StringPref appFavorite = new StringPref(R.string.pref_key_app_favorite,
            R.string.pref_default_value_empty_string);
    /**
     * PaymentId
     */
    StringPref paymentId = new StringPref(R.string.pref_key_paymentId,
            R.string.pref_default_value_empty_string);
    /**
     * Setting Notification settings
     */
    BooleanPref notificationSetting = new BooleanPref(R.string.pref_key_setting_notification,
            R.bool.pref_default_value_boolean);
    /**
     * Paging cursors (start time, page index): loadMessageTime and loadMessagePage page the topic
     * messages, the Alt prefs the personal messages.
     */
    LongPref loadMessageTime = new LongPref(R.string.pref_key_loadTMessageTime,
            R.string.pref_default_value_long_string);
    /**
     * The page index default is read with getInteger, so it must name an integer resource.
     */
    IntPref loadMessagePage = new IntPref(R.string.pref_key_loadTMessagePage,
            R.integer.pref_default_int_value);
    /**
     * The long cursors take their default from a string resource parsed by Long.valueOf, so that
     * resource must hold a decimal number or reading the pref throws NumberFormatException.
     */
    LongPref loadMessageTimeAlt = new LongPref(R.string.pref_key_loadPMessageTime,
            R.string.pref_default_value_long_string);
    IntPref loadMessagePageAlt = new IntPref(R.string.pref_key_loadPMessagePage,
            R.integer.pref_default_int_value);

    /**
     * Read storage permission
     */
    BooleanPref readStoragePermission = initReadStoragePermission();

    /**
     * Static interface methods are implicitly public; this one builds the pref that
     * readStoragePermission is set to.
     */
    static BooleanPref initReadStoragePermission() {
        BooleanPref internetPermission = new BooleanPref(R.string.pref_key_permission_internet,
                R.bool.pref_default_value_boolean);
        return new BooleanPref(R.string.pref_key_permission_read_storage,
                R.bool.pref_default_value_boolean);
    }

    /**
     * These permission flags share one boolean default resource, so they all read the same value
     * until each is written.
     */
    BooleanPref writeStoragePermission = new BooleanPref(R.string.pref_key_permission_write_storage,
            R.bool.pref_default_value_boolean);
    BooleanPref coarseLocationPermission = new BooleanPref(R.string.pref_key_permission_coarse_location,
            R.bool.pref_default_value_boolean);
    BooleanPref fineLocationPermission = new BooleanPref(R.string.pref_key_permission_fine_location,
            R.bool.pref_default_value_boolean);
    BooleanPref cameraPermission = new BooleanPref(R.string.pref_key_permission_camera,
            R.bool.pref_default_value_boolean);
    BooleanPref readCalendarPermission = new BooleanPref(R.string.pref_key_permission_read_calendar,
            R.bool.pref_default_value_boolean);
    BooleanPref writeCalendarPermission = new BooleanPref(R.string.pref_key_permission_write_calendar,
            R.bool.pref_default_value_boolean);
    BooleanPref recordAudioPermission = new BooleanPref(R.string.pref_key_permission_record_audio,
            R.bool.pref_default_value_boolean);
    BooleanPref phoneStatePermission = new BooleanPref(R.string.pref_key_permission_phone_state,
            R.bool.pref_default_value_boolean);
    BooleanPref callPhonePermission = new BooleanPref(R.string.pref_key_permission_call_phone,
            R.bool.pref_default_value_boolean);
    BooleanPref firstStart = new BooleanPref(R.string.pref_key_first_start,
            R.bool.pref_default_value_boolean);

    /**
     * The name of the signed-in account, kept in activeAccountName.
     */
    class AccountPrefs {
        /**
         * Reads go through PrefStore.getString with the pref's default, so an unset name returns
         * that default string rather than null.
         */
        public static String getAccountName() {
            return activeAccountName.getValue();
        }

        /**
         * Written with apply: a read right after sees the new name in memory while the disk write
         * finishes later, and passing null removes the key.
         */
        public static void setAccountName(String accountName) {
            activeAccountName.setValue(accountName);
        }

        /**
         * Removing the key, rather than storing an empty string, makes later reads fall back to
         * the default resource.
         */
        public static void clear() {
            activeAccountName.remove();
        }
    }

    /**
     * The registered phone profile as JSON, kept in phoneProfile.
     */
    class PhonePrefs {
        /**
         * Returns the stored text as is, unparsed; when nothing is stored callers get the default
         * string, not JSON.
         */
        public static String getProfileJson() {
            return phoneProfile.getValue();
        }

        public static void setProfileJson(String profileJson) {
            phoneProfile.setValue(profileJson);
        }

        public static void clear() {
            phoneProfile.remove();
        }
    }
}
