/*
 * Gives fragments a shared lifecycle. onCreateView inflates the layout passed to the constructor,
 * binds views with ButterKnife, and then calls the init and bindEvents hooks. Progress-dialog work
 * is posted through one lazily created handler, so show and hide requests run in the order they
 * were posted. Rx subscriptions handed to addDisposable are collected in one CompositeDisposable.
 * onDestroyView drops pending posts, dismisses the dialog, clears the subscriptions and unbinds
 * the views.
 */
package app.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import app.log.AppLogger;
import app.util.DisplayUtils;
import mo.gov.iam.friend.R;

public abstract class BaseFragment extends RxFragment {

    /**
     * Holds "BaseFragment" until onCreateView replaces it with the concrete subclass's simple
     * name, so log tags name the real screen.
     */
    public String LOG_TAG = "BaseFragment";

    public int mContentLayout;

    public Activity mActivity;
    /**
     * Stays null until the first runOnHandler call, so null means nothing has ever been posted.
     */
    public FragmentHandler mHandler;
    /**
     * Created on the first addDisposable call; onDestroyView only clears it, so later additions
     * still work without creating a new container.
     */
    public CompositeDisposable mCompositeDisposable;
    public View mRootView;
    public Unbinder mUnbinder;

    /**
     * One dialog instance is reused by successive shows until a dismiss sets this back to null.
     */
    public ProgressDialog mProgressDialog;

    public BaseFragment(@LayoutRes int layout) {
        mContentLayout = layout;
    }

    /**
     * A Handler built without a Looper argument attaches to the looper of the thread that makes
     * the first call here, and every later post goes to that thread.
     */
    private Handler getHandler() {
        if (mHandler == null)
            mHandler = new FragmentHandler(this);
        return mHandler;
    }

    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null)
            mCompositeDisposable = new CompositeDisposable();
        mCompositeDisposable.add(disposable);
    }

    public void clearDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    /**
     * The unchecked cast lets callers assign the result to any View subtype; a mismatched type
     * fails with ClassCastException at the caller's assignment. mRootView is null until
     * onCreateView has inflated it.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int id) {
        return (T) mRootView.findViewById(id);
    }

    public void hideProgressDialog(){
        // No show was ever posted, so there is nothing to post.
        if (mHandler == null)
            return;
        // Posting the dismissal instead of running it directly keeps it queued behind any show
        // that is still pending.
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * The field is reset even when the dialog was not showing, so the next show builds a new
     * dialog. Any exception from dismiss is printed and swallowed.
     */
    private void dismissProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is inflated and init and bindEvents never run, so mRootView
        // stays null.
        if (container == null)
            return null;

        LOG_TAG = getClass().getSimpleName();
        mActivity = getActivity();
        mRootView = inflater.inflate(mContentLayout, container, false);
        // Binding happens before init so that subclasses already see their bound views when init
        // runs.
        mUnbinder = ButterKnife.bind(this, mRootView);

        init();
        bindEvents();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending posts are removed before the dismissal; otherwise a queued show could create a
        // dialog after the view is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        dismissProgressDialog();

        clearDisposable();

        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    public void runOnHandler(Runnable runnable) {
        getHandler().post(runnable);
    }

    /**
     * The delay is in milliseconds, as Handler.postDelayed expects.
     */
    public void runOnHandler(Runnable runnable, long delayedTime) {
        getHandler().postDelayed(runnable, delayedTime);
    }

    public void showProgressDialog(final String message) {
        showProgressDialog(message, null);
    }

    /**
     * The dialog can be cancelled only when a listener is given, and a touch outside it never
     * cancels it. A repeat call updates the message and the listener on the existing dialog. The
     * dialog is built on mActivity, which onCreateView sets.
     */
    public void showProgressDialog(final String message, final DialogInterface.OnCancelListener cancelListener) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(mActivity);
                    }

                    mProgressDialog.setMessage(message);
                    mProgressDialog.setCancelable(cancelListener != null);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setOnCancelListener(cancelListener);
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs once per view creation, after binding and before bindEvents.
     */
    public abstract void init();
    public void bindEvents() { }

    /**
     * The change is posted to the toolbar so that it runs after the current message, when the
     * layout params are available. For example, a height of 168 px and a status bar of 63 px give
     * a top padding of 63 and a height of 231.
     */
    public void setupStatusBar(){
        View toolBar = findViewById(R.id.app_toolbar);
        if (toolBar != null){
            toolBar.post(new Runnable() {

                @Override
                public void run() {
                    int toolbarHeight = toolBar.getLayoutParams().height;

                    int statusBarHeight = DisplayUtils.getStatusBarHeight(mActivity);
                    AppLogger.verbose(LOG_TAG, "setupStatusBar:"+toolbarHeight+"  statusBarHeight:"+statusBarHeight);
                    // Top padding is replaced by the status-bar height rather than added to it;
                    // left, right and bottom padding are kept.
                    toolBar.setPadding(toolBar.getPaddingLeft(), statusBarHeight, toolBar.getPaddingRight(), toolBar.getPaddingBottom());
                    toolBar.getLayoutParams().height = toolbarHeight + statusBarHeight;
                }
            });
        }else {
            AppLogger.verbose(LOG_TAG, "setupStatusBar: Not");
        }

    }

    /**
     * The fragment is held only through a weak reference, so queued messages do not keep a
     * destroyed fragment reachable.
     */
    public static class FragmentHandler extends Handler {

        public WeakReference<BaseFragment> activityRef;

        public FragmentHandler(BaseFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @CallSuper
        @Override
        public void handleMessage(Message msg) {
            activityRef.get();

        }
    };
}
