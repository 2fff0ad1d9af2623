/*
 * Runs the terms-agreement flow. loadAgreement fetches the term (plus the user's server agreement
 * when signed in), reconciles it with the one cached Term row, and passes the result to
 * handleTerm. If the server already records agreement, nothing happens; if the user agreed only
 * locally, agreement is posted; otherwise a modal dialog asks for it. Confirming the dialog marks
 * the term agreed locally and then posts, a successful post marks it agreed on both sides, and
 * closing the dialog exits the app. loadAgreement must run before showTermDialog, because it sets
 * the weak activity reference the dialog uses.
 */
package app.team.agreement;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.checkbox.DialogCheckboxExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

import app.account.session.UserManager;
import app.log.AppLogger;
import app.network.ApiClient;
import app.network.ContentApi;
import app.network.callback.ResponseCallback;

import mo.gov.account.model.BaseProfile;
import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.application.BaseApplication;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.setting.domain.Term;
import mo.gov.iam.setting.model.Agreement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Response;

public final class TeamManager {
    /**
     * Shared instance, created on first call to getInstance under lock.
     */
    public static       TeamManager      instance;
    public static       Object           lock   = new Object();
    /**
     * Set by loadAgreement. The dialog is built on this activity and is skipped once the activity
     * has been collected.
     */
    public              WeakReference<BaseActivity> activityRef;

    public static TeamManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TeamManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static forwarders so the anonymous callbacks below can call instance methods on the given
     * manager.
     */
    public static void dispatchTerm(TeamManager self, Term t) {
        self.handleTerm(t);
    }

    /**
     * The server check comes first, so a term the server already marks as agreed is never posted
     * again.
     */
    public final void handleTerm(Term t) {
        // 已在cloud上同意, 结束流程
        if (t.isAgreedOnServer()) return;

        // 已本地同意，尝试向cloud提交同意
        if (t.isAgreedLocally()) {
            // updateAgreement quietly does nothing without a signed-in account and profile. The
            // local agreement then stays unsynced until a later load.
            updateAgreement();
            return;
        }

        // 本地未同意, 且cloud未同意
        // 显示team prompt
        showTermDialog(t);
    }

    public static void dispatchRead(TeamManager self) {
        self.markRead();
    }

    // 标记为 本地已同意
    public final void markRead() {
        // Sets only the local flag. The server flag is set later by markAgreed, after a successful
        // post. With no cached row, nothing is recorded.
        Term t = loadTerm();
        if (t != null) {
            t.setLocalAgreed(true);
            GreenDaoManager.getInstance().getSession().getTermDao().updateInTx(t);
        }
    }

    public static void dispatchCheck(TeamManager self) {
        self.updateAgreement();
    }

    public static void dispatchMark(TeamManager self) {
        self.markAgreed();
    }

    /**
     * Treats the term table as holding a single term: the first row of loadAll, or null when the
     * table is empty.
     */
    public static Term loadTerm() {
        List<Term> list = GreenDaoManager.getInstance().getSession().getTermDao().loadAll();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Emits the cached term at once, or a blank Term when there is no cache. concat then adds the
     * server term after it.
     */
    public static Observable<Term> observeTerm() {
        Term cached = loadTerm();
        return Observable
                // 显示缓存数据
                .concat(
                        Observable.just(cached == null ? new Term() : cached),
                        ApiClient.getInstance().createDefaultService(ContentApi.class)
                                .getTerm()
                                .subscribeOn(Schedulers.io())
                                .flatMap(new Function<Term, ObservableSource<Term>>() {
                                    @Override
                                    public ObservableSource<Term> apply(Term term) throws Exception {
                                        // With a cache, the server term is stored and emitted only
                                        // when term.updateFrom(cached) returns true. Otherwise
                                        // nothing follows the cached item.
                                        if (cached != null) {
                                            if (term.updateFrom(cached)) {
                                                GreenDaoManager.getInstance().getSession().getTermDao().updateInTx(term);
                                                return Observable.just(term);
                                            } else {
                                                return Observable.empty();
                                            }
                                        } else {
                                            // With no cache, the first server term is inserted as
                                            // the cached row.
                                            GreenDaoManager.getInstance().getSession().getTermDao().insertInTx(term);
                                            return Observable.just(term);
                                        }
                                    }
                                })
                                .onErrorReturn(new Function<Throwable, Term>() {
                                    @Override
                                    public Term apply(Throwable throwable) throws Exception {
                                        Term term = new Term();
                                        // A failed fetch still emits one Term, with id "-1",
                                        // instead of an error, so the stream ends normally after
                                        // the cached item.
                                        term.setId("-1");
                                        return term;
                                    }
                                })
                );
    }

    /**
     * Runs after the server accepts the agreement and sets both flags on the cached row, so that
     * row reads as agreed everywhere.
     */
    public final void markAgreed() {
        Term t = loadTerm();
        if (t != null) {
            t.setLocalAgreed(true);
            t.setServerAgreed(true);
            GreenDaoManager.getInstance().getSession().getTermDao().updateInTx(t);
        }
    }

    /**
     * Fetches the term, reconciles it with the cache, and hands the result to handleTerm on the
     * main thread. The request is bound to the activity's lifecycle.
     */
    public void loadAgreement(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);

        ContentApi contentApi = ApiClient.getInstance().createDefaultService(ContentApi.class);

        BaseProfile profile = UserManager.getInstance().getBaseProfile();

        Observable<Term> observable;
        if (UserManager.getInstance().hasAccount() && profile != null) {
            // 同时调用team接口和agreement接口，合并结果；agreement接口出错时沿用team接口结果
            final String euid = profile.getEuid();
            // zipWith waits for both calls. An agreement failure becomes a new Agreement, so only
            // a failure of the term call itself reaches onError.
            observable = contentApi.getTerm()
                    .zipWith(
                            contentApi.getTermAgreement(euid)
                            .onErrorReturn(new Function<Throwable, Agreement>() {
                                @Override
                                public Agreement apply(Throwable throwable) throws Exception {
                                    return new Agreement();
                                }
                            }),
                            new BiFunction<Term, Agreement, Term>() {
                        @Override
                        public Term apply(Term term, Agreement agreement) throws Exception {
                            // Agreement fields are copied only when the agreement carries a
                            // non-empty euid; otherwise the term keeps the server flag it was
                            // fetched with.
                            if (!TextUtils.isEmpty(agreement.getEuid())) {
                                term.setEuid(agreement.getEuid());
                                term.setServerAgreed(agreement.isAgreed());
                            }
                            return term;
                        }
                    });
        } else {
            // 未登录时只调用team接口
            observable = contentApi.getTerm();
        }

        // activityRef was set just above from the parameter, so get() returns the caller's
        // activity here.
        observable.compose(activityRef.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Term>() {
                    @Override
                    public void onResponse(Term t) {
                        // The result is compared with the cache before handleTerm runs. Example:
                        // the cache holds a locally agreed term and updateFrom returns false, so
                        // the cached term is handled and, if the server has not recorded
                        // agreement, handleTerm posts it.
                        Term cached = loadTerm();
                        if (cached != null) {
                            if (t.updateFrom(cached)) {
                                GreenDaoManager.getInstance().getSession().getTermDao().updateInTx(t);
                                dispatchTerm(TeamManager.this, t);
                            } else {
                                dispatchTerm(TeamManager.this, cached);
                            }
                        } else {
                            // On the first load there is no cache, so the fetched term becomes the
                            // cached row before it is handled.
                            GreenDaoManager.getInstance().getSession().getTermDao().insertInTx(t);
                            dispatchTerm(TeamManager.this, t);
                        }
                    }

                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException e) {
                        AppLogger.debug("TeamManager", errorCode + " ");
                        // If the request fails, the cached term is used instead, so a pending
                        // local agreement is still posted or the dialog still shows. With no
                        // cache, nothing happens.
                        Term t = loadTerm();
                        if (t != null) {
                            dispatchTerm(TeamManager.this, t);
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    public void showTermDialog(Term t) {
        // Does nothing once the activity is gone or when there is no term.
        if (activityRef.get() == null || t == null) return;

        final MaterialDialog materialDialog = new MaterialDialog(
                activityRef.get(), MaterialDialog.getDEFAULT_BEHAVIOR()
        );
        materialDialog.title(Integer.valueOf(R.string.setting_team), (String) null);
        // The dialog cannot be dismissed by back press or outside touch. Only its two buttons
        // close it.
        materialDialog.cancelable(false);

        DialogCustomViewExtKt.customView(
                materialDialog,
                Integer.valueOf(R.layout.dialog_custom_layout),
                null,
                true, false, true, false
        );

        // The custom view's text field is filled once the dialog is showing, by looking up
        // html_text in dialog_custom_layout.
        materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                HtmlTextView htmlTextView = (HtmlTextView) DialogCustomViewExtKt
                        .getCustomView(materialDialog)
                        .findViewById(R.id.html_text);
                if (htmlTextView != null) {
                    htmlTextView.setHtml(t.getContent());
                }
            }
        });

        materialDialog.positiveButton(
                Integer.valueOf(R.string.confirm), null,
                new Function1<MaterialDialog, Unit>() {
                    @Override
                    public Unit invoke(MaterialDialog dialog) {
                        // markRead runs before the post, so the local agreement is kept even if
                        // the post fails or there is no account. Later loads then retry through
                        // handleTerm's local branch.
                        dialog.dismiss();

                        dispatchRead(TeamManager.this);

                        // 向cloud提交同意
                        dispatchCheck(TeamManager.this);

                        return null;
                    }
                });

        materialDialog.negativeButton(
                Integer.valueOf(R.string.close), null,
                new Function1<MaterialDialog, Unit>() {
                    @Override
                    public Unit invoke(MaterialDialog dialog) {
                        // Declining writes nothing and exits the whole app, so the dialog comes
                        // back on the next load.
                        dialog.dismiss();

                        BaseApplication.exitApp();

                        return null;
                    }
                });

        /* disable button */
        DialogActionExtKt.setActionButtonEnabled(materialDialog, WhichButton.POSITIVE, false);

        // the checkbox enables the confirm button while checked
        DialogCheckboxExtKt.checkBoxPrompt(
                materialDialog, R.string.setting_read_agree_team, null,
                false, checked -> {
                    // Follows the checkbox both ways, so unticking it turns confirm off again. The
                    // button starts disabled above.
                    DialogActionExtKt.setActionButtonEnabled(materialDialog, WhichButton.POSITIVE, checked.booleanValue());
                    return null;
                });

        materialDialog.show();
    }

    /**
     * Posts agreed=true for the profile's euid on the IO scheduler. This subscription is not tied
     * to any activity.
     */
    public final void updateAgreement() {
        // Without an account or profile this returns at once, leaving any local agreement to be
        // posted later.
        if (!UserManager.getInstance().hasAccount()) return;

        BaseProfile profile = UserManager.getInstance().getBaseProfile();
        if (profile == null) return;

        ApiClient.getInstance().createDefaultService(ContentApi.class)
                .updateTermAgreement(profile.getEuid(), true)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        // Only a 2xx response calls markAgreed. Other codes and errors are only
                        // logged, so the term stays agreed locally only and a later load retries
                        // the post.
                        if (response.isSuccessful()) {
                            dispatchMark(TeamManager.this);
                            AppLogger.verbose(
                                    "TeamManager",
                                    "updateAgreement successful");
                        } else {
                            AppLogger.verbose(
                                    "TeamManager", "updateAgreement fail，" +
                                    " Error code: " + response.code());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppLogger.error(
                                "TeamManager",
                                "updateAgreement, Error: ",
                                throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
