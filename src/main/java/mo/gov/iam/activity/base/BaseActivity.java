package mo.gov.iam.activity.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;

import app.account.session.AppAuthManager;
import app.log.AppLogger;
import app.message.tracking.AnalyticsTracker;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import mo.gov.iam.language.LanguageUtils;

/**
 * The type Base activity.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    /* The tag. Used by log */
    public String tag = "BaseActivity";
    public Unbinder unbinder;

    public ProgressDialog progressDialog;

    /**
     * The Disposables.
     */
    public CompositeDisposable disposables;

    /**
     * The Context.
     */
    public Context context;
    public Thread uiThread;
    public ActivityHandler handler;

    public static ProgressDialog getProgressDialog(BaseActivity x) {
        return x.progressDialog;
    }

    /**
     * Wraps the base context with the app locale before any resource is loaded, so every string
     * and layout of the activity resolves in the chosen language.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.setLocale(newBase));
    }

    /**
     * Scale fonts.
     */
    public final void scaleFonts() {
        // Replaces the system font scale with a fixed 1.15 instead of multiplying it, so the
        // user's font size setting has no effect here. With density 2.0, scaledDensity becomes
        // 2.3. onCreate runs this before initLayout so inflated text uses it.
        Configuration configuration = getResources().getConfiguration();
        float factor = 1.15f;
        configuration.fontScale = factor;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Clear rx disposables.
     */
    public void clearDisposables() {
        // clear() disposes the current subscriptions but keeps the container usable, so
        // addDisposable still works afterwards.
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Gets handler.
     *
     * @return Handler handler
     */
    public final Handler getHandler() {
        // Created lazily and always bound to the main looper, whichever thread first asks for it.
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }

    /**
     * Gets tag.
     *
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * Show progress.
     *
     * @param message the message
     */
    public void showProgress(String message) {
        showProgressDialog(message, null);
    }

    /**
     * Show loading; the name pages and web helpers call, same as showProgress.
     *
     * @param message the message
     */
    public void showLoading(String message) {
        showProgress(message);
    }

    /**
     * Hide loading, same as dismissProgress.
     */
    public void hideLoading() {
        dismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on to AppAuthManager, whatever the request code.
        AppLogger.verbose(tag, "onActivityResult >> requestCode: " + requestCode);

        /*If result from AppAuthManager please handle in here */
        AppAuthManager.onActivityResult(requestCode, data);
    }

    /**
     * When sub class override this onCreate() method to
     * initiate the page, it must invoke super method.
     *
     * <pre>
     * super.onCreate(savedInstanceState)
     * </pre>
     * <p>
     * Because that this method will call automatically below: <p>
     * <ul>
     * <li>{@link BaseActivity#initLayout()}</li>
     * <li>{@link BaseActivity#bindViews()}</li>
     * <li>{@link BaseActivity#initListeners()}</li>
     * <li>{@link BaseActivity#loadData()}</li>
     * </ul>
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {

        // Order matters. tag, context and uiThread are set before the hooks so those hooks can log
        // and post. bindViews follows initLayout because binding needs the content view.
        super.onCreate(savedInstanceState);

        scaleFonts();

        tag = getClass().getSimpleName();

        context = this;

        uiThread = Thread.currentThread();

        initLayout();
        bindViews();
        initListeners();
        loadData();
    }

    @Override
    public void onDestroy() {

        // Queued runnables are removed first so a pending show or dismiss of the progress dialog
        // cannot run after teardown. The dialog is then dismissed so its window does not outlive
        // the activity. super.onDestroy() stays last.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        clearDisposables();

        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroy();
    }

    /**
     * Sets trans parent status bar/toolbar.
     */
    public void setTransParentStatusBar() {

        // setStatusBarColor exists from API 21. The colour is only applied with the translucent
        // flags cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            /* Lay out content behind the status bar */
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onResume() {
        // The screen name comes from getTag(), which subclasses may override; CustomActivity
        // reports the toolbar title.
        super.onResume();
        /* Track screen view event */
        AnalyticsTracker.recordScreenView(getTag(), getClass());
    }


    /**
     * Exit.
     */
    public void exit() {
        finish();
    }

    /**
     * Init layout.
     */
    abstract public void initLayout();

    /**
     * Bind views.
     */
    public void bindViews() {
        unbinder = ButterKnife.bind(this);
    }

    /**
     * Init listeners.
     */
    public void initListeners() {
    }

    /**
     * Load data.
     */
    public void loadData() {
    }

    /**
     * Dismiss progress.
     */
    public void dismissProgress() {

        // Checks the field on the calling thread. The runnable checks again because the dialog may
        // have changed before it runs. Clearing the field makes the next showProgressDialog build
        // a new dialog.
        if (progressDialog == null) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                try {

                    if (getProgressDialog(BaseActivity.this) != null && getProgressDialog(BaseActivity.this).isShowing()) {
                        getProgressDialog(BaseActivity.this).dismiss();
                    }

                    setProgressDialog(BaseActivity.this, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static ProgressDialog setProgressDialog(BaseActivity x, ProgressDialog progressDialog) {
        x.progressDialog = progressDialog;
        return progressDialog;
    }

    /**
     * Add Observable to bind lifecycle.
     *
     * @param disposable the disposable
     */
    public void addDisposable(Disposable disposable) {
        // Created on first use, so clearDisposables before any add does nothing.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        disposables.add(disposable);
    }

    /**
     * Show progress dialog.
     *
     * @param message  the message
     * @param listener the listener
     */
    public void showProgressDialog(String message, DialogInterface.OnCancelListener listener) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // One dialog is reused across calls, and each call replaces the message and
                    // listener. Back cancels it only when a listener is given; touching outside
                    // never does.
                    if (getProgressDialog(BaseActivity.this) == null) {
                        setProgressDialog(BaseActivity.this, new ProgressDialog(BaseActivity.this));
                    }

                    getProgressDialog(BaseActivity.this).setMessage(message);
                    getProgressDialog(BaseActivity.this).setCancelable(listener != null);
                    getProgressDialog(BaseActivity.this).setCanceledOnTouchOutside(false);
                    getProgressDialog(BaseActivity.this).setOnCancelListener(listener);
                    getProgressDialog(BaseActivity.this).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Run Runnable in UI thread
     *
     * @param r the r
     */
    public void runOnMainThread(Runnable r) {
        dispatchRunnable(r, false);
    }

    public void dispatchRunnable(Runnable r, boolean forcePost) {
        // Runs inline only on the thread that ran onCreate. Before onCreate uiThread is null, so
        // every call is posted. forcePost queues even on the UI thread.
        if (forcePost || Thread.currentThread() != uiThread) {
            getHandler().post(r);
        } else {
            r.run();
        }
    }

    /**
     * Posts the runnable to the handler after the delay.
     *
     * @param r               the r
     * @param delayMillis the delay millis
     */
    public void postDelayed(Runnable r, long delayMillis) {
        // Always queued, even on the UI thread.
        getHandler().postDelayed(r, delayMillis);
    }

    /**
     * Base Activity Handler
     */
    /* Holds the activity weakly to avoid leaking it */
    public static class ActivityHandler extends Handler {
        public WeakReference<BaseActivity> activityRef;

        public ActivityHandler(BaseActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @CallSuper
        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
            }
        }
    }
}
