/*
 * Bridges web page permission requests to Android runtime permissions, on top of the inherited
 * file chooser handling. Camera and microphone requests are mapped to CAMERA and RECORD_AUDIO and
 * granted at once if held; otherwise they are kept in pendingRequest while a system or settings
 * dialog runs. Geolocation prompts keep their origin and callback in fields, pass through
 * rationale and location-settings dialogs, and are answered through that callback. Outcomes come
 * back only through permissionListener, whose two methods take request codes from activity and
 * permission results. The activity is held weakly, and most steps stop when it is gone.
 */
package app.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.log.AppLogger;
import app.util.ToastUtil;
import app.util.IntentUtils;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionWebChromeClient extends BaseWebChromeClient {

    private static final String TAG = "CustomWebChromeClient";

    /**
     * Result routing: REQUEST_LOCATION marks the return from location settings,
     * REQUEST_COARSE_LOCATION marks the location permission dialog, and REQUEST_CAMERA_AUDIO marks
     * both the camera or microphone dialog and the return from app settings.
     */
    public static int REQUEST_LOCATION = 10209;
    public static int REQUEST_COARSE_LOCATION = 10210;
    public static int REQUEST_CAMERA_AUDIO = 10220;

    /**
     * Weak, so a WebView that outlives its activity does not keep it in memory; every use reads it
     * again, and many paths return early on null.
     */
    public WeakReference<WebViewActivity> activityRef;
    /**
     * Set by showLocationRationaleDialog before the location request and read when the result is a
     * denial.
     */
    public boolean showRationale = false;
    /**
     * True only when a rationale applies to every requested permission, or after checkAndGrant
     * finds permissions still missing; denyPendingRequest then denies outright instead of showing
     * the settings dialog.
     */
    public boolean permanentlyDenied;

    /**
     * Weak, so an abandoned request can be collected; grant and deny do nothing once it is gone.
     */
    public WeakReference<android.webkit.PermissionRequest> pendingRequest;

    /**
     * Origin and callback of the latest geolocation prompt, shared by the dialogs and result
     * handlers; a new prompt overwrites both.
     */
    public String origin;
    public android.webkit.GeolocationPermissions.Callback geolocationCallback;

    public PermissionWebChromeClient(WebViewActivity activity, ActivityStarter starter) {
        super(new ChromeClientConfig(starter));
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onPermissionRequest(android.webkit.PermissionRequest request) {
        AppLogger.info(TAG, "onPermissionRequest");
        requestWebPermissions(request);
    }

    @Override
    public void onPermissionRequestCanceled(android.webkit.PermissionRequest request) {
        AppLogger.info(TAG, "onPermissionRequestCanceled");
        // PermissionRequest.deny exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request.deny();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
        // Stored before any dialog because later buttons and results answer through these fields.
        // If fine location is already held, only location services still need checking; otherwise
        // the rationale dialog leads to the permission request.
        this.origin = origin;
        this.geolocationCallback = callback;
        //判断是否授权
        if (hasLocationPermission()) {
            requestLocation(true);
        } else {
            showLocationRationaleDialog();
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true claims the dialog as handled, so WebView shows none while the activity is
        // finishing. A missing or live activity gets the default behavior, and the three overrides
        // below follow the same pattern.
        if (activityRef.get() == null) {
            return super.onJsAlert(view, url, message, result);
        }
        return activityRef.get().isFinishing() || super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if (activityRef.get() == null) {
            return super.onJsBeforeUnload(view, url, message, result);
        }
        return activityRef.get().isFinishing() || super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (activityRef.get() == null) {
            return super.onJsConfirm(view, url, message, result);
        }
        return activityRef.get().isFinishing() || super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (activityRef.get() == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        return activityRef.get().isFinishing() || super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // This WebView only catches the popup's navigations: while the activity exists, its client
        // claims every URL and loads none itself.
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.verbose("WebChromeClient", "onCreateWindow: " + url);
                // Without an activity it returns false, which lets the popup WebView load the URL
                // itself.
                if (activityRef.get() == null) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                // URIs that IntentUtils handles stop here. The rest open in a new WebViewActivity
                // that carries the current activity's shouldAttachAuth value.
                if (IntentUtils.handleUri(activityRef.get(), uri)) {
                    return true;
                }
                Context context = view.getContext();
                context.startActivity(WebViewActivity.buildIntentWithAuth(context, url, null, activityRef.get().shouldAttachAuth()));
                return true;
            }
        });
        // Passing the new WebView back through the transport and sending the message hands the
        // popup to the requesting WebView; returning true reports that a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    public final void requestWebPermissions(@NonNull android.webkit.PermissionRequest request) {
        // Below API 21 nothing happens, because PermissionRequest does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 需要授权的权限
            String[] permissions = mapResourcesToPermissions(request);
            // When all mapped permissions are held, every resource in the request is granted,
            // including ones that map to no permission.
            if (EasyPermissions.hasPermissions(activityRef.get(), permissions)) {
                request.grant(request.getResources());
            } else {
                if (activityRef.get() == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 判断是否需要显示权限拒绝不再提示功能
                    permanentlyDenied = true;
                    // The flag starts true and turns false as soon as one permission has no
                    // rationale to show, which is the case on a first request and after the user
                    // chose not to be asked again.
                    for (String permission : permissions) {
                        if (!activityRef.get().shouldShowRequestPermissionRationale(permission)) {
                            permanentlyDenied = false;
                            break;
                        }
                    }
                } else {
                    permanentlyDenied = false;
                }
                // Stored before the system dialog so the later result, which arrives through
                // permissionListener, can find the request.
                pendingRequest = new WeakReference<>(request);
                //需要自动获取权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Runtime requests start at API 23; older levels send the user to settings
                    // through showPermissionFailure.
                    activityRef.get().requestPermissions(permissions, REQUEST_CAMERA_AUDIO);
                } else {
                    //Android6.0以下，无法申请权限，只能由用户去手动执行授权
                    showPermissionFailure(permissions);
                }
            }
        }
    }

    /**
     * 提示去设置页面开启定位权限
     * 用于系统剥夺权限之后进行手动授权
     */
    public final void showPermissionSettingsDialog() {
        // Unlike showPermissionFailure, this sets no request code of its own, and its text always
        // concerns location.
        if (activityRef.get() == null) {
            return;
        }
        AppSettingsDialog.Builder baseAlertBuilder = new AppSettingsDialog.Builder(activityRef.get());
        baseAlertBuilder.setTitle(R.string.message);
        baseAlertBuilder.setRationale(R.string.permission_location_setting);
        baseAlertBuilder.setNegativeButton(R.string.cancel);
        baseAlertBuilder.setPositiveButton(R.string.confirm);
        baseAlertBuilder.build().show();
    }

    public PermissionResultListener getPermissionListener() {
        return this.permissionListener;
    }

    public PermissionResultListener permissionListener = new PermissionResultListener() {

        @Override
        public boolean handleRequestCode(int requestCode) {
            // Returns true for the codes this client owns. REQUEST_LOCATION is the return from the
            // location settings opened by showLocationAuthDialog: the prompt is allowed if
            // services are now on, otherwise a toast is shown and it is denied.
            // REQUEST_CAMERA_AUDIO is the return from the app settings opened by
            // showPermissionFailure, and it rechecks through checkAndGrant.
            if (requestCode == REQUEST_LOCATION) {
                // 从系统定位设置页面返回
                if (geolocationCallback != null) {
                    if (isLocationEnabled()) {
                        geolocationCallback.invoke(origin, true, true);
                    } else {
                        // 定位服务仍未开启，提示用户开启失败
                        if (activityRef.get() != null) {
                            ToastUtil.show(activityRef.get().getString(R.string.permission_location_failure));
                        }
                        geolocationCallback.invoke(origin, false, false);
                    }
                }
                return true;
            } else if (requestCode == REQUEST_CAMERA_AUDIO) {
                // 从应用设置页面返回，重新检查授权
                checkAndGrant();
                return true;
            }
            return false;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Both location codes are handled alike. Any DENIED entry makes the whole result a
            // denial, and an empty grantResults array leaves granted true.
            if (requestCode == REQUEST_LOCATION || requestCode == REQUEST_COARSE_LOCATION) {
                boolean granted = true;
                for (Integer res : grantResults) {
                    if (res == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    handleLocationGranted();
                } else {
                    handleLocationRejected();
                }
            } else if (requestCode == REQUEST_CAMERA_AUDIO) {
                // The same all-or-nothing check for camera and microphone; the result resolves
                // pendingRequest.
                boolean granted = true;
                for (Integer res : grantResults) {
                    if (res == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    // 请求授权成功，用户在权限申请窗口点击授权
                    grantPendingRequest();
                } else {
                    // 只要判断到用户点击了拒绝不再询问便给用户打开系统去设置界面
                    denyPendingRequest();
                }
            }
        }

        // Both branches deny the prompt at once, and the settings dialog does not wait for the
        // user. showRationale true, meaning an earlier denial, gives only a toast.
        public final void handleLocationRejected() {
            if (showRationale) {
                if (activityRef.get() != null) {
                    ToastUtil.show(activityRef.get().getString(R.string.permission_location_failure));
                }
                geolocationCallback.invoke(origin, false, false);
            } else {
                showPermissionSettingsDialog();
                geolocationCallback.invoke(origin, false, false);
            }
        }

        public final void handleLocationGranted() {
            // No confirmation dialog here, because the user has just agreed in the system dialog;
            // location services are still checked.
            requestLocation(false);
        }
    };

    /**
     * Called with true from the prompt when the permission is already held, and with false after a
     * fresh grant. When services are off, showLocationAuthDialog answers the stored callback
     * instead.
     */
    public final void requestLocation(boolean showDialog) {
        if (isLocationEnabled()) {
            if (showDialog) {
                if (activityRef.get() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
                builder.setTitle(R.string.message);
                builder.setMessage(R.string.permission_location_info);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The third argument asks WebView to retain the decision for this origin;
                        // the cancel button retains nothing.
                        geolocationCallback.invoke(origin, true, true);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        geolocationCallback.invoke(origin, false, false);
                    }
                });
                builder.create().show();
            } else {
                geolocationCallback.invoke(origin, true, true);
            }
        } else {
            showLocationAuthDialog(origin, geolocationCallback);
        }
    }

    public final void grantPendingRequest() {
        // Grants all the resources originally requested; does nothing if the request was
        // collected.
        if (pendingRequest != null && pendingRequest.get() != null) {
            pendingRequest.get().grant(pendingRequest.get().getResources());
        }
    }

    public final void denyPendingRequest() {
        if (pendingRequest == null || pendingRequest.get() == null) {
            return;
        }
        // With permanentlyDenied the page is denied. Otherwise the settings dialog is shown and
        // the request stays pending until checkAndGrant runs.
        if (permanentlyDenied) {
            pendingRequest.get().deny();
        } else {
            String[] perm = mapResourcesToPermissions(pendingRequest.get());
            showPermissionFailure(perm);
        }
    }

    public final void showLocationRationaleDialog() {
        if (activityRef.get() == null) {
            return;
        }
        //获取权限失败
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Recorded before the request so handleLocationRejected can tell a repeated denial
            // from a first one or a do-not-ask-again one.
            if (activityRef.get().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showRationale = true;
            } else {
                showRationale = false;
            }
        } else {
            showRationale = false;
        }
        // 首次拒绝或者Android6.0以下 弹出提示去手动授权
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setTitle(R.string.message);
        builder.setMessage(R.string.permission_location_info);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Coarse and fine are requested together under REQUEST_COARSE_LOCATION, and
                    // the answer reaches onRequestPermissionsResult.
                    activityRef.get().requestPermissions(
                      new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                      REQUEST_COARSE_LOCATION);
                } else {
                    showPermissionSettingsDialog();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling denies the prompt without retaining the choice.
                geolocationCallback.invoke(origin, false, false);
            }
        });
        builder.create().show();
    }

    public final boolean hasLocationPermission() {
        // Checks fine location only, so coarse alone counts as missing.
        return EasyPermissions.hasPermissions(activityRef.get(), new String[]{"android.permission.ACCESS_FINE_LOCATION"});
    }

    /**
     * Returns false when the activity is gone. From API 19, any location mode other than off
     * counts as enabled, and a missing setting is logged and treated as off. Older levels treat a
     * non-empty allowed-providers list as enabled.
     */
    public final boolean isLocationEnabled() {
        boolean isLocationAuthed = false;
        if (activityRef.get() == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                final int locationMode = Settings.Secure.getInt(activityRef.get().getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                    isLocationAuthed = true;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            final String locationProviders = Settings.Secure.getString(activityRef.get().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {
                isLocationAuthed = true;
            }
        }
        return isLocationAuthed;
    }

    /**
     * The only call passes the stored origin and callback. The positive button opens location
     * source settings with REQUEST_LOCATION so the return reaches handleRequestCode; the negative
     * one denies.
     */
    public final void showLocationAuthDialog(final String origin, final android.webkit.GeolocationPermissions.Callback callback) {
        if (activityRef.get() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setTitle(R.string.message);
        builder.setMessage(R.string.permission_location_auth);
        builder.setPositiveButton(R.string.go_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activityRef.get().startActivityForResult(locationIntent, REQUEST_LOCATION);
            }
        });
        builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
            }
        });
        builder.create().show();
    }

    /**
     * Runs on return from app settings. If every mapped permission is now held, the request is
     * granted; otherwise permanentlyDenied is forced so that denyPendingRequest denies at once
     * instead of showing the settings dialog again.
     */
    public final void checkAndGrant() {
        if (pendingRequest != null && pendingRequest.get() != null) {
            String[] perm = mapResourcesToPermissions(pendingRequest.get());
            if (EasyPermissions.hasPermissions(activityRef.get(), perm)) {
                pendingRequest.get().grant(pendingRequest.get().getResources());
            } else {
                permanentlyDenied = true;
                denyPendingRequest();
            }
        }
    }

    public final void showPermissionFailure(String[] perm) {
        if (activityRef.get() == null) {
            return;
        }
        // Uses the first missing permission that is CAMERA or RECORD_AUDIO, in array order. For
        // [CAMERA, RECORD_AUDIO] with only audio missing, the record message is used. If nothing
        // matches or the array is empty, the generic text is used.
        String message = null;
        for (String p : perm) {
            if (!EasyPermissions.hasPermissions(activityRef.get(), new String[]{p})) {
                if (TextUtils.equals(p, Manifest.permission.CAMERA)) {
                    message = activityRef.get().getString(R.string.permission_camera_failure);
                    break;
                } else if (TextUtils.equals(p, Manifest.permission.RECORD_AUDIO)) {
                    message = activityRef.get().getString(R.string.permission_record_failure);
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(message)) {
            message = activityRef.get().getString(R.string.permission_other);
        }
        // 首次拒绝或者Android6.0以下 弹出提示去手动授权
        AppSettingsDialog.Builder baseAlertBuilder = new AppSettingsDialog.Builder(activityRef.get());
        baseAlertBuilder.setTitle(R.string.message);
        baseAlertBuilder.setRationale(message);
        // This code brings the return from settings back through handleRequestCode to
        // checkAndGrant.
        baseAlertBuilder.setRequestCode(REQUEST_CAMERA_AUDIO);
        baseAlertBuilder.setNegativeButton(R.string.cancel);
        baseAlertBuilder.setPositiveButton(R.string.confirm);
        baseAlertBuilder.build().show();
    }

    /* ----- 权限授权结果回调接口listener ----- */
    public interface PermissionResultListener {
        /**
         * Returns true only for codes this client handles; any other code returns false with no
         * effect.
         */
        boolean handleRequestCode(int requestCode);

        void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults);
    }

    /**
     * NewApi is suppressed because the PermissionRequest constants need API 21. Callers run after
     * that check or use a request stored on that path.
     */
    @SuppressLint("NewApi")
    public final String[] mapResourcesToPermissions(@NonNull android.webkit.PermissionRequest request) {
        List<String> permissions = new ArrayList<>();
        // Video capture maps to CAMERA and audio capture to RECORD_AUDIO, and other resources add
        // nothing. [VIDEO_CAPTURE, AUDIO_CAPTURE] gives [CAMERA, RECORD_AUDIO], and a request for
        // neither gives an empty array.
        for (String resource : request.getResources()) {
            if (TextUtils.equals(resource, PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (TextUtils.equals(resource, PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        return permissions.toArray(new String[0]);
    }
}
