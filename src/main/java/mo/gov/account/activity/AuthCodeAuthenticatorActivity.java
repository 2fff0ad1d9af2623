/*
 * Runs an authorization-code login inside a WebView and hands the result back through
 * AccountManager. The intent extras supply the authorization endpoint, client credentials,
 * redirect URL, scopes and token type. The WebView client catches navigation to the redirect URL,
 * and handleRedirectUrl pulls out either a code or an error. handleAuthCode then picks one of
 * three Rx chains that trade the code for an AccessToken and fetch a profile on an io thread.
 * finishLogin then stores the account and sets an OK result. The accessToken field is written on
 * the io thread and read on the main thread, and the title field is shared by both web clients and
 * updateTitle.
 */
package mo.gov.account.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import mo.gov.account.AccountConsts;
import mo.gov.account.model.AccessToken;
import mo.gov.account.model.BaseProfile;
import mo.gov.account.model.PrivateEntityProfile;
import mo.gov.account.model.PublicEntityProfile;
import mo.gov.account.model.UserProfile;

import account.auth.AccountHelper;
import app.message.tracking.AnalyticsTracker;
import iam.account.core.R;
import app.api.ApiClient;
import app.api.ProfileApi;

/**
 * Relies on members of AuthenticatorActivity used here without declaration: accountResponse,
 * context, showProgress, dismissProgressDialog, setResultBody and the rxlifecycle bindUntilEvent.
 */
public final class AuthCodeAuthenticatorActivity extends AuthenticatorActivity {

    /**
     * When true, every call to buildAuthUrl wipes all WebView cookies first, including reloads
     * after a failed login.
     */
    public boolean resetRequested = false;

    /**
     * Read once in onCreate to choose the theme and again in initListeners; it also selects the
     * toolbar colour, the API base URL and which login chain runs.
     */
    public String authTokenType;
    /**
     * Stays null until the token call succeeds; the flatMap stage sets it on an io thread and
     * onNext reads it on the main thread.
     */
    public AccessToken accessToken = null;

    public Toolbar toolbar;
    /**
     * Holds the latest page title or WebView error description; updateTitle ignores it while it is
     * null or empty.
     */
    public String title;
    public AppCompatTextView titleView;
    public ProgressBar progressBar;
    public WebView webView;

    /**
     * Copied from intent extras in initListeners; a clientSecret equal to the literal text "NULL"
     * makes personal login use the call without a secret.
     */
    public String authUrl;
    public String clientId;
    public String clientSecret;
    public String redirectUrl;
    public String tokenType;
    public String scopes;

    /**
     * Only TOKEN_TYPE and RESET are set here; every other extra read in initListeners must come
     * from options. Both are put after options, so they override any same-named key in that
     * bundle.
     */
    public static Intent createIntent(Context context, AccountAuthenticatorResponse response, String tokenType, Bundle options, boolean reset) {
        Intent intent = new Intent(context, AuthCodeAuthenticatorActivity.class);
        // activity may use existing task
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                .putExtras(options)
                .putExtra("TOKEN_TYPE", tokenType)
                .putExtra("RESET", reset);
    }

    /**
     * setTheme must run before super.onCreate inflates anything, or the default theme applies;
     * public entities get AppTheme_GovEntity, private entities AppTheme_CropEntity, and any other
     * type keeps the manifest theme.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            authTokenType = intent.getStringExtra("AUTH_TOKEN_TYPE");
            if (TextUtils.equals(authTokenType, AccountConsts.TokenType.GOV_PUB_ENTITIES_SERVICE.getType())) {
                setTheme(R.style.AppTheme_GovEntity);
            } else if (TextUtils.equals(authTokenType, AccountConsts.TokenType.GOV_PRI_ENTITIES_SERVICE.getType())) {
                setTheme(R.style.AppTheme_CropEntity);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override public void initViews() {
        setContentView(R.layout.activity_auth_code);
    }

    /**
     * All four views are looked up before setupToolbar and setupWebView, which dereference these
     * fields.
     */
    @Override public void initTitle() {
        toolbar       = (Toolbar) findViewById(R.id.toolbar);
        titleView     = (AppCompatTextView) toolbar.findViewById(R.id.toolbar_title);
        progressBar   = (ProgressBar) findViewById(R.id.progressBar);
        webView       = (WebView) findViewById(R.id.webview);

        setupToolbar();
        setupWebView();
    }

    /**
     * Tells the waiting authenticator response that the request continues in this UI, then reads
     * the remaining extras and starts loading the login page.
     */
    @Override public void initListeners() {
        Intent intent = getIntent();
        accountResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (accountResponse != null) {
            accountResponse.onRequestContinued();
        }

        authUrl         = intent.getStringExtra("AUTH_URL");
        clientId        = intent.getStringExtra("CLIENT_ID");
        clientSecret    = intent.getStringExtra("CLIENT_SECRET");
        redirectUrl     = intent.getStringExtra("REDIRECT_URL");
        tokenType       = intent.getStringExtra("TOKEN_TYPE");
        scopes          = intent.getStringExtra("SCOPES");
        authTokenType   = intent.getStringExtra("AUTH_TOKEN_TYPE");

        // Without an endpoint, client id or token type no URL can be built, so the activity closes
        // without setting any result.
        if (TextUtils.isEmpty(authUrl) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(authTokenType)) {
            finish();
            return;
        }

        resetRequested  = intent.getBooleanExtra("RESET", false);

        // Matches the toolbar colour to the theme picked in onCreate; other token types keep the
        // layout's background.
        if (TextUtils.equals(authTokenType, AccountConsts.TokenType.GOV_PUB_ENTITIES_SERVICE.getType())) {
            toolbar.setBackgroundResource(R.color.govColorPrimary);
        } else if (TextUtils.equals(authTokenType, AccountConsts.TokenType.GOV_PRI_ENTITIES_SERVICE.getType())) {
            toolbar.setBackgroundResource(R.color.corpColorPrimary);
        }

        loadAuthPage();
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_close_24dp);
        setSupportActionBar(toolbar);

        setTitle("");     // hide the default title
        // Default label that updateTitle replaces once a page title or error description arrives.
        titleView.setText(getString(R.string.account_login));

        // Does nothing on first setup, because title is still null then.
        updateTitle();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);

        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);

        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 帳戶頁面
        settings.setJavaScriptEnabled(true);        // 登入頁面需要打開JS
        settings.setUseWideViewPort(true);          // 適應寬度

        // TEXT_AUTOSIZING is available from API 19; older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Both clients are inner classes, so their callbacks drive this activity's title, progress
        // bar and redirect handling directly.
        webView.setWebChromeClient(new AuthChromeClient());
        webView.setWebViewClient(new AuthWebViewClient());
    }

    /**
     * The home item is the close icon set in setupToolbar; finishing here leaves no login result.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the activity records another screen view.
        AnalyticsTracker.recordScreenView("\u4e00\u6236\u901a\u767b\u5165", AuthCodeAuthenticatorActivity.class);
    }

    /**
     * Back steps through the login page's own history first and only leaves the activity when the
     * WebView has nowhere to go back to.
     */
    @Override public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Blanks the page and history, detaches the WebView from its parent before destroy as WebView
     * requires, then nulls the field so the null check in onBackPressed holds after teardown.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * A null or empty title keeps whatever text the toolbar already shows.
     */
    public final void updateTitle() {
        if (TextUtils.isEmpty(this.title)) {
            return;
        }
        titleView.setText(this.title);
    }

    /**
     * Example: progress 40 sets the bar to 40 and makes it visible if hidden; progress 100 or more
     * hides it until the next load reports below 100.
     */
    public final void updateProgressBar(int progress) {
        progressBar.setProgress(progress);
        if (progress < 100 && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the WebView visible again because handleRedirectUrl hides it once a code arrives, so a
     * reload after a failed exchange shows the page.
     */
    public final void loadAuthPage() {
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(buildAuthUrl());
    }

    public final String buildAuthUrl() {
        if (resetRequested) {
            clearCookies();
        }

        String url = new StringBuffer()
                .append(authUrl  + "?")
                .append("client_id=" + clientId)
                .append("&redirect_uri=" + redirectUrl)
                .append("&response_type=code")
                .append("&scope=" + scopes)
                .append("&approval_prompt=auto")
                .toString();

        return url;
    }

    /**
     * Returns true for every URL starting with redirectUrl, so the WebView never loads the
     * redirect target. Example: "r?code=xyz" starts the exchange with "xyz";
     * "r?error=access_denied" closes the activity; any other error, or no code at all, shows the
     * error and reloads the login page.
     */
    public final boolean handleRedirectUrl(String url) {

        if (url.startsWith(redirectUrl)) {
            Uri uri = Uri.parse(url);
            String authCode = uri.getQueryParameter("code");

            if (TextUtils.isEmpty(authCode)) {
                String error = uri.getQueryParameter("error");
                if (TextUtils.equals(error, "access_denied")) {
                    finish();
                    return true;
                }

                showLoginError(error);
            } else {
                // Hidden while the exchange runs; loadAuthPage shows it again if the login fails.
                webView.setVisibility(View.INVISIBLE);
                handleAuthCode(authCode);
            }

            return true;
        }

        return false;
    }

    /**
     * Any token type other than the two entity types, including an unrecognised one, goes to the
     * personal login chain.
     */
    public final void handleAuthCode(String authCode) {
        String apiUrl = AccountConsts.getApiUrl(authTokenType);

        if (TextUtils.equals(authTokenType, AccountConsts.TokenType.GOV_PUB_ENTITIES_SERVICE.getType())) {
            loginPublicEntity(apiUrl, authCode, authTokenType);
        } else if (TextUtils.equals(authTokenType, AccountConsts.TokenType.GOV_PRI_ENTITIES_SERVICE.getType())) {
            loginPrivateEntity(apiUrl, authCode, authTokenType);
        } else {
            loginPersonal(apiUrl, authCode, authTokenType);
        }
    }

    public final void clearCookies() {
        // The check is strictly greater, so API 21 itself still uses the older synchronous
        // removeAllCookie; the result of the async variant is ignored.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    // do nothing
                }
            });
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * An empty message falls back to the generic login-failed string. Cookies are cleared and the
     * login page is reloaded, so the user retries from a fresh session.
     */
    public final void showLoginError(String error) {
        if (TextUtils.isEmpty(error)) {
            error = getString(R.string.account_login_failed);
        }
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

        clearCookies();
        loadAuthPage();
    }

    /**
     * Validation and token storage use the tokenType field from the TOKEN_TYPE extra, while the
     * profile is stored under the authTokenType parameter. If tokenType is not valid, nothing is
     * saved in AccountManager, yet an OK result is still returned.
     */
    public void finishLogin(AccessToken accessToken, @NonNull BaseProfile profile, @NonNull String authTokenType) {
        Account account;
        if (AccountHelper.isValidTokenType(tokenType)) {
            // The account is keyed by the profile's EUID value; an existing account with that name
            // is reused and a new one is added only when none is found.
            account = AccountHelper.findAccountByName(context, profile.getEuidValue());

            if (account == null) {
                account = new Account(profile.getEuidValue(), "mo.gov.account.iam");
                AccountHelper.addAccountExplicitly(this, account, null);
            }

            AccountHelper.storeProfile(this, account, profile, authTokenType);
            AccountHelper.storeAuthToken(this, account, accessToken, tokenType);
        }

        // accessToken must be non-null here; each caller checks it before calling.
        final Intent result = buildResultIntent(profile.getEuidValue(), accessToken.getAccessToken(), accessToken.getRefreshToken());
        setResultBody(result.getExtras());
        setResult(AppCompatActivity.RESULT_OK, result);

        finish();
    }

    /**
     * The account name is whatever the caller passes; finishLogin passes the profile EUID value.
     * The same token goes under both KEY_AUTHTOKEN and "TOKEN".
     */
    public static Intent buildResultIntent(String email, String token, String refreshToken) {
        final Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "mo.gov.account.iam");
        result.putExtra(AccountManager.KEY_AUTHTOKEN, token);
        result.putExtra("TOKEN", token);
        result.putExtra("REFRESH_TOKEN", refreshToken);

        return result;
    }

    /**
     * Both branches build the same chain and differ only in whether clientSecret is sent; the
     * literal "NULL" selects getAccessTokenPublic.
     */
    public final void loginPersonal(@NonNull String apiUrl, @NonNull String code, @NonNull final String tokenType) {
        String grantType = AccountConsts.GrantType.CODE.getValue();
        final ProfileApi profileApi = ApiClient.getInstance().createService(apiUrl, ProfileApi.class);

        if (TextUtils.equals(clientSecret, "NULL")) {
            // The token and profile requests both run on io threads, and only the observer runs on
            // the main thread, where it touches views. bindUntilEvent on DESTROY ends the stream
            // so no callback reaches a destroyed activity.
            profileApi.getAccessTokenPublic(clientId, code, redirectUrl, grantType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(this.<AccessToken>bindUntilEvent(ActivityEvent.DESTROY))
                    .flatMap(new Function<AccessToken, ObservableSource<UserProfile>>() {
                        @Override
                        public ObservableSource<UserProfile> apply(AccessToken entity) throws Exception {
                            // Kept in the field because the next stage emits only the profile, and
                            // finishLogin needs both.
                            accessToken = entity;
                            return profileApi.getProfile(accessToken.getAuthorizationHeader());
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<UserProfile>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Observer<UserProfile>() {
                        // A progress dialog covers the hidden WebView until onNext or onError
                        // dismisses it.
                        @Override public void onSubscribe(Disposable d) {
                            showProgress("");
                        }

                        @Override public void onNext(UserProfile entity) {
                            dismissProgressDialog();

                            if (accessToken != null) {
                                finishLogin(accessToken, entity, tokenType);
                            } else {
                                // Passing an empty message makes showLoginError use the generic
                                // failure string.
                                showLoginError("");
                            }
                        }

                        @Override public void onError(Throwable e) {
                            dismissProgressDialog();
                            // The exception message becomes the toast text; a null message also
                            // falls back to the generic string.
                            showLoginError(e.getMessage());

                            AnalyticsTracker.logLoginError("doLoginPersonal", e);
                        }

                        @Override public void onComplete() {

                        }
                    });
        } else {
            // Confidential-client variant: the same chain, but clientSecret is sent with the code.
            profileApi.getAccessToken(clientId, clientSecret, code, redirectUrl, grantType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(this.<AccessToken>bindUntilEvent(ActivityEvent.DESTROY))
                    .flatMap(new Function<AccessToken, ObservableSource<UserProfile>>() {
                        @Override
                        public ObservableSource<UserProfile> apply(AccessToken entity) throws Exception {
                            accessToken = entity;
                            return profileApi.getProfile(accessToken.getAuthorizationHeader());
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<UserProfile>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Observer<UserProfile>() {
                        @Override public void onSubscribe(Disposable d) {
                            showProgress("");
                        }

                        @Override public void onNext(UserProfile entity) {
                            dismissProgressDialog();

                            if (accessToken != null) {
                                finishLogin(accessToken, entity, tokenType);
                            } else {
                                showLoginError("");
                            }
                        }

                        @Override public void onError(Throwable e) {
                            dismissProgressDialog();
                            showLoginError(e.getMessage());

                            AnalyticsTracker.logLoginError("doLoginPersonal", e);
                        }

                        @Override public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Always sends clientSecret with no "NULL" branch, and fetches the profile through
     * getPublicProfile; otherwise it works like loginPersonal.
     */
    public final void loginPublicEntity(@NonNull String apiUrl, @NonNull final String code, @NonNull final String tokenType) {
        String grantType = AccountConsts.GrantType.CODE.getValue();
        final ProfileApi profileApi = ApiClient.getInstance().createService(apiUrl, ProfileApi.class);

        profileApi.getAccessToken(clientId, clientSecret, code, redirectUrl, grantType)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(this.<AccessToken>bindUntilEvent(ActivityEvent.DESTROY))
                .flatMap(new Function<AccessToken, ObservableSource<PublicEntityProfile>>() {
                    @Override public ObservableSource<PublicEntityProfile> apply(AccessToken entity) throws Exception {
                        accessToken = entity;
                        return profileApi.getPublicProfile(accessToken.getAuthorizationHeader());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<PublicEntityProfile>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<PublicEntityProfile>() {
                    @Override public void onSubscribe(Disposable d) {
                        showProgress("");
                    }

                    @Override public void onNext(PublicEntityProfile entity) {
                        dismissProgressDialog();

                        if (accessToken != null) {
                            finishLogin(accessToken, entity, tokenType);
                        } else {
                            showLoginError("");
                        }
                    }

                    @Override public void onError(Throwable e) {
                        dismissProgressDialog();
                        showLoginError(e.getMessage());

                        AnalyticsTracker.logLoginError("doLoginPublicEntity", e);
                    }

                    @Override public void onComplete() {

                    }
                });
    }

    /**
     * Same as loginPublicEntity except that the profile comes from getPrivateProfile and errors
     * are logged under their own label.
     */
    public final void loginPrivateEntity(@NonNull String apiUrl, @NonNull final String code, @NonNull final String tokenType) {
        String grantType = AccountConsts.GrantType.CODE.getValue();
        final ProfileApi profileApi = ApiClient.getInstance().createService(apiUrl, ProfileApi.class);

        profileApi.getAccessToken(clientId, clientSecret, code, redirectUrl, grantType)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(this.<AccessToken>bindUntilEvent(ActivityEvent.DESTROY))
                .flatMap(new Function<AccessToken, ObservableSource<PrivateEntityProfile>>() {
                    @Override public ObservableSource<PrivateEntityProfile> apply(AccessToken entity) throws Exception {
                        accessToken = entity;
                        return profileApi.getPrivateProfile(accessToken.getAuthorizationHeader());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<PrivateEntityProfile>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<PrivateEntityProfile>() {
                    @Override public void onSubscribe(Disposable d) {
                        showProgress("");
                    }

                    @Override public void onNext(PrivateEntityProfile entity) {
                        dismissProgressDialog();

                        if (accessToken != null) {
                            finishLogin(accessToken, entity, tokenType);
                        } else {
                            showLoginError("");
                        }
                    }

                    @Override public void onError(Throwable e) {
                        dismissProgressDialog();
                        showLoginError(e.getMessage());

                        AnalyticsTracker.logLoginError("doLoginPrivateEntity", e);
                    }

                    @Override public void onComplete() {

                    }
                });
    }

    /**
     * Both overloads route through handleRedirectUrl, so the redirect is caught whichever one the
     * platform calls.
     */
    public class AuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleRedirectUrl(url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (handleRedirectUrl(request.getUrl().toString())) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Shows the error description in the toolbar in place of the page title and reports the
         * failing URL to analytics; this older overload receives the error code as an int.
         */
        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            title = description;
            updateTitle();
            AnalyticsTracker.onPageError(failingUrl, description);
        }
    }

    /**
     * Feeds load progress and page titles into the toolbar, and suppresses JavaScript dialogs
     * while the activity is finishing.
     */
    public class AuthChromeClient extends WebChromeClient {

        @Override public void onProgressChanged(WebView view, int newProgress) {
            updateProgressBar(newProgress);
        }

        /**
         * The parameter shadows the outer field, so the qualified this is needed to store it for
         * updateTitle.
         */
        @Override public void onReceivedTitle(WebView view, String title) {
            AuthCodeAuthenticatorActivity.this.title = title;
            updateTitle();
        }

        @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true while finishing marks the dialog as handled, so no alert opens over a
            // closing activity; otherwise the default handling applies.
            return isFinishing() || super.onJsAlert(view, url, message, result);
        }

        @Override public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return isFinishing() || super.onJsBeforeUnload(view, url, message, result);
        }

        @Override public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return isFinishing() || super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return isFinishing() || super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }
}
