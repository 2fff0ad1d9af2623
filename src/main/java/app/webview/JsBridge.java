/*
 * Exposes native features to WebView JavaScript through @JavascriptInterface methods, which pages
 * call by their Java names. Some calls are answered at once from app-wide singletons such as
 * UserManager, CustomApplication and SoundSettings, either by returning a string or by calling the
 * page's callback. Others check their parameters, register the page's Callback with
 * CallbackRegistry, and pass the resulting cbid to the BridgeListener, which answers later. A
 * third group only notifies the listener and returns "". Once listener is null, the
 * listener-backed calls do nothing and never call the page's callback.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.lannoro.lib.util.AppUtils;
import com.lannoro.lib.util.FileProviderUtils;
import com.lannoro.webview.Callback;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.account.session.UserManager;
import app.network2.NetworkStateHelper;
import app.permission.PermissionUtils;
import app.prefs.SoundSettings;
import app.util.IntentUtils;
import app.version.AppVersionManager;
import app.json.JsParams;
import app.web.voice.CallbackHub.CallbackRegistry;
import app.webview.url.WebUrlUtils;
import account.auth.AccountHelper;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.webview.WebViewActivity;

/**
 * JsBridge
 */
public final class JsBridge {

    /**
     * Receiver of bridge calls, null once detached. {@link BridgeListener}
     */
    public BridgeListener listener;

    public JsBridge(BridgeListener listener) {
        this.listener = listener;
    }

    /**
     * After this call, every listener-backed method returns before registering its callback, so no
     * new entries are added to CallbackRegistry for a detached page.
     */
    public void detach() {
        listener = null;
    }

    /**
     * The listener is checked before registering, so the callback is registered only when someone
     * will answer it. The listener must reply through cbid, because this method returns at once.
     */
    @JavascriptInterface
    public void camera(final Object args, final Callback<String> callback) {
        if (listener == null) {
            return;
        }
        final String cbid = CallbackRegistry.register(callback);
        listener.camera(cbid, args);
    }

    /**
     * Needs no listener. It unregisters the phone and reports success without checking any
     * outcome.
     */
    @JavascriptInterface
    public void cancelVerifyMobile(final Callback<String> callback) {
        UserManager.getInstance().unregisterPhone();

        callback.success("{}");
    }

    /**
     * Answers synchronously with the enum constant name of the status for the "permission"
     * parameter.
     */
    @JavascriptInterface
    public String checkPermission(final Object args) {
        final JsParams params = JsParams.of(args);
        final String permission = params.getString("permission");

        return PermissionUtils.getPermissionStatus(permission).name();
    }

    @JavascriptInterface
    public void chooseImage(final Object args, final Callback<String> callback) {
        if (listener == null) {
            return;
        }
        final String cbid = CallbackRegistry.register(callback);
        listener.chooseImage(cbid, args);
    }

    /**
     * Only the callback is passed in from the page, so the listener receives just the cbid.
     */
    @JavascriptInterface
    public void chooseMembershipCard(final Callback<String> callback) {
        if (listener == null) {
            return;
        }

        final String cbid = CallbackRegistry.register(callback);
        listener.chooseMembershipCard(cbid);
    }

    @JavascriptInterface
    public void chooseVideo(final Object args, final Callback<String> callback) {
        if (listener == null) {
            return;
        }
        final String cbid = CallbackRegistry.register(callback);
        listener.chooseVideo(cbid, args);
    }

    /**
     * No callback is involved. The page gets "" back whether or not a listener is attached.
     */
    @JavascriptInterface
    public String clearPostion() {
        if (listener != null) {
            listener.clearPosition();
        }
        return "";
    }

    /**
     * The page-facing name clearScreenOn maps to releaseScreenOn on the listener.
     */
    @JavascriptInterface
    public String clearScreenOn() {
        if (listener != null) {
            listener.releaseScreenOn();
        }
        return "";
    }

    /**
     * Asks the listener to close the page. Without a listener this does nothing and still returns
     * "".
     */
    @JavascriptInterface
    public String closePage() {
        if (listener != null) {
            listener.onClose();
        }
        return "";
    }

    /**
     * The version fields are literals set here, not values read from the installed package. Gson
     * serializes the map to the JSON passed to success, and any exception during serialization is
     * reported as fail("{}").
     */
    @JavascriptInterface
    public void getAppInfo(final Callback<String> callback) {
        final ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("versionName", "2.0.1");
        map.put("versionCode", 20003);
        map.put("platform", "android");
        map.put("sdkVersion", 1);
        map.put("language", CustomApplication.getCurrentLanguageName());

        // screen
        final WindowManager wm = (WindowManager) CustomApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        // The width and height come from the default display's metrics, in pixels.
        wm.getDefaultDisplay().getMetrics(dm);
        map.put("screenWidth", dm.widthPixels);
        map.put("screenHeight", dm.heightPixels);

        map.put("systemVersion", android.os.Build.VERSION.RELEASE);
        map.put("model", android.os.Build.MODEL);
        map.put("brand", android.os.Build.BRAND);

        // Reports "dark" or "light" depending on the application's night-mode flag.
        map.put("theme", CustomApplication.getInstance().isNightMode() ? "dark" : "light");

        try {
            final com.google.gson.Gson gson = new com.google.gson.Gson();
            callback.success(gson.toJson(map));
        } catch (Exception e) {
            callback.fail("{}");
        }
    }

    @JavascriptInterface
    public void getAuthLevelToken(final Callback<String> callback) {
        if (listener == null) {
            return;
        }
        final String cbid = CallbackRegistry.register(callback);
        listener.getAuthLevelToken(cbid);
    }

    @JavascriptInterface
    public String getCurrentLanaguage() {
        return CustomApplication.getCurrentLanguageName();
    }

    /**
     * Returns "" at once. No callback is registered here, so any position result reaches the page
     * through the listener's own channel.
     */
    @JavascriptInterface
    public String getCurrentPosition(final Object args) {
        if (listener != null) {
            final JsParams params = JsParams.of(args);
            listener.getCurrentPosition(params);
        }
        return "";
    }

    @JavascriptInterface
    public void getMembershipCards(final Object args, final Callback<String> callback) {
        if (listener == null) {
            return;
        }

        final JsParams params = JsParams.of(args);
        final String cbid = CallbackRegistry.register(callback);
        // The page's "appendPhoto" flag becomes the listener's fetchHead argument.
        listener.getMembershipCards(cbid, params.getBoolean("appendPhoto"));
    }

    @JavascriptInterface
    public String getNetworkState() {
        return NetworkStateHelper.getNetworkState(CustomApplication.getInstance()).toString();
    }

    @JavascriptInterface
    public void getPhoneProfile(final Callback<String> callback) {
        // Fails with NOT_AUTHENTICATED when no phone is registered. Otherwise it returns the
        // stored phone profile JSON.
        if (!UserManager.getInstance().isPhoneRegistered()) {
            callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.NOT_AUTHENTICATED, "NOT AUTHENTICATED"));
            return;
        }

        callback.success(UserManager.getInstance().getPhoneProfileJson());
    }

    @JavascriptInterface
    public String getSoundState() {
        return SoundSettings.isEnabled() ? "ON" : "OFF";
    }

    /**
     * Behaves the same as the two-argument login: both forward the page's arguments to
     * requestToken.
     */
    @JavascriptInterface
    public void getToken(final Object args, final Callback<String> callback) {
        if (listener == null) {
            return;
        }
        final String cbid = CallbackRegistry.register(callback);
        listener.requestToken(cbid, args);
    }

    @JavascriptInterface
    public void getUserProfile(final Callback<String> callback) {
        // Requires an account. If the profile JSON built from the account and token is empty, the
        // call fails with "{}".
        if (!UserManager.getInstance().hasAccount()) {
            callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.NOT_AUTHENTICATED, "NOT AUTHENTICATED"));
            return;
        }

        final String json = AccountHelper.getUserProfileJson(CustomApplication.getInstance(), UserManager.getInstance().getAccount(), UserManager.getInstance().getToken());
        if (!TextUtils.isEmpty(json)) {
            callback.success(json);
        } else {
            callback.fail("{}");
        }
    }

    /**
     * Uses "1" and "0" strings instead of booleans, like the other synchronous checks in this
     * class.
     */
    @JavascriptInterface
    public String hasVerifyMobile() {
        return UserManager.getInstance().isPhoneRegistered() ? "1" : "0";
    }

    /**
     * An empty or missing componentName answers "0" without asking the package manager.
     */
    @JavascriptInterface
    public String isAvailableApp(final Object args) {
        final JsParams params = JsParams.of(args);
        final String componentName = params.getString("componentName");
        if (TextUtils.isEmpty(componentName)) {
            return "0";
        }

        return AppUtils.checkAppInstalled(CustomApplication.getInstance(), componentName) ? "1" : "0";
    }

    /**
     * "1" means AppVersionManager has a version recorded for the "miniApp" id.
     */
    @JavascriptInterface
    public String isAvailableMiniApp(final Object args) {
        final JsParams params = JsParams.of(args);
        final String appId = params.getString("miniApp");
        if (TextUtils.isEmpty(appId)) {
            return "0";
        }

        return AppVersionManager.hasAppVersion(appId) ? "1" : "0";
    }

    @JavascriptInterface
    public String isLogin() {
        return UserManager.getInstance().isLoggedIn() ? "1" : "0";
    }

    @JavascriptInterface
    public String keepScreenOn() {
        if (listener != null) {
            listener.keepScreenOn();
        }
        return "";
    }

    /**
     * Serves login calls made with only a callback. It forwards null as the arguments to
     * requestToken, while the overload below forwards the page's arguments.
     */
    @JavascriptInterface
    public void login(final Callback<String> callback) {
        if (listener == null) {
            return;
        }
        final String cbid = CallbackRegistry.register(callback);
        listener.requestToken(cbid, null);
    }

    @JavascriptInterface
    public void login(final Object args, final Callback<String> callback) {
        if (listener == null) {
            return;
        }
        final String cbid = CallbackRegistry.register(callback);
        listener.requestToken(cbid, args);
    }

    /**
     * A registered phone is only unregistered; the full logout runs only when no phone is
     * registered. Success is reported in both cases.
     */
    @JavascriptInterface
    public void logout(final Callback<String> callback) {
        if (UserManager.getInstance().isPhoneRegistered()) {
            UserManager.getInstance().unregisterPhone();
        } else {
            UserManager.getInstance().logout();
        }

        callback.success("{}");
    }

    /**
     * Success or failure follows the boolean returned by IntentUtils.dialPhone. A missing
     * phoneNumber fails with INVALID_PARAMETER.
     */
    @JavascriptInterface
    public void makePhoneCall(final Object args, final Callback<String> callback) {
        final JsParams params = JsParams.of(args);
        final String phoneNumber = params.getString("phoneNumber");
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (IntentUtils.dialPhone(CustomApplication.getInstance(), phoneNumber)) {
                callback.success("{}");
            } else {
                callback.fail("{}");
            }
        } else {
            callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of phoneNumber is required. "));
        }
    }

    /**
     * "miniApp" takes precedence over "componentName". A mini-app goes to the listener with a
     * cbid, and the listener answers the page. A package is opened through IntentUtils, and
     * success is reported once that call returns.
     */
    @JavascriptInterface
    public void openApp(final Object args, final Callback<String> callback) {
        final JsParams params = JsParams.of(args);
        final String miniAppId = params.getString("miniApp");
        if (!TextUtils.isEmpty(miniAppId)) {
            if (listener != null) {
                final String cbid = CallbackRegistry.register(callback);
                listener.openApp(cbid, params);
            }
        } else {
            final String packageName = params.getString("componentName");
            if (!TextUtils.isEmpty(packageName)) {
                // miniAppUrl reads the same "componentName" key as packageName, so both hold the
                // same value.
                final String miniAppUrl = params.getString("componentName");
                final Map<String, Object> miniAppArgs = params.getMap("args");
                IntentUtils.openAppByPackage(CustomApplication.getInstance(), miniAppUrl, miniAppArgs);
                callback.success("{}");
            } else {
                callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of [miniApp or componentName] is required. "));
            }
        }
    }

    @JavascriptInterface
    public void openFile(final Object args, final Callback<String> callback) {
        // check parameters
        final JsParams params = JsParams.of(args);
        final String fileUrl = params.getString("fileUrl");
        if (TextUtils.isEmpty(fileUrl)) {
            callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of fileUrl is required. "));
            return;
        }

        // check file
        final File file = new File(WebUrlUtils.stripIamFilePrefix(fileUrl));
        if (file.exists()) {
            // open file
            try {
                final Uri apkURI = FileProviderUtils.getUriForFile(CustomApplication.getInstance(), file);
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkURI, "*/*");
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the receiving app read access to the content Uri. Without it the viewer
                // could not open the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                CustomApplication.getInstance().startActivity(intent);

                callback.success("{}");
            } catch (Exception e) {
                callback.fail("{}");
            }
        } else {
            callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.CLIENT_ERROR, "File not found"));
        }
    }

    /**
     * First appends the "args" map as query parameters. It then opens the URL in an external
     * browser when "model" or "mode" equals "browser", and in WebViewActivity otherwise.
     */
    @JavascriptInterface
    public void openURL(final Object args, final Callback<String> callback) {
        final JsParams params = JsParams.of(args);
        String url = params.getString("url");
        if (TextUtils.isEmpty(url)) {
            callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of url is required. "));
            return;
        }

        // append GET Arguments
        final Map<String, Object> queryArgs = params.getMap("args");
        if (queryArgs != null && !queryArgs.isEmpty()) {
            final Uri.Builder uriBuilder = Uri.parse(url.trim()).buildUpon();
            for (final Map.Entry<String, Object> entry : queryArgs.entrySet()) {
                if (TextUtils.equals(entry.getKey(), "url")
                        || TextUtils.equals(entry.getKey(), "mode")) {
                    continue;
                }
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
            }
            url = uriBuilder.toString();
        }

        // model == browser
        if (TextUtils.equals(params.getString("model"), "browser")) {
            // open in browser
            if (IntentUtils.openWebUrl(CustomApplication.getInstance(), url)) {
                callback.success("{}");
            } else {
                callback.fail("{}");
            }
        }
        // mode == browser
        else if (TextUtils.equals(params.getString("mode"), "browser")) {
            // open in browser
            if (IntentUtils.openWebUrl(CustomApplication.getInstance(), url)) {
                callback.success("{}");
            } else {
                callback.fail("{}");
            }
        } else {
            // open in App
            final Context context = CustomApplication.getInstance();
            // supportedAuth defaults to false when the page leaves it out.
            final Intent intent = WebViewActivity.buildIntentWithAuth(context, url, null,
                    params.getBoolean("supportedAuth", false));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The page's whole argument object is passed to the new screen as a string under
            // "extra_webview_properties".
            if (args != null) {
                intent.putExtra("extra_webview_properties", args.toString());
            }
            context.startActivity(intent);

            callback.success("{}");
        }
    }

    /**
     * filePath is checked before the listener, so a missing path fails even after detach.
     */
    @JavascriptInterface
    public void playVoice(final Object args, final Callback<String> callback) {
        final JsParams params = JsParams.of(args);
        final String filePath = params.getString("filePath");
        if (TextUtils.isEmpty(filePath)) {
            callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of filePath is required. "));
            return;
        }
        if (listener != null) {
            final String cbid = CallbackRegistry.register(callback);
            listener.playVoice(cbid, filePath);
        }
    }

    /**
     * paymentId is checked before the listener. Invalid input is rejected even after detach, while
     * valid input after detach gets no answer.
     */
    @JavascriptInterface
    public void requestPay(final Object args, final Callback<String> callback) {
        final JsParams params = JsParams.of(args);
        final String paymentId = params.getString("paymentId");
        if (TextUtils.isEmpty(paymentId)) {
            callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of paymentId is required. "));
            return;
        }
        if (listener == null) {
            return;
        }

        final String cbid = CallbackRegistry.register(callback);
        listener.requestPay(cbid, params);
    }

    /**
     * The "permission" value is passed as is. A missing key is not rejected here.
     */
    @JavascriptInterface
    public void requestPermission(final Object args, final Callback<String> callback) {
        if (listener == null) {
            return;
        }
        final JsParams params = JsParams.of(args);
        final String cbid = CallbackRegistry.register(callback);
        listener.requestPermission(cbid, params.getString("permission"));
    }

    @JavascriptInterface
    public void scanCode(final Callback<String> callback) {
        if (listener == null) {
            return;
        }
        final String cbid = CallbackRegistry.register(callback);
        listener.scanCode(cbid);
    }

    /**
     * args is accepted for the JavaScript signature but not read.
     */
    @JavascriptInterface
    public void startAccelerometer(final Object args, final Callback<String> callback) {
        if (listener != null) {
            final String cbid = CallbackRegistry.register(callback);
            listener.startAccelerometer(cbid);
        }
    }

    @JavascriptInterface
    public void startCompass(final Object args, final Callback<String> callback) {
        if (listener != null) {
            final JsParams params = JsParams.of(args);
            final String cbid = CallbackRegistry.register(callback);
            // The interval falls back to 0 when the page omits it.
            long interval = params.getLong("interval", 0);
            listener.startCompass(interval, cbid);
        }
    }

    @JavascriptInterface
    public void startDeviceMotion(final Object args, final Callback<String> callback) {
        if (listener != null) {
            final String cbid = CallbackRegistry.register(callback);
            listener.startDeviceMotion(cbid);
        }
    }

    @JavascriptInterface
    public void startGyroscope(final Object args, final Callback<String> callback) {
        if (listener != null) {
            final String cbid = CallbackRegistry.register(callback);
            listener.startGyroscope(cbid);
        }
    }

    @JavascriptInterface
    public void startRecord(final Object args, final Callback<String> callback) {
        if (listener == null) {
            return;
        }

        final JsParams params = JsParams.of(args);
        final String cbid = CallbackRegistry.register(callback);
        listener.startRecord(cbid, params);
    }

    /**
     * Stop calls register a new callback and get their own cbid, separate from the one given to
     * the matching start call.
     */
    @JavascriptInterface
    public void stopAccelerometer(final Object args, final Callback<String> callback) {
        if (listener != null) {
            final String cbid = CallbackRegistry.register(callback);
            listener.stopAccelerometer(cbid);
        }
    }

    @JavascriptInterface
    public void stopCompass(final Object args, final Callback<String> callback) {
        if (listener != null) {
            final String cbid = CallbackRegistry.register(callback);
            listener.stopCompass(cbid);
        }
    }

    @JavascriptInterface
    public void stopDeviceMotion(final Object args, final Callback<String> callback) {
        if (listener != null) {
            final String cbid = CallbackRegistry.register(callback);
            listener.stopDeviceMotion(cbid);
        }
    }

    @JavascriptInterface
    public void stopGyroscope(final Object args, final Callback<String> callback) {
        if (listener != null) {
            final String cbid = CallbackRegistry.register(callback);
            listener.stopGyroscope(cbid);
        }
    }

    @JavascriptInterface
    public void stopRecord(final Callback<String> callback) {
        if (listener == null) {
            return;
        }
        final String cbid = CallbackRegistry.register(callback);
        listener.stopRecord(cbid);
    }

    /**
     * "url" is required, and so is at least one of a non-empty "filePaths" array or a non-empty
     * "fileData" map. When both are missing, the error message mentions filePaths. The whole
     * parameter set is forwarded to the listener.
     */
    @JavascriptInterface
    public void uploadFile(final Object args, final Callback<String> callback) {
        final JsParams params = JsParams.of(args);
        if (TextUtils.isEmpty(params.getString("url"))) {
            callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of url is required. "));
            return;
        }

        final List<Object> filePaths = params.getArray("filePaths");
        final Map<String, Object> fileData = params.getMap("fileData");
        if ((filePaths == null || filePaths.isEmpty()) && (fileData == null || fileData.isEmpty())) {
            callback.fail(String.format("{code: \"%s\", message: \"%s\"}", mo.gov.iam.component.webview.JavaScriptError.INVALID_PARAMETER, "Call failed：The parameter of filePaths is required. "));
            return;
        }

        if (listener != null) {
            final String cbid = CallbackRegistry.register(callback);
            listener.uploadFile(cbid, params);
        }
    }

    /**
     * An already registered phone is answered at once with its profile JSON. Only an unregistered
     * phone goes through the listener's verification flow.
     */
    @JavascriptInterface
    public void verifyMobile(final Callback<String> callback) {

        if (UserManager.getInstance().isPhoneRegistered()) {
            callback.success(UserManager.getInstance().getPhoneProfileJson());
        } else {
            if (listener == null) {
                return;
            }
            final String cbid = CallbackRegistry.register(callback);
            listener.verifyMobile(cbid);
        }

    }

    /**
     * Like getCurrentPosition, this returns "" at once and leaves all reporting to the listener.
     */
    @JavascriptInterface
    public String watchPosition(final Object args) {
        if (listener != null) {
            final JsParams params = JsParams.of(args);
            listener.watchPosition(params);
        }
        return "";
    }

    /*
     * 常量
     */
    public static String eventNetworkChanged = "onNetworkChangedEvent";
}
