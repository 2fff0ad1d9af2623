/*
 * An abstract base activity that carries an AccountManager authenticator request. onCreate takes
 * the response object from the launching intent, reports that the request is continuing, and then
 * runs the subclass hooks in a fixed order: views, title, data, listeners. A subclass stores its
 * answer with setResultBody. finish then delivers that bundle, or a cancellation if none was
 * stored, at most once per activity. Showing and dismissing the progress dialog is posted through
 * a lazily created handler that holds the activity weakly, and onDestroy drops any posts still
 * pending.
 */
package mo.gov.account.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.CallSuper;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.lang.ref.WeakReference;

import mo.gov.iam.language.LanguageUtils;

public abstract class AuthenticatorActivity extends RxAppCompatActivity {

    /**
     * Created on the first show and reused by later shows. It is reset to null after each dismiss,
     * so the next show builds a fresh dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Stays null when the intent carries no authenticator response, and finish then reports
     * nothing.
     */
    public AccountAuthenticatorResponse accountResponse = null;
    public Bundle resultBundle = null;

    public WeakHandler handler;

    public Context context;

    /**
     * Set the result that is to be sent as the result of the request that caused this
     * Activity to be launched. If result is null or this method is never called then
     * the request will be canceled.
     *
     * @param result this is returned as the result of the AbstractAccountAuthenticator request
     */
    public final void setResultBody(final Bundle result) {
        this.resultBundle = result;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The locale is applied before the base context is attached, so every resource this
        // activity loads resolves in the chosen language.
        super.attachBaseContext(LanguageUtils.setLocale(newBase));
    }

    @Override
    public void finish() {
        if (accountResponse != null) {
            if (resultBundle != null) {
                accountResponse.onResult(resultBundle);
            } else {
                accountResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared after reporting, so a second call to finish cannot send a second result or
            // error.
            accountResponse = null;
        }
        super.finish();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = this.getClass().getSimpleName();
        context = this;
        this.accountResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (accountResponse != null) {
            accountResponse.onRequestContinued();
        }

        // initViews runs first so that the title, data and listener hooks can use views that are
        // already set up.
        initViews();
        initTitle();
        initData();
        initListeners();
    }

    public void initTitle() {
    }

    public abstract void initViews();

    public void initData() {
    }

    public void initListeners() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, so posted dialog work never
            // runs after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity in
     * memory. handleMessage returns early once the activity is collected, and subclasses must call
     * through to it.
     */
    public static class WeakHandler extends Handler {

        public WeakReference<AuthenticatorActivity> activityRef;

        public WeakHandler(final AuthenticatorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        @CallSuper
        public void handleMessage(final Message message) {
            final AuthenticatorActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
        }
    }

    public final Handler getHandler() {
        // Created on first use with Handler's no-argument constructor, so posted work runs on the
        // looper of the thread that first asked for the handler. dismissProgressDialog reads a
        // null handler as meaning nothing was ever posted.
        if (handler == null) {
            this.handler = new WeakHandler(this);
        }
        return handler;
    }

    public void showProgressDialog(final String message, final DialogInterface.OnCancelListener onCancel) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AuthenticatorActivity.this);
                    }
                    progressDialog.setMessage(message);
                    // The dialog can be cancelled only when a listener is supplied; showProgress
                    // passes null, which makes it non-cancellable.
                    progressDialog.setCancelable(onCancel != null);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnCancelListener(onCancel);
                    progressDialog.show();
                } catch (Exception ex) {
                    // Any exception from building or showing the dialog is printed and swallowed,
                    // so the posted runnable never throws on the handler thread.
                    ex.printStackTrace();
                }
            }
        });
    }


    public void showProgress(final String message) {
        showProgressDialog(message, null);
    }

    public void postToHandler(final Runnable action) {
        getHandler().post(action);
    }

    public void dismissProgressDialog() {

        // No show was ever posted, so there is nothing to post.
        if (handler == null) {
            return;
        }

        postToHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Nulled even when the dialog was not showing, so each show after a dismiss
                    // starts from a new dialog.
                    progressDialog = null;
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
