/*
 * Decides how a mini app or personal-module item opens from an Activity. dispatch is the central
 * path: it clears any pending target, ranks the app with checkVerify, then shows a maintenance
 * message, offers an update, asks for authentication, or opens it. Web apps open in the system
 * browser when their native mode is "browser" and that call succeeds; otherwise they open in
 * WebViewActivity. When authentication is needed, the app name or personal id goes into the static
 * pending fields, which openPending later reads. dispatch and openPersonal clear both fields
 * first, so only the latest request can stay pending.
 */
package app.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.account.session.AppAuthManager;
import app.rx.EventBus;
import app.util.IntentUtils;
import app.version.AppVersionManager;
import app.message.tracking.AnalyticsTracker;
import app.personal.repository.PersonalRepository;
import mo.gov.iam.appdata.builder.VerifyEnum;
import mo.gov.iam.appdata.domain.AppAuthLevel;
import mo.gov.iam.appdata.domain.AppType;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.component.webview.data.WebOption;
import mo.gov.iam.friend.R;
import mo.gov.iam.personal.activity.PersonalChildActivity;
import mo.gov.iam.personal.domain.Personal;

import app.core.feature.update.AppUpdater;
import app.event.data.EventMessage;
import app.dialog.DialogUtils;

/**
 * 小应用打开Launcher
 * 提供静态方法打开小应用
 */
public final class AppLauncher {
    /**
     * Name of the app waiting for authentication. requireAuth sets it, openPending reads it, and
     * clearPending resets it.
     */
    public static String pendingAppId = null;
    /**
     * Id of the personal item waiting for authentication. openPending checks it only when
     * pendingAppId is empty.
     */
    public static String pendingPersonalId = null;

    /**
     * 检查当前是否在有效期时间内
     */
    public static boolean isWithinValidPeriod(@NonNull AppVersion app) {
        // 检查是否有开始和结束时间
        if (app.getMaintenanceStartTime() == null && app.getMaintenanceEndTime() == null) {
            // With neither bound set there is no scheduled window, so in checkVerify only
            // isMaintained can report maintenance.
            return false;
        }
        // 获取当前时间
        Date currentTime = new Date();
        // Both bounds are exclusive: Date.after and before are false at the exact start or end
        // instant. With one bound missing, the window is open on that side.
        if (app.getMaintenanceStartTime() != null && app.getMaintenanceEndTime() != null) {
            // 检查当前时间是否在开始和结束时间之间
            boolean isWithinPeriod = currentTime.after(app.getMaintenanceStartTime()) &&
                    currentTime.before(app.getMaintenanceEndTime());
            return isWithinPeriod;
        } else if (app.getMaintenanceStartTime() != null) {
            // 检查当前时间是否在开始时间之后
            return currentTime.after(app.getMaintenanceStartTime());
        } else {
            // 检查当前时间是否在结束时间之前
            return currentTime.before(app.getMaintenanceEndTime());
        }
    }

    /**
     * 打开一个小应用（包括H5和原生应用）
     */
    public static void launch(@NonNull final Activity activity,
                              final AppVersion app) {
        // Null extras mean buildUrl appends only the app's own parameters.
        dispatch(activity, app, null);
    }

    /**
     * 在浏览器中打开
     */
    public static void openWeb(@NonNull final Activity activity,
                               final AppVersion app,
                               Map<String, Object> extraParameters) {
        // Both checks are needed: a URL of only spaces passes isEmpty but is empty once trimmed.
        if (TextUtils.isEmpty(app.getLocalizedWebUrl()) ||
                TextUtils.isEmpty(app.getLocalizedWebUrl().trim())) {
            DialogUtils.showMessage(activity, activity.getString(R.string.app_web_url_error));
            return;
        }

        String url = app.getLocalizedWebUrl().trim();

        // 检查是否启用Native模式
        if (TextUtils.equals(app.getParameterValue(WebOption.Native_Mode.value()), "browser")) {
            String urlWithParams = buildUrl(url, app, extraParameters);

            // When openWebUrl returns false, control falls through to the in-app WebView below, so
            // the app still opens.
            if (IntentUtils.openWebUrl(CustomApplication.getInstance(), urlWithParams)) {
                return;
            }
        }
        // 根据认证需求决定是否要求认证
        boolean requireAuth = AppAuthLevel.needAuth(app.getAuthLevels());

        // The WebView gets the bare trimmed URL. Parameters travel separately as the serialized
        // properties extra instead of in the query string.
        Intent intent = WebViewActivity.buildIntentWithAuth(
                activity, url, app.getDisplayName(), requireAuth);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_webview_app", app.getAppName());

        intent.putExtra("extra_webview_properties", app.serializeWith(extraParameters));
        intent.putExtra("extra_webview_ignoreWhitelist", true);
        activity.startActivity(intent);

    }



    /**
     * The order of checks sets the priority: maintenance beats the version check, which beats
     * authentication. An app that is both maintained and too new only shows the maintenance
     * message.
     */
    public static VerifyEnum checkVerify(@Nullable final AppVersion app) {
        if (app.isMaintained() || isWithinValidPeriod(app)) {
            return VerifyEnum.Maintained;
        }
        // Only a required version above 20003 asks for an upgrade. For example, 20004 returns
        // Upgraded, while 20003 goes on to the auth check.
        if (app.getMinimumRequiredAppVersion() > 20003) {
            return VerifyEnum.Upgraded;
        }
        boolean authorized = AppAuthManager.isAuthorizedFor(app.getAuthLevels());
        if (authorized) {
            return VerifyEnum.Authorized;
        } else {
            return VerifyEnum.NeedAuth;
        }
    }

    public static void clearPending() {
        pendingAppId = null;
        pendingPersonalId = null;
    }

    /**
     * If the lookup finds nothing, it returns early and the pending id stays set. launch and
     * openPersonal clear it when they run.
     */
    public static void openPending(@NonNull final Activity activity) {
        if (!TextUtils.isEmpty(pendingAppId)) {
            AppVersion app = AppVersionManager.getVersionByAppName(pendingAppId);
            if (app == null) {
                return;
            }
            launch(activity, app);
        } else if (!TextUtils.isEmpty(pendingPersonalId)) {
            Personal personal = PersonalRepository.getInstance().findById(pendingPersonalId);
            if (personal == null) {
                return;
            }
            openPersonal(activity, personal);
        }
    }






    /**
     * dispatch sends authorized React apps here. They are not opened; only an error message is
     * shown.
     */
    public static void showReactOpenError(@NonNull final Activity activity,
                                          final AppVersion app,
                                          Map<String, Object> extraParameters) {
        DialogUtils.showMessage(activity, activity.getString(R.string.app_react_open_error));
    }

    public static void openPersonal(@NonNull final Activity activity, final Personal personal) {
        // Clearing first drops any leftover app id, so a later openPending cannot open a stale
        // app. The unauthorized branch below then stores this item's id.
        clearPending();
        if (personal == null) {
            return;
        }
        if(AppAuthManager.isAuthorizedFor(personal.getAuthLevels())) {
            // 如果有子项，显示子项列表界面
            if (personal.getChildren() != null && !personal.getChildren().isEmpty()) {
                // An item with children opens a child list instead of a page. An item with neither
                // children nor a URL does nothing.
                PersonalChildActivity.start(activity, personal);

                // 没有子项，直接打开网页
            } else if (!TextUtils.isEmpty(personal.getWebUrl())) {
                // Personal pages always open with authentication required, whatever the item's own
                // levels.
                Intent intent = WebViewActivity.buildIntentWithAuth(
                        activity, personal.getWebUrl(), personal.getDisplayName(), true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_webview_personalID", personal.getId());
                intent.putExtra("extra_webview_ignoreWhitelist", true);
                activity.startActivity(intent);

            }
        }else {
            List<AppAuthLevel> converted = AppAuthLevel.convert(personal.getAuthLevels());
            AppAuthManager.getInstance().showAuthSelection(activity, converted);
            // The id is stored after the selection is shown, so openPending can reopen this item
            // later.
            pendingPersonalId = personal.getId();
        }
        // 个人模块的项是没有最小版本要求，不需要验证


    }

    /**
     * 根据名称打开一个APP
     */
    public static void openById(@NonNull final Activity activity,
                                final String appName,
                                Map<String, Object> extraParameters) {
        // An unknown name yields null, which dispatch reports with the not-found message.
        AppVersion app = AppVersionManager.getVersionByAppName(appName);
        dispatch(activity, app, extraParameters);
    }

    /**
     * 处理APP的打开逻辑
     */
    public static void dispatch(@NonNull final Activity activity,
                                final AppVersion app,
                                Map<String, Object> extraParameters) {
        // Runs before the null check, so even a failed lookup drops the previous pending target.
        clearPending();
        if (app == null) {
            DialogUtils.showMessage(activity, activity.getString(R.string.app_notfound_message));
            return;
        }
        switch (checkVerify(app)) {
            case Maintained:

                // 维护中时显示错误信息(MaintainedMessage)
                if (!TextUtils.isEmpty(app.getMaintainedMessage())) {
                    DialogUtils.showMessage(activity, app.getMaintainedMessage());
                } else {
                    DialogUtils.showMessage(activity, activity.getString(R.string.app_maintained_message));
                }
                break;
            case Upgraded:
                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.app_upgrade_message),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The update check starts only after the user confirms the dialog.
                                AppUpdater.checkUpdate(activity);
                            }
                        });
                break;
            case NeedAuth:
                requireAuth(activity, app);
                break;
            case Authorized:
                // Clears the app's new flag once, on its first authorized open, and posts
                // APP_VERSION_CHANGED so subscribers can refresh.
                if (app.isNewApp()) {
                    AppVersionManager.clearNewFlag(app);
                    EventBus.getInstance().post(new EventMessage(EventCode.APP_VERSION_CHANGED));
                }
                // The type match ignores case. The open is recorded for every authorized app,
                // including React apps and unknown types that only get an error.
                boolean reactApp = AppType.REACT.toString().equalsIgnoreCase(app.getType());
                boolean webApp = AppType.WEB.toString().equalsIgnoreCase(app.getType());
                if (reactApp) {
                    showReactOpenError(activity, app, extraParameters);
                } else if (webApp) {
                    openWeb(activity, app, extraParameters);
                } else {
                    DialogUtils.showMessage(activity, activity.getString(R.string.app_unknow_error));
                }
                // 记录小应用打开状态
                AnalyticsTracker.recordMiniAppOpen(app);
                break;
        }
    }

    public static void requireAuth(@NonNull final Activity activity,
                                   @NonNull final AppVersion app) {
        List<AppAuthLevel> converted = AppAuthLevel.convert(app.getAuthLevels());
        // 需要身份认证时，显示支持的认证类型
        AppAuthManager.getInstance().showAuthSelection(activity, converted);
        // pendingAppId holds the app name, the same key openPending passes to getVersionByAppName.
        pendingAppId = app.getAppName();
    }

    public static String buildUrl(String url, AppVersion app, Map<String, Object> extraParameters) {
        // App parameters are appended first, then extras, each after any existing query. A key
        // present in both appears twice rather than being replaced. For example, "page?k=1" with
        // app parameter lang=zh and extra id=5 becomes "page?k=1&lang=zh&id=5". Values go through
        // toString and are encoded by Uri.Builder.
        Uri.Builder builder = Uri.parse(url.trim()).buildUpon();
        if (app.getParameters() != null && !app.getParameters().isEmpty()) {
            for (Map.Entry<String, Object> p : app.getParameters().entrySet()) {
                builder.appendQueryParameter(p.getKey(), p.getValue().toString());
            }
        }
        if (extraParameters != null && !extraParameters.isEmpty()) {
            for (Map.Entry<String, Object> p : extraParameters.entrySet()) {
                builder.appendQueryParameter(p.getKey(), p.getValue().toString());
            }
        }
        url = builder.toString();
        return url;
    }

    /**
     * 打开一个标准包装好的Url
     */
    public static void openUrl(@NonNull final Activity activity,
                               @NonNull String url,
                               String title) {
        // Plain URLs open without requiring authentication.
        openUrlWithOption(activity, url, title, false);
    }

    public static void openUrlWithOption(@NonNull final Activity activity,
                                         @NonNull String url,
                                         String title,
                                         boolean requireAuth) {
        // Normalizing the URL and starting the page are left to WebViewActivity.
        WebViewActivity.openUrlNormalized(activity, url, title, requireAuth);
    }
}
