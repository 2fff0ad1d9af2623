/*
 * Loads one of four legal texts, chosen by the EXTRA_TYPE string in the starting intent, and
 * renders it as HTML. initLayout reads the type and picks the title. loadData and a click on the
 * empty view both run loadContent, which subscribes to getContent; getContent maps either the term
 * stream or one article stream to strings. The hasContent flag lasts across loads: once any
 * non-empty text has been shown, a later empty or failed load leaves that text visible rather than
 * showing the empty view.
 */
package mo.gov.iam.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import app.content.ContentRepository;
import app.team.agreement.TeamManager;
import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.setting.domain.Term;
import mo.gov.iam.setting.model.ArticleModel;

/**
 * Shows one legal text as HTML: the terms of use (TeamManager's term), or the privacy policy,
 * the disclaimer or the copyright notice (ContentRepository's articles). The cached text shows
 * first and the server's text replaces it; with neither, the empty view offers a reload.
 */
public class AppTeamActivity extends CustomActivity {

    /**
     * Key of the intent extra that carries one of the TYPE_ constants; start puts it in and
     * initLayout reads it back into type.
     */
    public static final String EXTRA_TYPE = "extra_team_type";

    public static final String TYPE_TEAM = "TEAM";
    public static final String TYPE_PRIVACY = "PRIVACY";
    public static final String TYPE_DISCLAIMER = "DISCLAIMER";
    public static final String TYPE_COPYRIGHT = "COPYRIGHT";

    public HtmlTextView htmlTextView;
    public String type;
    public boolean hasContent;

    public static void startTeam(Context context) {
        start(context, TYPE_TEAM);
    }

    public static void startPrivacy(Context context) {
        start(context, TYPE_PRIVACY);
    }

    public static void startDisclaimer(Context context) {
        start(context, TYPE_DISCLAIMER);
    }

    public static void startCopyright(Context context) {
        start(context, TYPE_COPYRIGHT);
    }

    public static void start(Context context, String type) {
        Intent intent = new Intent(context, AppTeamActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void initLayout() {
        // A missing or unknown extra leaves type null or unmatched, and getTitleRes and getContent
        // both treat that as TYPE_TEAM.
        type = getIntent().getStringExtra(EXTRA_TYPE);
        setBodyLayout(R.layout.activity_setting_team, getString(getTitleRes(type)));
    }

    @Override
    public void bindViews() {
        super.bindViews();
        htmlTextView = findViewById(R.id.html_text);
    }

    @Override
    public void loadData() {
        super.loadData();
        loadContent();
    }

    @Override
    public void onEmptyViewClick() {
        loadContent();
    }

    /**
     * TYPE_TEAM and any other value, including null, fall through to the team title, because
     * TextUtils.equals accepts null on either side.
     */
    public static int getTitleRes(String type) {
        if (TextUtils.equals(type, TYPE_PRIVACY)) {
            return R.string.setting_privacy;
        } else if (TextUtils.equals(type, TYPE_DISCLAIMER)) {
            return R.string.setting_disclaimer;
        } else if (TextUtils.equals(type, TYPE_COPYRIGHT)) {
            return R.string.setting_copyright;
        }
        return R.string.setting_team;
    }

    /**
     * The content of each item, or null when it has none; the cache comes first, then the server.
     */
    public final Observable<String> getContent() {
        // The three article types share one mapping, and anything else, null included, takes the
        // term stream below. For example, TYPE_DISCLAIMER picks ContentRepository.getDisclaimer.
        // RxJava 2 rejects null items, so a null content is mapped to an empty string, which
        // onNext then ignores.
        if (TextUtils.equals(type, TYPE_PRIVACY) || TextUtils.equals(type, TYPE_DISCLAIMER) || TextUtils.equals(type, TYPE_COPYRIGHT)) {
            Observable<ArticleModel> articles;
            if (TextUtils.equals(type, TYPE_PRIVACY)) {
                articles = ContentRepository.getPrivacy();
            } else if (TextUtils.equals(type, TYPE_DISCLAIMER)) {
                articles = ContentRepository.getDisclaimer();
            } else {
                articles = ContentRepository.getCopyright();
            }
            return articles.map(new Function<ArticleModel, String>() {
                @Override
                public String apply(ArticleModel article) throws Exception {
                    String content = article.getContent();
                    return content == null ? "" : content;
                }
            });
        }
        return TeamManager.observeTerm().map(new Function<Term, String>() {
            @Override
            public String apply(Term term) throws Exception {
                String content = term.getContent();
                return content == null ? "" : content;
            }
        });
    }

    public final void loadContent() {
        hideEmptyView();
        // hideEmptyView runs first so that a retry from the empty view clears it before the
        // loading indicator appears.
        showLoading("");
        // Items are delivered on the main thread because onNext touches views. The subscription
        // ends on DESTROY so that a late item cannot reach a destroyed activity.
        getContent()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String content) {
                        // An empty item (no cache, or a failed request) keeps what is shown.
                        if (!TextUtils.isEmpty(content)) {
                            // Set before the HTML is shown so that onComplete, which runs after
                            // every item, knows that something is on screen.
                            hasContent = true;
                            htmlTextView.setHtml(content);
                            hideEmptyView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the load the same way completion does: the loading
                        // indicator hides and, if nothing has been shown, the empty view with its
                        // reload prompt appears. The error itself is not reported.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                        // Tested over the whole life of the activity, not just this load, so a
                        // reload that yields nothing keeps the earlier text instead of covering
                        // it.
                        if (!hasContent) {
                            showEmptyView(getString(R.string.empty_page_click));
                        }
                    }
                });
    }
}
