/*
 * Maps short permission names from web pages to Android permission strings, then reports or
 * requests those permissions. getPermissionName turns a name into a platform permission through
 * permissionNames. getPermissionStatus checks whether it is granted and, when the platform calls a
 * denial permanent, reads the per-permission flag kept in PrefKeys. requestPermission starts the
 * system request with the text from getRequestMessage and then sets that flag through
 * enableToggle, so a later status check can tell a refused permission from one never asked for.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import app.prefs.PrefKeys;
import mo.gov.iam.application.BaseApplication;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.webview.permission.PermissionStatus;
import mo.gov.iam.friend.R;

import pub.devrel.easypermissions.EasyPermissions;

public final class PermissionUtils {

  /**
   * Keyed by the last dotted segment of a permission name, for example "CAMERA", with the full
   * Manifest string as the value. Keys are case sensitive, and a name not listed here resolves to
   * null and so to Unkonw status.
   */
  public static final ArrayMap<String, String> permissionNames = new ArrayMap<String, String>();

  static {

    permissionNames.put("INTERNET", Manifest.permission.INTERNET);
    permissionNames.put("READ_EXTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE);
    permissionNames.put("WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
    permissionNames.put("ACCESS_COARSE_LOCATION", Manifest.permission.ACCESS_COARSE_LOCATION);
    permissionNames.put("ACCESS_FINE_LOCATION", Manifest.permission.ACCESS_FINE_LOCATION);
    permissionNames.put("VIBRATE", Manifest.permission.VIBRATE);
    permissionNames.put("WAKE_LOCK", Manifest.permission.WAKE_LOCK);

    permissionNames.put("CAMERA", Manifest.permission.CAMERA);
    permissionNames.put("READ_CALENDAR", Manifest.permission.READ_CALENDAR);
    permissionNames.put("WRITE_CALENDAR", Manifest.permission.WRITE_CALENDAR);
    permissionNames.put("RECORD_AUDIO", Manifest.permission.RECORD_AUDIO);
    permissionNames.put("READ_PHONE_STATE", Manifest.permission.READ_PHONE_STATE);
    permissionNames.put("CALL_PHONE", Manifest.permission.CALL_PHONE);

  }

  /**
   * Returns Unkonw when the name does not resolve and Authorized when the permission is granted.
   * Otherwise it returns NotDetermined, unless the permission looks permanently denied and its
   * flag was set by an earlier request, which gives Denied.
   */
  public static PermissionStatus getPermissionStatus(String permission) {
    String androidPermission = getPermissionName(permission);
    if (TextUtils.isEmpty(androidPermission)) {
      return PermissionStatus.Unkonw;
    }

    // This may be null when no activity is on top. The grant check uses the application context
    // and still runs, but the denial check is skipped and the result falls back to NotDetermined.
    Activity activity = BaseApplication.getTopActivity();
    if (EasyPermissions.hasPermissions(CustomApplication.getInstance(), new String[]{androidPermission})) {
      return PermissionStatus.Authorized;
    } else if (activity != null &&
          EasyPermissions.permissionPermanentlyDenied(activity, androidPermission)) {
      // The denial check rests on the platform's rationale flag, which is also false for a
      // permission never requested. The flag stored by enableToggle separates a real refusal
      // (Denied) from a permission not yet asked for (NotDetermined).
      return isToggleEnabled(androidPermission) ? PermissionStatus.Denied : PermissionStatus.NotDetermined;
    } else {
      return PermissionStatus.NotDetermined;
    }
  }

  /**
   * Drops everything up to the last dot and looks up the rest, so "android.permission.CAMERA"
   * gives "CAMERA" and then Manifest.permission.CAMERA. A name with no dot has lastIndexOf -1, so
   * the whole string is used; null or empty input gives null.
   */
  public static String getPermissionName(String permission) {
    if (TextUtils.isEmpty(permission)) {
      return null;
    }
    permission = permission.substring(permission.lastIndexOf('.') + 1);
    return permissionNames.get(permission);
  }

  /**
   * Expects the full Manifest string. Only ten permissions have a stored flag; INTERNET, VIBRATE,
   * WAKE_LOCK and any unlisted string give false, so getPermissionStatus never reports them as
   * Denied.
   */
  public static boolean isToggleEnabled(@NonNull String permission) {
    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
      return PrefKeys.readStoragePermission.getValue();
    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
      return PrefKeys.writeStoragePermission.getValue();
    } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
      return PrefKeys.coarseLocationPermission.getValue();
    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
      return PrefKeys.fineLocationPermission.getValue();
    } else if (Manifest.permission.CAMERA.equals(permission)) {
      return PrefKeys.cameraPermission.getValue();
    } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
      return PrefKeys.recordAudioPermission.getValue();
    } else if (Manifest.permission.READ_CALENDAR.equals(permission)) {
      return PrefKeys.readCalendarPermission.getValue();
    } else if (Manifest.permission.WRITE_CALENDAR.equals(permission)) {
      return PrefKeys.writeCalendarPermission.getValue();
    } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
      return PrefKeys.phoneStatePermission.getValue();
    } else if (Manifest.permission.CALL_PHONE.equals(permission)) {
      return PrefKeys.callPhonePermission.getValue();
    } else {
      return false;
    }
  }

  /**
   * record toggle state
   */
  public static void enableToggle(@NonNull String permission) {
    // Flags are only ever set to true in this class, and permissions without a flag are ignored.
    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
      PrefKeys.readStoragePermission.setValue(true);
    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
      PrefKeys.writeStoragePermission.setValue(true);
    } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
      PrefKeys.coarseLocationPermission.setValue(true);
    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
      PrefKeys.fineLocationPermission.setValue(true);
    } else if (Manifest.permission.CAMERA.equals(permission)) {
      PrefKeys.cameraPermission.setValue(true);
    } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
      PrefKeys.recordAudioPermission.setValue(true);
    } else if (Manifest.permission.READ_CALENDAR.equals(permission)) {
      PrefKeys.readCalendarPermission.setValue(true);
    } else if (Manifest.permission.WRITE_CALENDAR.equals(permission)) {
      PrefKeys.writeCalendarPermission.setValue(true);
    } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
      PrefKeys.phoneStatePermission.setValue(true);
    } else if (Manifest.permission.CALL_PHONE.equals(permission)) {
      PrefKeys.callPhonePermission.setValue(true);
    }
  }

  /**
   * READ_PHONE_STATE has no branch here, so it gets the generic permission_other text like any
   * unlisted permission. Both location permissions share one message.
   */
  public static String getRequestMessage(@NonNull Activity activity, @NonNull String permission) {
    String message;
    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
      message = activity.getString(R.string.permission_read_storage);
    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
      message = activity.getString(R.string.permission_write_storage);
    } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
      message = activity.getString(R.string.permission_location_info);
    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
      message = activity.getString(R.string.permission_location_info);
    } else if (Manifest.permission.CAMERA.equals(permission)) {
      message = activity.getString(R.string.permission_camera);
    } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
      message = activity.getString(R.string.permission_record);
    } else if (Manifest.permission.READ_CALENDAR.equals(permission)) {
      message = activity.getString(R.string.permission_read_calendar);
    } else if (Manifest.permission.WRITE_CALENDAR.equals(permission)) {
      message = activity.getString(R.string.permission_write_calendar);
    } else if (Manifest.permission.CALL_PHONE.equals(permission)) {
      message = activity.getString(R.string.permission_call_phone);
    } else {
      message = activity.getString(R.string.permission_other);
    }
    return message;
  }

  /**
   * The flag is recorded right after the request starts, whatever the user then chooses, and this
   * is what lets getPermissionStatus report Denied after a refusal. The permission must be the
   * full Manifest string, since it goes both to the system request and to enableToggle.
   */
  public static void requestPermission(@NonNull Activity activity,
                                       @NonNull String permission, int requestCode) {
    EasyPermissions.requestPermissions(activity, getRequestMessage(activity, permission),
          requestCode, new String[]{permission});
    enableToggle(permission);
  }

  /**
   * Mirrors getRequestMessage: READ_PHONE_STATE and unlisted permissions get
   * permission_other_failure, and both location permissions point to the location settings text.
   */
  public static String getFailureMessage(@NonNull Activity activity, @NonNull String permission) {
    String message;
    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
      message = activity.getString(R.string.permission_read_storage_failure);
    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
      message = activity.getString(R.string.permission_write_storage_failure);
    } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
      message = activity.getString(R.string.permission_location_setting);
    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
      message = activity.getString(R.string.permission_location_setting);
    } else if (Manifest.permission.CAMERA.equals(permission)) {
      message = activity.getString(R.string.permission_camera_failure);
    } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
      message = activity.getString(R.string.permission_record_failure);
    } else if (Manifest.permission.READ_CALENDAR.equals(permission)) {
      message = activity.getString(R.string.permission_read_calendar_failure);
    } else if (Manifest.permission.WRITE_CALENDAR.equals(permission)) {
      message = activity.getString(R.string.permission_write_calendar_failure);
    } else if (Manifest.permission.CALL_PHONE.equals(permission)) {
      message = activity.getString(R.string.permission_call_phone_failure);
    } else {
      message = activity.getString(R.string.permission_other_failure);
    }
    return message;
  }

}
