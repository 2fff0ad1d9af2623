/*
 * Starts outside activities for dialing, mail, store pages, browsers, files, sharing and
 * notification settings. Most set FLAG_ACTIVITY_NEW_TASK so that a non-activity context can start
 * them, and most catch start failures. handleUri is the dispatcher: it tests URL prefixes in a
 * fixed order and sends each match to one of these helpers or to the in-app web view, mini-app
 * launcher or payment flow. openMarketLink launches an installed app when it can and opens its
 * store page otherwise. putExtras turns a map into typed extras for openAppByPackage.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.checkbox.DialogCheckboxExtKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log.AppLogger;
import app.json.JsParams;
import app.prefs.PrefKeys;
import app.launcher.AppLauncher;
import app.payment.manager.PaymentManager;
import app.util.ToastUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;

public final class IntentUtils {

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. Returns false when
     * startActivity throws, for example when no dialer exists.
     */
    public static boolean dialUri(Context context, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean dialPhone(Context context, String uri) {

        // The prefix is added only when missing, so "12345" becomes "tel:12345" and "tel:12345"
        // stays as it is.
        if (!uri.startsWith("tel:")) {
            uri = "tel:" + uri;
        }

        return dialUri(context, Uri.parse(uri));
    }

    public static void openInMarket(Context context, String url) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                // Of all handlers that resolve the URL, only the Play Store package is targeted,
                // through an explicit component. When it is absent, nothing starts and no message
                // is shown.
                List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);

                for (ResolveInfo app : apps) {
                    if (app.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                        ActivityInfo activity = app.activityInfo;
                        ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intent.setComponent(componentName);
                        context.startActivity(intent);
                        break;
                    }
                }
            } catch (Exception e) {

            }

    }

    public static boolean isMarketUrl(String url) {
        String ln = url.toLowerCase();
        return ln.startsWith("market") || ln.contains("play.google.com/store/apps/details");
    }

    public static void sendEmail(Context context, Uri uri) {
        try {
            // ACTION_SENDTO with a mailto: URI asks only mail apps to handle it.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAppByPackage(Context context, String packageName, Map<String, Object> map) {
        // This returns null when the package is not installed or has no launcher activity; that
        // case and a failed start both show the same error toast.
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                putExtras(intent, map);
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.show(context.getString(R.string.error_AppError));
            }
        } else {
            ToastUtil.show(context.getString(R.string.error_AppError));
        }
    }

    /**
     * Prefixes are tested in this order: tel, mailto, store link, WeChat and Alipay schemes, bank
     * schemes, iamconnect, then a pdf extension. Each match returns true even if the started
     * activity fails, because the helpers' results are not checked. A null or unmatched URI
     * returns false so the caller can decide what to do with it.
     */
    public static boolean handleUri(@NonNull final BaseActivity activity, final Uri uri) {

        if (uri == null)
            return false;

        final String url = uri.toString();

        if (url.startsWith("tel:")) {
            dialUri(activity, uri);
            return true;
        }

        if (url.startsWith("mailto:")) {
            sendEmail(activity, uri);
            return true;
        }

        if (isMarketUrl(url)) {
            openMarketLink(activity, url);
            return true;
        }

        if (url.startsWith("wechat:") || url.startsWith("weixin://")) {
            openViewIntent(activity, uri);
            return true;
        }
        if (url.startsWith("alipay:") || url.startsWith("alipayshare://")) {
            openViewIntent(activity, uri);
            return true;
        }
        if (url.startsWith("cubocmmobilebankbocpay://") || url.startsWith("bocmmobilebankbocpay://")) {
            try {
                // The URI is parsed as an intent: URI; clearing its component and selector and
                // adding the BROWSABLE category makes the system resolve it by data and category
                // only. Any parse or start failure is swallowed and still counts as handled.
                Intent sIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                sIntent.addCategory("android.intent.category.BROWSABLE");
                sIntent.setComponent(null);
                sIntent.setSelector(null);
                activity.startActivity(sIntent);
            } catch (Exception e) {
            }
            return true;
        }

        if (url.startsWith("iamconnect:")) {
            final String domain = uri.getHost();
            // The host selects the action; any other host still returns true, so the link is
            // consumed without any effect.
            if (TextUtils.equals(domain, "app.open")) {
                final JsParams params = JsParams.fromUri(uri);

                String openUrl = params.getString("url");
                if (!TextUtils.isEmpty(openUrl)) {

                    Map<String, Object> map = params.getData();
                    if (map != null && map.size() > 1) {
                        map.remove("url");

                        Uri.Builder buidler = Uri.parse(openUrl).buildUpon();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            buidler.appendQueryParameter(entry.getKey(), entry.getValue().toString());
                        }
                        openUrl = buidler.toString();
                    }

                    Intent intent = WebViewActivity.buildIntent(activity, openUrl.trim(), null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return true;
                }

                // url, miniApp and componentName are tried in that order, and the first non-empty
                // one wins.
                String miniAppId = params.getString("miniApp");
                if (!TextUtils.isEmpty(miniAppId)) {

                    Map<String, Object> map = params.getData();
                    map.remove("miniApp");
                    AppLauncher.openById(activity, miniAppId, map);
                    return true;
                }

                // The value is used as a package name and passed to openAppByPackage along with
                // the remaining entries as extras.
                String componentName = params.getString("componentName");
                if (!TextUtils.isEmpty(componentName)) {

                    Map<String, Object> map = params.getData();
                    map.remove("componentName");

                    openAppByPackage(activity, componentName, map);

                }
            } else if (TextUtils.equals(domain, "app.pay")) {
                final JsParams params = JsParams.fromUri(uri);
                final String paymentId = params.getString("paymentId");
                // A missing paymentId shows a toast but still returns true, so the link is not
                // handled any further.
                if (TextUtils.isEmpty(paymentId)) {
                    ToastUtil.show(activity.getString(R.string.pay_paymentId_empty));
                    return true;
                }
                PaymentManager.getInstance().startOrderPay(activity,
                        paymentId);

            }
            return true;
        }

        // The last rule opens a pdf link in an outside viewer; if the start throws, control falls
        // through to return false.
        String extension = ValidationUtils.getFileExtension(url);
        if ("pdf".equalsIgnoreCase(extension)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * The order of the instanceof checks picks which putExtra overload receives each value; any
     * other type is stored as its toString text. The same intent is returned so calls can be
     * chained.
     */
    public static Intent putExtras(Intent intent, Map<String, Object> map) {

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object obj = entry.getValue();
                if (obj instanceof String) {
                    intent.putExtra(entry.getKey(), (String) obj);
                } else if (obj instanceof Integer) {
                    intent.putExtra(entry.getKey(), (int) obj);
                } else if (obj instanceof Long) {
                    intent.putExtra(entry.getKey(), (Long) obj);
                } else if (obj instanceof Boolean) {
                    intent.putExtra(entry.getKey(), (Boolean) obj);
                } else if (obj instanceof Float) {
                    intent.putExtra(entry.getKey(), (Float) obj);
                } else if (obj instanceof ArrayList) {
                    intent.putExtra(entry.getKey(), (ArrayList) obj);
                } else if (obj instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable) obj);
                } else {
                    intent.putExtra(entry.getKey(), obj.toString());
                }
            }
        }

        return intent;
    }

    public static void openMarketLink(Context context, String url) {
        if (isMarketUrl(url)) {

            final String pkg_id = Uri.parse(url).getQueryParameter("id");
            if (TextUtils.isEmpty(pkg_id)) {
                return;
            }

            final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg_id);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                openInMarket(context, "market://details?id=" + pkg_id);
            }
        }
    }

    /**
     * 分享文字
     */
    public static void shareText(@NonNull Context context, @NonNull String mString) {
        // The system chooser is shown with the share title, so the user picks the receiving app
        // each time.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, mString);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.webview_action_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void openFile(Context context, Uri uri, String mimeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With a null MIME type only the URI is set, and the system infers the type.
            if (mimeType == null) {
                intent.setData(uri);
            } else {
                intent.setDataAndType(uri, mimeType);
            }

            // From Android N on, file URIs are expected to be content URIs, so the receiving app
            // is given read permission for this URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.error("IntentUtils", "executeIntent", e);
            // The error log call is a no-op, so this toast, which includes the URI, is the only
            // visible sign of a failure.
            ToastUtil.show(context.getString(R.string.error_OpenFileError, uri.toString()));
        }
    }

    /**
     * 打开浏览器内打开Url
     */
    public static boolean openWebUrl(@NonNull Context context, @NonNull String url) {
        if (!url.toLowerCase().startsWith("http://")
                && !url.toLowerCase().startsWith("https://")) {
            url = "http://" + url;
        }

        return openViewIntent(context, Uri.parse(url));
    }

    public static boolean openViewIntent(@NonNull Context context, @NonNull Uri uri) {

        // Returns false instead of throwing when no activity can handle the URI.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The positive button opens the notification settings, and the negative button adds nothing of
     * its own. Each checkbox change writes its state to PrefKeys.notificationSetting.
     */
    public static void showNotificationPermissionDialog(final @NonNull Activity activity) {
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.message, (String) null);
        dialog.message(R.string.message_open_settings, null, null);
        dialog.positiveButton(R.string.go_allow, null, new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog) {

                openNotificationSettings(activity);
                return null;
            }
        });

        dialog.negativeButton(R.string.cancel, null, new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog) {
                return null;
            }
        });

        DialogCheckboxExtKt.checkBoxPrompt(dialog, R.string.not_prompt, null, false, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isChecked) {

                //记录不在提示
                PrefKeys.notificationSetting.setValue(isChecked);
                return null;
            }
        });

        dialog.show();
    }

    public static void openNotificationSettings(final @NonNull Activity activity) {
        // The notification settings action is started with both sets of package and uid extras. If
        // that start throws, the app's details settings page is tried instead, and a second
        // failure is swallowed.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            } catch (Exception ex) {
            }
        }

    }
}
