/*
 * Manages sign-in and authorization for the app's login flows. It shows an auth-type chooser
 * dialog and a profile dialog, checks whether the current user satisfies a set of auth levels, and
 * runs the login, switch-account, phone-verification and logout flows. A chooser tap goes to
 * `showAuthSelection`, then `verifyLogin`, then `confirmExitAuth`, which either asks to leave the
 * current phone or account session or goes straight to `startAccountLogin`. Account selection
 * (request 9001) and phone verification (request 901) return through `onActivityResult`. Logout
 * needs `confirmLogout` to store the page in `pageRef` before `refresh` revokes the token.
 */
package app.account.session;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.account.AccountConsts;
import mo.gov.account.activity.SelectAccountActivity;
import mo.gov.account.model.BaseProfile;
import mo.gov.iam.account.activity.PhoneAuthenticatorActivity;
import mo.gov.iam.account.model.PhoneProfile;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.appdata.domain.AppAuthLevel;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.friend.R;

import account.auth.AccountHelper;
import app.api.ApiClient;
import app.api.ProfileApi;
import app.launcher.AppLauncher;
import app.log.AppLogger;
import app.ui.callback.AppCallback;
import app.ui.fragment.BaseFragment;
import app.dialog.DialogUtils;
import app.util.ToastUtil;
import app.version.AppVersionManager;

import retrofit2.Response;

public class AppAuthManager {
    /**
     * Weak reference to the page that started a logout, so the singleton does not keep a fragment
     * alive. `refresh` reads it and re-reads it inside each async callback, because the page may
     * be collected before the network call ends.
     */
    public WeakReference<BaseFragment> pageRef;
    /**
     * Volatile so the double-checked locking in `getInstance` publishes a fully built object to
     * other threads.
     */
    public static volatile AppAuthManager instance;

    /**
     * Reports a finished login. At present it only writes a verbose log line through
     * `logLoginSuccess`.
     */
    public static void notifyLoginSuccess() {
        logLoginSuccess();
    }

    public static void notifyLoginFail() {
        logLoginFail();
    }


    /**
     * Gets the levels offered at login from the app version entry named "APP_LOGIN". With no such
     * entry it falls back to four levels: MOBILE, PERSONAL, PRIVATE_ENTITY and PUBLIC_ENTITY.
     * ACCOUNT is not in the fallback, so the chooser then shows each of the four buttons through
     * its per-level checks.
     */
    public static List<AppAuthLevel> getAuthLevels() {
        AppVersion version = AppVersionManager.getVersionByAppName("APP_LOGIN");
        if (version != null) {
            return AppAuthLevel.convert(version.getAuthLevels());
        }
        return Arrays.asList(AppAuthLevel.MOBILE, AppAuthLevel.PERSONAL, AppAuthLevel.PRIVATE_ENTITY, AppAuthLevel.PUBLIC_ENTITY);
    }

    /**
     * Lazy singleton. The unsynchronized null check skips locking once the instance exists. The
     * second check inside the lock stops two racing threads from each creating one.
     */
    public static AppAuthManager getInstance() {
        if (instance == null) {
            synchronized (AppAuthManager.class) {
                if (instance == null) {
                    instance = new AppAuthManager();
                }
            }
        }
        return instance;
    }

    public static void logLoginFail() {
        AppLogger.verbose("AppAuthManager", "-----loginFail-----");
    }

    public static void logLoginSuccess() {
        AppLogger.verbose("AppAuthManager", "-----loginSuccess-----");
    }

    public static void logVerifyFail() {
        AppLogger.verbose("AppAuthManager", "-----verifyFail-----");
    }

    public static void logVerifySuccess() {
        AppLogger.verbose("AppAuthManager", "-----verifySuccess-----");
    }

    /**
     * Plain alias of `startAccountLogin`. The callback goes on to the account helper unchanged.
     */
    public static void login(Activity activity, String authType, AccountManagerCallback callback) {
        startAccountLogin(activity, authType, callback);
    }


    /**
     * Keeps an existing reference when it still points at a page with the same hash code, so
     * repeated calls for one page do not allocate new weak references. Any other page, or a
     * cleared reference, replaces it.
     */
    public final void setPage(BaseFragment page) {
        // keep the current reference if it already points to this page
        if (pageRef != null && pageRef.get() != null && pageRef.get().hashCode() == page.hashCode()) {
            return;
        }
        pageRef = new WeakReference<>(page);
    }

    /**
     * Opens the chooser with the configured or fallback levels from `getAuthLevels`.
     */
    public static void showDefaultAuthSelection(@NonNull Activity activity) {
        showAuthSelection(activity, getAuthLevels());
    }

    /**
     * Non-cancelable dialog describing the signed-in identity. Its only close path is the close
     * view or the automatic dismissal below.
     */
    public static void showProfileDialog(@NonNull Activity activity) {
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.cancelable(false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        // Inflates the profile layout into the dialog. The views are looked up in `onShow`, once
        // the custom view is attached.
        DialogCustomViewExtKt.customView(dialog, R.layout.dialog_profile_layout, null, false, true, false, true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                View view = DialogCustomViewExtKt.getCustomView(dialog);
                View close_view = view.findViewById(R.id.dialog_close);
                close_view.setOnClickListener(listener);
                AppCompatImageView ic_avatar = (AppCompatImageView) view.findViewById(R.id.ic_avatar);
                AppCompatTextView login_text = (AppCompatTextView) view.findViewById(R.id.login_text);
                AppCompatTextView login_detail = (AppCompatTextView) view.findViewById(R.id.login_detail);
                AppCompatTextView login_tips = (AppCompatTextView) view.findViewById(R.id.login_tips);
                // An account takes precedence over a phone registration. The phone branch runs
                // only when no account exists.
                if (UserManager.getInstance().hasAccount()) {
                    // A missing profile leaves both name fields blank instead of failing.
                    // Portuguese name goes on the first line, Chinese name on the second.
                    BaseProfile profile = UserManager.getInstance().getBaseProfile();
                    login_text.setText(profile != null ? profile.getNamePt() : "");
                    login_detail.setText(profile != null ? profile.getNameCn() : "");
                    // Icon, tip and text colours follow the entity type. Public is checked before
                    // private, and personal styling is the fallback for any other account.
                    if (UserManager.getInstance().isPublicEntity()) {
                        ic_avatar.setImageResource(R.drawable.ic_login_gov_press);
                        login_tips.setText(R.string.account_public_info);
                        login_detail.setTextColor(ContextCompat.getColor(CustomApplication.getInstance(), R.color.login_gov_press));
                        login_text.setTextColor(ContextCompat.getColor(CustomApplication.getInstance(), R.color.login_gov_press));
                    } else if (UserManager.getInstance().isPrivateEntity()) {
                        ic_avatar.setImageResource(R.drawable.ic_login_private_press);
                        login_tips.setText(R.string.account_private_info);
                        login_detail.setTextColor(ContextCompat.getColor(CustomApplication.getInstance(), R.color.login_privte_press));
                        login_text.setTextColor(ContextCompat.getColor(CustomApplication.getInstance(), R.color.login_privte_press));
                    } else {
                        ic_avatar.setImageResource(R.drawable.ic_login_personal_press);
                        login_tips.setText(R.string.account_personal_info);
                        login_detail.setTextColor(ContextCompat.getColor(CustomApplication.getInstance(), R.color.login_personal_press));
                        login_text.setTextColor(ContextCompat.getColor(CustomApplication.getInstance(), R.color.login_personal_press));
                    }
                } else if (UserManager.getInstance().isPhoneRegistered()) {
                    PhoneProfile phoneProfile = UserManager.getInstance().getPhoneProfile();
                    ic_avatar.setImageResource(R.drawable.ic_login_phone_press);
                    // Phone mode shows only the mobile number. The detail line is hidden, so only
                    // the main text is recoloured.
                    login_text.setText(phoneProfile.getMobile());
                    login_detail.setVisibility(View.GONE);
                    login_tips.setText(R.string.account_phone_info);
                    login_text.setTextColor(ContextCompat.getColor(CustomApplication.getInstance(), R.color.login_phone_press));
                } else {
                    // With neither an account nor a phone there is nothing to show, so the dialog
                    // closes as soon as it appears.
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    /**
     * Maps each chooser callback to a flow. onSuccess (public button) logs in for
     * GOV_PUB_ENTITIES_SERVICE, onProgress (private button) for GOV_PRI_ENTITIES_SERVICE, and
     * onComplete (personal button) for GOV_PERSONAL_SERVICE. onFailure (mobile button) starts
     * phone verification. onCancel (close) does nothing.
     */
    public static void showAuthSelection(@NonNull Activity activity, @NonNull List<AppAuthLevel> levels) {
        showAuthDialog(activity, levels, new AppCallback() {
            @Override
            public void onSuccess() {
                verifyLogin(activity, AccountConsts.TokenType.GOV_PUB_ENTITIES_SERVICE.getType());
            }

            @Override
            public void onFailure() {
                confirmExitAccount(activity);
            }

            @Override
            public void onProgress() {
                verifyLogin(activity, AccountConsts.TokenType.GOV_PRI_ENTITIES_SERVICE.getType());
            }

            @Override
            public void onComplete() {
                verifyLogin(activity, AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType());
            }

            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * Phone verification needs any signed-in account logged out first. With an account, the logout
     * and the authenticator launch both wait for confirmation. Without one, the authenticator
     * (request 901) opens straight away and its result comes back through `onActivityResult`.
     */
    public static void confirmExitAccount(@NonNull Activity activity) {
        if (UserManager.getInstance().hasAccount()) {
            DialogUtils.showConfirmDialog(activity, activity.getString(R.string.account_exit_account_auth_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserManager.getInstance().logout();
                    PhoneAuthenticatorActivity.startPhoneAuthenticator(activity, 901);
                }
            });
        } else {
            PhoneAuthenticatorActivity.startPhoneAuthenticator(activity, 901);
        }
    }


    /**
     * Clears any pending launch before the empty-list check, so even an empty level list, which
     * shows no dialog, drops the pending launch.
     */
    public static void showAuthDialog(@NonNull Activity activity, @NonNull List<AppAuthLevel> levels, AppCallback callback) {
        AppLauncher.clearPending();
        if (levels.isEmpty()) {
            return;
        }
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.cancelable(false);
        // Each tap dismisses the dialog before the callback, so no flow starts with the chooser
        // still open. The close view matches no button id and ends in `onCancel`.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback == null) return;
                switch (v.getId()) {
                    case R.id.btn_public:
                        callback.onSuccess();
                        break;
                    case R.id.btn_mobile:
                        callback.onFailure();
                        break;
                    case R.id.btn_private:
                        callback.onProgress();
                        break;
                    case R.id.btn_personal:
                        callback.onComplete();
                        break;
                    default:
                        callback.onCancel();
                        break;
                }

            }
        };
        DialogCustomViewExtKt.customView(dialog, R.layout.dialog_auth_layout, null, false, true, false, true);
        // Gives each button a pressed look. On DOWN it shows white text and icon on the level
        // colour, and on UP it restores the level-coloured text and icon on white. It returns
        // false so the touch still reaches the click listener.
        final View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view instanceof FancyButton) {
                    FancyButton button = (FancyButton) view;
                    TextView textView = button.getTextViewObject();
                    ImageView imageView = button.getIconImageObject();
                    int white_image = 0, press_image = 0, press_color = 0;
                    // The level is read from the tag set in `onShow`, which holds the button's own
                    // id. An untagged view keeps every resource at 0, and the icon swaps guarded
                    // by > 0 are then skipped.
                    if (view.getTag() != null && view.getTag() instanceof Integer) {
                        int tag = (int) view.getTag();
                        switch (tag) {
                            case R.id.btn_personal:
                                white_image = R.drawable.ic_personal_white;
                                press_image = R.drawable.ic_login_personal_press;
                                press_color = R.color.login_personal_press;
                                break;
                            case R.id.btn_public:
                                white_image = R.drawable.ic_login_gov_white;
                                press_image = R.drawable.ic_login_gov_press;
                                press_color = R.color.login_gov_press;
                                break;
                            case R.id.btn_private:
                                white_image = R.drawable.ic_login_private_white;
                                press_image = R.drawable.ic_login_private_press;
                                press_color = R.color.login_privte_press;
                                break;
                            case R.id.btn_mobile:
                                white_image = R.drawable.ic_login_phone_white;
                                press_image = R.drawable.ic_login_phone_press;
                                press_color = R.color.login_phone_press;
                                break;
                            default:
                                break;

                        }
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            textView.setTextColor(ContextCompat.getColor(CustomApplication.getInstance(), press_color));
                            button.setBackgroundColor(ContextCompat.getColor(CustomApplication.getInstance(), R.color.white));
                            imageView.setImageResource(press_image);
                            if (press_image > 0)
                                imageView.setImageResource(press_image);

                            break;
                        case MotionEvent.ACTION_DOWN:
                            textView.setTextColor(ContextCompat.getColor(CustomApplication.getInstance(), R.color.white));
                            button.setBackgroundColor(ContextCompat.getColor(CustomApplication.getInstance(), press_color));
                            if (white_image > 0)
                                imageView.setImageResource(white_image);
                            break;

                    }
                }
                return false;
            }
        };
        // Buttons are wired up on show, when the custom view exists. Each one gets the shared
        // click and touch listeners plus its id as a tag for the touch listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                View view = DialogCustomViewExtKt.getCustomView(dialog);
                View close_view = view.findViewById(R.id.dialog_close);
                close_view.setOnClickListener(listener);
                FancyButton btn_personal = view.findViewById(R.id.btn_personal);
                btn_personal.setTag(R.id.btn_personal);
                btn_personal.setOnClickListener(listener);
                btn_personal.setOnTouchListener(touchListener);
                FancyButton btn_public = view.findViewById(R.id.btn_public);
                btn_public.setTag(R.id.btn_public);
                btn_public.setOnClickListener(listener);
                btn_public.setOnTouchListener(touchListener);
                FancyButton btn_private = view.findViewById(R.id.btn_private);
                btn_private.setTag(R.id.btn_private);
                btn_private.setOnClickListener(listener);
                btn_private.setOnTouchListener(touchListener);
                FancyButton btn_phone = view.findViewById(R.id.btn_mobile);
                btn_phone.setTag(R.id.btn_mobile);
                btn_phone.setOnClickListener(listener);
                btn_phone.setOnTouchListener(touchListener);
                // Centres each button's icon vertically in its row. This relies on the icon's
                // parent being a LinearLayout, as the cast requires.
                LinearLayout.LayoutParams p_p = (LinearLayout.LayoutParams) btn_personal.getIconImageObject().getLayoutParams();
                p_p.gravity = Gravity.CENTER_VERTICAL;
                LinearLayout.LayoutParams p_r = (LinearLayout.LayoutParams) btn_public.getIconImageObject().getLayoutParams();
                p_r.gravity = Gravity.CENTER_VERTICAL;
                LinearLayout.LayoutParams p_g = (LinearLayout.LayoutParams) btn_private.getIconImageObject().getLayoutParams();
                p_g.gravity = Gravity.CENTER_VERTICAL;
                LinearLayout.LayoutParams p_phone = (LinearLayout.LayoutParams) btn_phone.getIconImageObject().getLayoutParams();
                p_phone.gravity = Gravity.CENTER_VERTICAL;
                // Visibility is only ever set to VISIBLE here. A button whose level is absent
                // keeps whatever visibility the layout gives it.
                if (levels.contains(AppAuthLevel.MOBILE)) {
                    btn_phone.setVisibility(View.VISIBLE);
                }
                // ACCOUNT stands for any account type, so it reveals all three account buttons and
                // the individual level checks are skipped.
                if (levels.contains(AppAuthLevel.ACCOUNT)) {
                    btn_personal.setVisibility(View.VISIBLE);
                    btn_public.setVisibility(View.VISIBLE);
                    btn_private.setVisibility(View.VISIBLE);
                } else {
                    if (levels.contains(AppAuthLevel.PERSONAL)) {
                        btn_personal.setVisibility(View.VISIBLE);
                    }
                    if (levels.contains(AppAuthLevel.PUBLIC_ENTITY)) {
                        btn_public.setVisibility(View.VISIBLE);
                    }
                    if (levels.contains(AppAuthLevel.PRIVATE_ENTITY)) {
                        btn_private.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * A phone registration blocks account login. After confirmation the phone is unregistered and
     * login starts with the same callback.
     */
    public static void confirmExitAuth(@Nullable Activity activity, @Nullable String tokenType, AccountManagerCallback<Bundle> callback) {
        if (UserManager.getInstance().isPhoneRegistered()) {
            DialogUtils.showConfirmDialog(activity, activity.getString(R.string.account_exit_phone_auth_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserManager.getInstance().unregisterPhone();
                    AppAuthManager.login(activity, tokenType, callback);
                }
            });
        } else {
            // With no phone, a non-null message means an account of a different kind is signed in.
            // Confirming switches to the requested type and then logs the local user out. With no
            // message, login starts directly.
            String message = AppAuthManager.getExitConfirmMessage(activity, tokenType);
            if (!TextUtils.isEmpty(message)) {
                DialogUtils.showMessageDialog(activity, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountHelper.switchAccount(activity, tokenType, true, callback, null);
                        UserManager.getInstance().logout();
                    }
                }, true);

            } else {
                startAccountLogin(activity, tokenType, callback);
            }
        }
    }


    /**
     * Only unregisters the phone after confirmation. No login or verification follows, and
     * `pageRef` is not touched.
     */
    public void confirmExitPhone(@NonNull BaseFragment page) {
        DialogUtils.showConfirmDialog(page.getActivity(), page.getString(R.string.account_exit_phone_auth), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserManager.getInstance().unregisterPhone();
            }
        });
    }

    /**
     * An empty list means no requirement, so it returns true. Otherwise one satisfied level is
     * enough. For example, [PERSONAL, MOBILE] with a registered phone and no account passes on
     * MOBILE.
     */
    public static boolean isAuthorized(@NonNull List<AppAuthLevel> levels) {
        if (levels.isEmpty()) {
            return true;
        }
        for (AppAuthLevel level : levels) {
            if (isLevelAuthorized(level)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Existing accounts of this type open the selection screen (request 9001), and its result goes
     * to `onActivityResult`, not to the callback. With none, a new account is added and the
     * callback gets the result.
     */
    public static void startAccountLogin(@Nullable Activity activity, @Nullable String authType, AccountManagerCallback<Bundle> callback) {
        if (AccountHelper.hasAccounts(CustomApplication.getInstance(), authType)) {
            SelectAccountActivity.startSelectAccount(activity, 9001, authType);
        } else {
            AccountHelper.addAccount(activity, authType, callback, null);
        }
    }

    /**
     * Stores the page first, because `refresh` reads it from `pageRef` after the user confirms.
     */
    public void confirmLogout(@NonNull final BaseFragment page) {
        setPage(page);
        DialogUtils.showConfirmDialog(page.getActivity(), page.getString(R.string.account_logout_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refresh();
            }
        });
    }


    /**
     * The callback turns the account helper's result into a logged outcome. Success needs a
     * non-empty account name, a true `UserManager.login` for this auth type, and a non-empty
     * token. Because of short-circuit order, an empty name skips the login call.
     */
    public static void verifyLogin(@Nullable Activity activity, @Nullable String authType) {
        confirmExitAuth(activity, authType, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Bundle bundle = future.getResult();
                    String name = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                    // Prefers a token under the "TOKEN" key and falls back to the standard
                    // `AccountManager` auth-token key when that one is empty.
                    String authToken = bundle.getString("TOKEN");
                    authToken = TextUtils.isEmpty(authToken) ? bundle.getString(AccountManager.KEY_AUTHTOKEN) : authToken;
                    if (TextUtils.isEmpty(name) || !UserManager.getInstance().login(name, authType) || TextUtils.isEmpty(authToken)) {
                        notifyLoginFail();
                    } else {
                        notifyLoginSuccess();
                    }
                } catch (OperationCanceledException e) {
                    notifyLoginFail();
                } catch (Exception e) {
                    notifyLoginFail();
                }
            }
        });
    }

    /**
     * Builds a warning only when the signed-in account's kind differs from the requested token
     * type, naming the current kind. For example, a private entity asking for
     * GOV_PUB_ENTITIES_SERVICE gets the public-entity exit text filled with the private label. It
     * returns null with no account, when the kinds already match, or when a non-personal account
     * is neither public nor private.
     */
    public static String getExitConfirmMessage(@Nullable Context context, String authType) {
        if (UserManager.getInstance().hasAccount()) {
            AccountConsts.TokenType tokenType = AccountConsts.TokenType.getTokenType(authType);
            switch (tokenType) {
                case GOV_PUB_ENTITIES_SERVICE:
                    if (!UserManager.getInstance().isPublicEntity()) {
                        if (UserManager.getInstance().isPrivateEntity()) {
                            return context.getString(R.string.account_exit_pubentity_confirm, context.getString(R.string.account_authtype_private));
                        }
                        return context.getString(R.string.account_exit_pubentity_confirm, context.getString(R.string.account_authtype_personal));
                    }
                    break;
                case GOV_PRI_ENTITIES_SERVICE:
                    if (!UserManager.getInstance().isPrivateEntity()) {
                        if (UserManager.getInstance().isPublicEntity()) {
                            return context.getString(R.string.account_exit_prientity_confirm, context.getString(R.string.account_authtype_public));
                        }
                        return context.getString(R.string.account_exit_prientity_confirm, context.getString(R.string.account_authtype_personal));
                    }
                    break;
                // Covers the personal token type and any other token type.
                default:
                    if (!UserManager.getInstance().isPersonal()) {
                        if (UserManager.getInstance().isPublicEntity()) {
                            return context.getString(R.string.account_exit_personal_confirm, context.getString(R.string.account_authtype_public));
                        } else if (UserManager.getInstance().isPrivateEntity()) {
                            return context.getString(R.string.account_exit_personal_confirm, context.getString(R.string.account_authtype_private));
                        }
                    }
                    break;
            }
        }
        return null;
    }


    /**
     * 检测是否授权
     */
    public static boolean isAuthorizedFor(List<String> rightIds) {
        // No right ids means the feature is open to everyone, so it returns true before the ids
        // are converted into levels.
        if (rightIds == null || rightIds.isEmpty()) {
            return true;
        }
        return isAuthorized(AppAuthLevel.convert(rightIds));
    }

    /**
     * Levels whose `needAuth()` is false always pass. ACCOUNT needs any account. PERSONAL,
     * PUBLIC_ENTITY and PRIVATE_ENTITY need an account of that exact kind. MOBILE needs only a
     * registered phone, with or without an account. Any other level fails.
     */
    public static boolean isLevelAuthorized(@NonNull AppAuthLevel level) {
        if (!level.needAuth()) {
            return true;
        }
        switch (level) {
            case ACCOUNT:
                if (UserManager.getInstance().hasAccount()) {
                    return true;
                }
                break;
            case PERSONAL:
                if (UserManager.getInstance().hasAccount() && UserManager.getInstance().isPersonal()) {
                    return true;
                }
                break;
            case PUBLIC_ENTITY:
                if (UserManager.getInstance().hasAccount() && UserManager.getInstance().isPublicEntity()) {
                    return true;
                }
                break;
            case PRIVATE_ENTITY:
                if (UserManager.getInstance().hasAccount() && UserManager.getInstance().isPrivateEntity()) {
                    return true;
                }
                break;
            case MOBILE:
                if (UserManager.getInstance().isPhoneRegistered()) {
                    return true;
                }
                break;
            default:
                break;

        }
        return false;
    }


    /**
     * Ignores every request code except the two this class starts: 9001 (account selection) and
     * 901 (phone verification). The result code is not checked, so the outcome depends only on the
     * returned data.
     */
    public static void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 9001:
            case 901:
                break;
            default:
                return;
        }
        boolean success = false;
        switch (requestCode) {
            case 9001:
                // Success needs a non-empty selected account name and a true `loginByAccount`.
                // Otherwise it is logged as a failed login.
                String account = SelectAccountActivity.getSelectedAccountName(data);
                if (!TextUtils.isEmpty(account) && UserManager.getInstance().loginByAccount(account)) {
                    success = true;
                }
                AppLogger.verbose("AppAuthManager", "onActivityResult >> " + (success ? "loginSuccess" : "loginFail"));
                if (success)
                    logLoginSuccess();
                else
                    logLoginFail();
                break;
            case 901:
                // Registers the phone only when the result carries both a mobile number and a
                // token. A null intent or either value empty counts as a failed verification.
                if (data != null) {
                    String mobile = data.getStringExtra("extra_varify_mobile");
                    String token = data.getStringExtra("extra_varify_token");
                    if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(token)) {
                        UserManager.getInstance().registerPhone(mobile, token);
                        success = true;
                    }
                }

                AppLogger.verbose("AppAuthManager", "onActivityResult >> " + (success ? "verifySuccess" : "verifyFail"));
                if (success)
                    logVerifySuccess();
                else
                    logVerifyFail();
                break;


        }
    }

    /**
     * Revokes the current session's token on the server. The page comes from `confirmLogout`. With
     * no cached token it logs out locally and makes no network call.
     */
    public final void refresh() {
        if (this.pageRef.get() == null) return;
        BaseFragment fragment = pageRef.get();
        String authType = UserManager.getInstance().getToken();
        String authToken = AccountHelper.getCachedAuthToken(fragment.getActivity(), UserManager.getInstance().getAccount(), authType);
        if (TextUtils.isEmpty(authToken)) {
            UserManager.getInstance().logout();
            return;
        }
        fragment.showProgressDialog("");
        // The auth type picks both the service base URL and the token type sent with the revoke
        // request.
        String delimiter = AccountConsts.getBaseUrl(authType);
        String tokenType = AccountConsts.getServiceTokenType(authType);
        ApiClient.getInstance().createService(delimiter, ProfileApi.class)
                .revokeToken(tokenType, authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        // Logs out locally on success, and also on 401, because the server has
                        // already rejected the token. Other HTTP errors keep the session. Either
                        // way the progress dialog is hidden if the page still exists.
                        if (response.isSuccessful() || response.code() == 401) {
                            UserManager.getInstance().logout();
                        }
                        if (pageRef.get() != null)
                            pageRef.get().hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure keeps the session. It shows the mapped error message
                        // as a toast and hides the progress dialog.
                        ToastUtil.show(ExceptionHandle.toApiException(e).getMessage());
                        if (pageRef.get() != null)
                            pageRef.get().hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


}
