/*
 * Hosts a web page in a MetaWebView for callers that start it through the static builders with a
 * url, an optional title and flags in the intent extras. bindViews runs readExtras, applyOptions
 * and setupWebView in that order, and loadPage depends on the url and ignoreHeader they set, so
 * loadData must come after bindViews. The page calls the BridgeListener methods through the
 * bridge. Each call posts a lambda to the UI thread, and most hand the page's callback id to one
 * of the shared handlers. Results of the activities and permission prompts those handlers start
 * come back through onActivityResult and onRequestPermissionsResult, routed by request code.
 */
package mo.gov.iam.component.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.lannoro.webview.MetaWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import app.account.session.AppAuthManager;
import app.account.session.UserManager;
import app.content.WhitelistManager;
import app.dialog.DialogUtils;
import app.event.data.EventMessage;
import app.json.JsParams;
import app.log.AppLogger;
import app.message.tracking.AnalyticsTracker;
import app.network2.NetworkStateHelper;
import app.payment.manager.PaymentManager;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import app.util.IntentUtils;
import app.util.JsonUtils;
import app.util.ToastUtil;
import app.web.voice.FileUploader;
import app.web.voice.LocationHandler;
import app.web.voice.SensorHandler;
import app.web.voice.VoiceRecorder;
import app.web.voice.WebViewAuthManager;
import app.web.voice.WebViewManager;
import app.webview.BaseWebChromeClient;
import app.webview.BridgeListener;
import app.webview.FileChooser;
import app.webview.JsBridge;
import app.webview.PermissionWebChromeClient;
import app.webview.menu.WebMenuPopup;
import app.webview.url.WebUrlUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.component.network.NetworkState;
import mo.gov.iam.component.webview.data.WebOption;
import mo.gov.iam.friend.R;
import mo.gov.iam.general.util.MimeUtils;

/**
 * Shows a web page (mini-app, personal service or link) in a MetaWebView whose MetaBridge object
 * is backed by a JsBridge. The bridge hands each page call to this activity, which passes it to
 * the handler for it and forwards the activity and permission results by request code.
 */
public class WebViewActivity extends BaseActivity implements BridgeListener {

    /**
     * Keys that readExtras reads back; the builders here set only URL, TITLE and REQUIRE_AUTH, so
     * the other extras are null or false unless the opener puts them in the intent itself.
     */
    public static final String EXTRA_URL = "extra_webview_url";
    public static final String EXTRA_TITLE = "extra_webview_title";
    public static final String EXTRA_REQUIRE_AUTH = "extra_webview_requireAuth";
    public static final String EXTRA_APP = "extra_webview_app";
    public static final String EXTRA_PROPERTIES = "extra_webview_properties";
    public static final String EXTRA_IGNORE_WHITELIST = "extra_webview_ignoreWhitelist";
    public static final String EXTRA_PERSONAL_ID = "extra_webview_personalID";

    /**
     * Request codes of the handlers, see onActivityResult and onRequestPermissionsResult.
     */
    public static final int REQUEST_LOCATION = 2401;
    /**
     * RECORD and PLAY are routed only in onRequestPermissionsResult, SELECT_ACCOUNT, VERIFY_MOBILE
     * and PAY_PAGE only in onActivityResult, and LOCATION in both. A new code must differ from the
     * WebViewManager OPERATION_ constants, which both switches use as case labels (Java rejects
     * duplicate labels). It must also differ from the codes FileChooser.isPickerRequest accepts,
     * because those are only checked in the default branch.
     */
    public static final int REQUEST_RECORD = 2301;
    public static final int REQUEST_PLAY = 2302;
    public static final int REQUEST_SELECT_ACCOUNT = 9001;
    public static final int REQUEST_VERIFY_MOBILE = 901;
    public static final int REQUEST_PAY_PAGE = 10011;

    /**
     * These are never assigned in this class; bindViews dereferences them right after
     * super.bindViews, so they must be set by then.
     */
    public Toolbar mToolbar;
    public TextView mTitleView;
    public AppCompatImageView profileIcon;
    public ProgressBar mProgressBar;
    public MetaWebView mWebView;
    public View appTipsView;

    /**
     * Copied from the intent by readExtras. title may be null, and then onReceivedTitle shows the
     * page's own title instead.
     */
    public String url;
    public String title;
    public boolean requireAuth;
    public String appName;
    public String personalId;
    public String properties;
    public boolean ignoreWhitelist;
    /**
     * The page options (WebOption keys) from the properties JSON.
     */
    public HashMap<String, Object> options;
    /**
     * Set once by applyOptions, each false when its key is absent. hideMenu is read by
     * onCreateOptionsMenu, ignoreSSL when a certificate error arrives, ignoreHeader by loadPage
     * and confirmQuit by onBackPressed.
     */
    public boolean hideMenu;
    public boolean ignoreSSL;
    public boolean ignoreHeader;
    public boolean confirmQuit;

    /**
     * Created in setupWebView; the result routing and onDestroy dereference them, so they rely on
     * bindViews having run.
     */
    public JsBridge jsBridge;
    public WebViewManager webViewManager;
    public PermissionWebChromeClient chromeClient;

    /**
     * Opens without auth headers; title may be null, as openUrl passes it.
     */
    public static Intent buildIntent(Context context, String url, String title) {
        return buildIntentWithAuth(context, url, title, false);
    }

    /**
     * @param requireAuth whether the page gets the auth headers (see loadPage)
     */
    public static Intent buildIntentWithAuth(Context context, String url, String title, boolean requireAuth) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_REQUIRE_AUTH, requireAuth);
        return intent;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = buildIntent(context, url, null);
        // A context that is not an activity (the application, a dialog's wrapper) needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUrlWithTitle(Activity activity, String url, String title) {
        activity.startActivity(buildIntent(activity, url, title));
    }

    /**
     * Trims the url and gives it http:// when it has no http or https scheme, as
     * IntentUtils.openWebUrl does for the browser.
     */
    public static void openUrlNormalized(Activity activity, String url, String title, boolean requireAuth) {
        url = url.trim();
        if (!url.toLowerCase().startsWith("http://")
                && !url.toLowerCase().startsWith("https://")) {
            url = "http://" + url;
        }
        activity.startActivity(buildIntentWithAuth(activity, url, title, requireAuth));
    }

    /**
     * No title is passed, so onReceivedTitle shows the page's own title; requestCode goes to
     * startActivityForResult unchanged.
     */
    public static void launchForResult(Activity activity, Uri uri, boolean requireAuth, int requestCode) {
        activity.startActivityForResult(buildIntentWithAuth(activity, uri.toString(), null, requireAuth), requestCode);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // Fills url, title, options and the other fields first, because every step below reads
        // them.
        readExtras();

        // Clearing the toolbar's own title keeps it from showing next to mTitleView, which carries
        // the title text.
        mToolbar.setTitle("");
        mTitleView.setText(title);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, so it steps back through web history
                // and honours confirmQuit the same way the back key does.
                onBackPressed();
            }
        });
        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAuthManager.showProfileDialog(WebViewActivity.this);
            }
        });

        applyOptions();
        setupWebView();
    }

    public final void readExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        title = intent.getStringExtra(EXTRA_TITLE);
        requireAuth = intent.getBooleanExtra(EXTRA_REQUIRE_AUTH, false);
        appName = intent.getStringExtra(EXTRA_APP);
        personalId = intent.getStringExtra(EXTRA_PERSONAL_ID);
        properties = intent.getStringExtra(EXTRA_PROPERTIES);
        ignoreWhitelist = intent.getBooleanExtra(EXTRA_IGNORE_WHITELIST, false);
        // The parsed map is copied into a new HashMap, which isOptionOn and applyOptions then
        // read.
        options = new HashMap<>(JsonUtils.parseMap(properties));
    }

    public final boolean isOptionOn(WebOption option) {
        // false is passed as the default, so an option missing from the properties counts as off.
        return (Boolean) WebUrlUtils.getOptionValue(options, option, false);
    }

    /**
     * nativeMode is read by AppLauncher before the page opens (browser mode opens no page here).
     */
    public final void applyOptions() {
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". Anything else throws
        // IllegalArgumentException, which is logged and leaves the toolbar colour as it was; an
        // empty string skips parsing altogether.
        String navBarColor = (String) WebUrlUtils.getOptionValue(options, WebOption.Native_NavBarColor, "");
        if (!TextUtils.isEmpty(navBarColor)) {
            try {
                mToolbar.setBackgroundColor(Color.parseColor(navBarColor));
            } catch (IllegalArgumentException e) {
                AppLogger.error(tag, "nativeNavBarColor: " + navBarColor, e);
            }
        }
        if (isOptionOn(WebOption.HIDE_NAVIGATION_BAR)) {
            mToolbar.setVisibility(View.GONE);
        }
        if (isOptionOn(WebOption.HIDE_BOTTOM_BAR)) {
            // the system navigation bar at the bottom of the screen
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        hideMenu = isOptionOn(WebOption.HIDE_MENU);
        ignoreSSL = isOptionOn(WebOption.IGNORE_SSL);
        ignoreHeader = isOptionOn(WebOption.IGNORE_HEADER);
        confirmQuit = isOptionOn(WebOption.CONFIRM_QUIT);
    }

    public final void setupWebView() {
        // webViewManager and jsBridge exist before loadPage runs, so the first bridge call from
        // the page already has a target.
        webViewManager = new WebViewManager(this);
        jsBridge = new JsBridge(this);
        mWebView.setJavaScriptInterface(jsBridge);
        // Lets the page use geolocation; the page's prompt is answered through chromeClient's
        // permission listener in onRequestPermissionsResult.
        mWebView.getSettings().setGeolocationEnabled(true);

        // Activities the chrome client starts go through this activity, so their results arrive in
        // onActivityResult. There they land in the default branch, either as file chooser results
        // or as permission listener codes.
        chromeClient = new PermissionWebChromeClient(this, new BaseWebChromeClient.ActivityStarter() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                WebViewActivity.this.startActivityForResult(intent, requestCode);
            }
        }) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Example: 40 shows the bar at 40 and 100 hides it. onPageStarted and
                // onPageFinished also toggle it, so the last event received decides its
                // visibility.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title given by the opener stays; otherwise the page's own title is shown.
                if (TextUtils.isEmpty(title)) {
                    mTitleView.setText(pageTitle);
                }
            }
        };
        mWebView.setWebChromeClient(chromeClient);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means IntentUtils took the url and the WebView does not load it;
                // false lets the WebView load it. This String variant serves older Android
                // versions and the request variant newer ones, so both must give the same answer.
                return IntentUtils.handleUri(WebViewActivity.this, Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return IntentUtils.handleUri(WebViewActivity.this, request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                // sends the messages queued before the page could take them
                mWebView.onPageFinished();
                // Records the title and url once for each finished load, reloads included.
                AnalyticsTracker.recordWebUrl(view.getTitle(), url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // With ignoreSSL the load goes on despite the certificate error. Otherwise the
                // default handling runs, which cancels the load.
                if (ignoreSSL) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            /**
             * iamfile:// urls (WebUrlUtils.toIamFileUrl) are the local files the app hands to the
             * page: pictures, videos, recordings, PDFs; the app's other private files are not
             * served (WebUrlUtils.isPageFile).
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                if (requestUrl.startsWith("iamfile://")) {
                    String path = WebUrlUtils.stripIamFilePrefix(requestUrl);
                    if (!WebUrlUtils.isPageFile(WebViewActivity.this, new File(path))) {
                        return new WebResourceResponse("text/plain", null, 404, "Not Found", null, null);
                    }
                    try {
                        // application/octet-stream is passed as the fallback type; the stream is
                        // handed to the WebView, which reads from it.
                        return new WebResourceResponse(MimeUtils.getMimeType(path, "application/octet-stream"),
                                null, new FileInputStream(new File(path)));
                    } catch (FileNotFoundException e) {
                        return new WebResourceResponse("text/plain", null, 404, "Not Found", null, null);
                    }
                }
                // Other urls go to the default implementation, which returns null so the WebView
                // fetches them itself.
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    @Override
    public void initListeners() {
        // The subscription is handed to addDisposable, and events are observed on the main thread
        // because the handlers update views.
        addDisposable(EventBus.getInstance().observe(EventMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EventMessage>() {
                    @Override
                    public void accept(EventMessage eventMessage) throws Exception {
                        // Sign-in and phone registration change which icon updateProfileIcon
                        // picks. Event types not listed fall through the switch and are ignored.
                        switch (eventMessage.getType()) {
                            case LOGIN:
                            case LOGOUT:
                            case PHONE_REGISTER:
                            case PHONE_UNREGISTER:
                                updateProfileIcon();
                                break;
                            case NETWORK_CHANGED:
                                // without a NetworkState the network counts as connected
                                NetworkState state = eventMessage.getData() instanceof NetworkState
                                        ? (NetworkState) eventMessage.getData() : NetworkState.WIFI;
                                updateNetworkTips(state);
                                // The page receives a map whose one key, networkState, holds the
                                // state's toString.
                                Map<String, Object> data = new HashMap<>();
                                data.put("networkState", state.toString());
                                sendToPage(JsBridge.eventNetworkChanged, data);
                                break;
                        }
                    }
                }));
    }

    @Override
    public void loadData() {
        updateProfileIcon();
        // Reads the network state now, because NETWORK_CHANGED only reports later changes.
        updateNetworkTips(NetworkStateHelper.getNetworkState(this));
        loadPage();
    }

    /**
     * The version, language and auth headers go with the first request of a page opened with auth,
     * unless the page sets ignoreHeader or its url is outside the whitelist (the app's own mini-apps
     * and personal services ignore the whitelist).
     */
    public final void loadPage() {
        // A missing or empty url closes the activity at once, before anything is loaded.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // Example: requireAuth true, ignoreHeader false, ignoreWhitelist false and a url the
        // whitelist refuses gives a plain loadUrl without headers. The same url with
        // ignoreWhitelist true gets the headers.
        if (shouldAttachAuth() && !ignoreHeader
                && (ignoreWhitelist || WhitelistManager.getInstance().isAllowed(url))) {
            // The headers are built anew on each loadPage call, before getHeaders reads them.
            WebViewAuthManager.getInstance().buildHeaders();
            mWebView.loadUrl(url, WebViewAuthManager.getInstance().getHeaders());
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Public and not final, so a subclass can change whether the headers and profile icon apply;
     * here it just returns the EXTRA_REQUIRE_AUTH flag.
     */
    public boolean shouldAttachAuth() {
        return requireAuth;
    }

    public View getToolbar() {
        return mToolbar;
    }

    public void runOnUi(Runnable runnable) {
        // runOnUiThread runs the task immediately when called on the UI thread and posts it
        // otherwise.
        runOnUiThread(runnable);
    }

    public void runScript(String script) {
        mWebView.evaluateJavascript(script);
    }

    /**
     * Sends an event to the page: meta._handleMetaMessage with handlerId event and the data.
     */
    public void sendToPage(String event, Map<String, Object> data) {
        mWebView.send(event, data);
    }

    public void closedTipsView() {
        // Hides the offline tip only until the next updateNetworkTips call, which shows it again
        // if the state is still NONE.
        appTipsView.setVisibility(View.GONE);
    }

    public final void updateNetworkTips(@NonNull NetworkState networkState) {
        if (NetworkState.NONE.equals(networkState)) {
            appTipsView.setVisibility(View.VISIBLE);
        } else {
            appTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * A page opened with auth shows who is signed in, as the home page does.
     */
    public final void updateProfileIcon() {
        // Example: a page opened without auth never shows the icon, whoever is signed in. With
        // auth, no account and a registered phone, it shows the phone icon. The public-entity
        // check comes first, so an account answering true to both entity checks gets the public
        // icon.
        if (!shouldAttachAuth()) {
            profileIcon.setVisibility(View.GONE);
        } else if (UserManager.getInstance().hasAccount()) {
            profileIcon.setVisibility(View.VISIBLE);
            if (UserManager.getInstance().isPublicEntity()) {
                profileIcon.setImageResource(R.drawable.ic_bar_public_legal);
            } else if (UserManager.getInstance().isPrivateEntity()) {
                profileIcon.setImageResource(R.drawable.ic_bar_legal);
            } else {
                profileIcon.setImageResource(R.drawable.ic_bar_personal);
            }
        } else if (UserManager.getInstance().isPhoneRegistered()) {
            profileIcon.setVisibility(View.VISIBLE);
            profileIcon.setImageResource(R.drawable.ic_bar_phone);
        } else {
            profileIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With hideMenu nothing is inflated, so action_more, the only path to showMenu, never
        // appears.
        if (!hideMenu) {
            getMenuInflater().inflate(R.menu.action_webview, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            showMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void showMenu() {
        WebMenuPopup menuPopup = new WebMenuPopup(this);
        menuPopup.setListener(new WebMenuPopup.MenuItemClickListener() {
            @Override
            public void onItemSelected(int index) {
                onMenuSelected(index);
            }
        });
        menuPopup.showAtBottom(mWebView);
    }

    /**
     * The order of WebMenuPopup: 0 share, 1 browser, 2 reload, 3 copy link.
     */
    public final void onMenuSelected(int index) {
        // The WebView's current url is preferred after navigation; getUrl can be null or empty
        // before the first load, and then the url from the intent is used.
        String pageUrl = TextUtils.isEmpty(mWebView.getUrl()) ? url : mWebView.getUrl();
        // An index outside 0 to 3 does nothing.
        switch (index) {
            case 0:
                IntentUtils.shareText(this, pageUrl);
                break;
            case 1:
                IntentUtils.openWebUrl(this, pageUrl);
                break;
            case 2:
                mWebView.reload();
                break;
            case 3:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(title, pageUrl));
                ToastUtil.show(getString(R.string.webview_copied_to_clipboard_format, pageUrl));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Web history comes first: back steps back one page at a time until none is left, and only
        // then quits, asking first when confirmQuit is set.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        if (confirmQuit) {
            // finish runs only from the listener passed here, so leaving the dialog any other way
            // keeps the page open.
            DialogUtils.showConfirmDialog(this, getString(R.string.webview_confirm_quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing uses only the request code. resultCode and data go to the handler unchecked, so
        // a cancelled result reaches it as well.
        switch (requestCode) {
            case WebViewManager.OPERATION_OPEN_SCANNER:
            case WebViewManager.OPERATION_OPEN_CARD_LIST:
            case WebViewManager.OPERATION_OPEN_IMAGE_PICKER:
            case WebViewManager.OPERATION_OPEN_VIDEO_PICKER:
                webViewManager.onActivityResult(this, requestCode, resultCode, data);
                break;
            case REQUEST_SELECT_ACCOUNT:
            case REQUEST_VERIFY_MOBILE:
                // WebViewAuthManager gets only the request code and data, not resultCode.
                WebViewAuthManager.getInstance().onActivityResult(requestCode, data);
                break;
            case REQUEST_LOCATION:
                LocationHandler.getInstance().handleActivityResult(requestCode, resultCode, data);
                break;
            case REQUEST_PAY_PAGE:
                // Back from the pay page: the order is queried again and its status decides what
                // follows (success message and js answer, or the channels again).
                String paymentId = PrefKeys.paymentId.getValue();
                // Without a stored payment id there is no order to query, and nothing follows.
                if (!TextUtils.isEmpty(paymentId)) {
                    PaymentManager.getInstance().startOrderPay(this, paymentId);
                }
                break;
            default:
                // File chooser codes are checked first; any other unlisted code, unknown ones
                // included, goes to the permission listener.
                if (FileChooser.isPickerRequest(requestCode)) {
                    chromeClient.getHelper().onActivityResult(requestCode, resultCode, data);
                } else {
                    // the location settings (10209) and app settings (10220) of the web page prompts
                    chromeClient.getPermissionListener().handleRequestCode(requestCode);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlisted codes, unknown ones included, fall to the chrome client's permission listener
        // in the default branch.
        switch (requestCode) {
            case WebViewManager.OPERATION_QUEST_PERMISSION:
                webViewManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case REQUEST_RECORD:
            case REQUEST_PLAY:
                VoiceRecorder.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case REQUEST_LOCATION:
                LocationHandler.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                // camera, microphone and geolocation prompts of the page
                chromeClient.getPermissionListener().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // super runs first on resume and last on pause, so the base class is active for the whole
        // time the WebView and the handlers run.
        mWebView.onResume();
        LocationHandler.getInstance().resume();
        SensorHandler.getInstance().resume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        // The shared location and sensor handlers are paused here and resumed in onResume, in step
        // with the WebView.
        LocationHandler.getInstance().pause();
        SensorHandler.getInstance().pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        jsBridge.detach();
        // The handlers are shared by all pages; only the page they work for stops them.
        if (LocationHandler.getInstance().activityRef != null
                && LocationHandler.getInstance().activityRef.get() == this) {
            LocationHandler.getInstance().reset();
        }
        if (SensorHandler.getInstance().activityRef != null
                && SensorHandler.getInstance().activityRef.get() == this) {
            SensorHandler.getInstance().stop();
        }
        VoiceRecorder.getInstance().release();
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        // WebView.destroy expects the view to be out of the window, which removeView above
        // ensures; both happen before super.onDestroy.
        mWebView.destroy();
        super.onDestroy();
    }

    // region BridgeListener: page calls arrive on the bridge thread and run on the UI thread.

    @Override
    public void onClose() {
        runOnUi(() -> finish());
    }

    @Override
    public void chooseImage(String cbid, Object args) {
        // Pickers, the scanner, the card list and the camera started from here return through
        // onActivityResult, which hands the WebViewManager operation codes back to this same
        // webViewManager.
        runOnUi(() -> webViewManager.openImagePicker(cbid, args));
    }

    @Override
    public void chooseMembershipCard(String cbid) {
        runOnUi(() -> webViewManager.openCardList(cbid));
    }

    @Override
    public void chooseVideo(String cbid, Object args) {
        runOnUi(() -> webViewManager.openVideoPicker(cbid, args));
    }

    @Override
    public void scanCode(String cbid) {
        runOnUi(() -> webViewManager.openScanner(cbid));
    }

    @Override
    public void camera(String cbid, Object args) {
        runOnUi(() -> webViewManager.openCamera(cbid, args));
    }

    /**
     * Answers {authLevel, authToken} for the auth levels the opener asked for (authLevel in the
     * page properties), signing in or stepping up first when needed.
     */
    @Override
    public void getAuthLevelToken(String cbid) {
        runOnUi(() -> WebViewAuthManager.getInstance().startVerify(this, cbid, properties));
    }

    @Override
    public void getCurrentPosition(JsParams args) {
        // LocationHandler is given this activity; onDestroy resets it only while its activityRef
        // still points here.
        runOnUi(() -> LocationHandler.getInstance().start(this, args));
    }

    @Override
    public void getMembershipCards(String cbid, boolean fetchHead) {
        runOnUi(() -> webViewManager.loadCardsThenSend(cbid, fetchHead));
    }

    /**
     * onAccelerometerChange comes from the raw accelerometer, which SensorHandler calls device
     * motion.
     */
    @Override
    public void startAccelerometer(String cbid) {
        runOnUi(() -> SensorHandler.getInstance().startDeviceMotion(this, cbid));
    }

    @Override
    public void stopAccelerometer(String cbid) {
        runOnUi(() -> SensorHandler.getInstance().stopDeviceMotion(cbid));
    }

    @Override
    public void startCompass(long interval, String cbid) {
        // interval is passed on unchanged to SensorHandler.
        runOnUi(() -> SensorHandler.getInstance().startCompass(this, interval, cbid));
    }

    @Override
    public void stopCompass(String cbid) {
        runOnUi(() -> SensorHandler.getInstance().stopCompass(cbid));
    }

    @Override
    public void startGyroscope(String cbid) {
        runOnUi(() -> SensorHandler.getInstance().startGyroscope(this, cbid));
    }

    @Override
    public void stopGyroscope(String cbid) {
        runOnUi(() -> SensorHandler.getInstance().stopGyroscope(cbid));
    }

    /**
     * onDeviceMotionChange comes from the rotation vector, which SensorHandler calls device
     * orientation.
     */
    @Override
    public void startDeviceMotion(String cbid) {
        runOnUi(() -> SensorHandler.getInstance().startDeviceOrientation(this, cbid));
    }

    @Override
    public void stopDeviceMotion(String cbid) {
        runOnUi(() -> SensorHandler.getInstance().stopDeviceOrientation(cbid));
    }

    @Override
    public void clearPosition() {
        // reset is the same call onDestroy makes, here without checking activityRef.
        runOnUi(() -> LocationHandler.getInstance().reset());
    }

    @Override
    public void keepScreenOn() {
        // The flag holds for this window until releaseScreenOn or until the activity's window is
        // gone.
        runOnUi(() -> getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Override
    public void releaseScreenOn() {
        runOnUi(() -> getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Override
    public void playVoice(String cbid, String fileName) {
        // Permission answers under REQUEST_RECORD and REQUEST_PLAY go from
        // onRequestPermissionsResult to this same VoiceRecorder.
        runOnUi(() -> VoiceRecorder.getInstance().startPlayback(this, cbid, fileName));
    }

    @Override
    public void startRecord(String cbid, JsParams params) {
        runOnUi(() -> VoiceRecorder.getInstance().startRecord(this, cbid, params));
    }

    @Override
    public void stopRecord(String cbid) {
        runOnUi(() -> VoiceRecorder.getInstance().stopRecord(cbid));
    }

    /**
     * Keeps reporting the position until clearPostion.
     */
    @Override
    public void watchPosition(JsParams params) {
        runOnUi(() -> LocationHandler.getInstance().startIfIdle(this, params));
    }

    /**
     * login and getToken: the levels required by this mini-app or personal service decide the
     * sign-in, then {authLevel, authToken} is answered.
     */
    @Override
    public void requestToken(String cbid, Object args) {
        runOnUi(() -> WebViewAuthManager.getInstance().startLogin(this, cbid, appName, personalId));
    }

    @Override
    public void requestPermission(String cbid, String permission) {
        // onRequestPermissionsResult hands WebViewManager.OPERATION_QUEST_PERMISSION results back
        // to webViewManager.
        runOnUi(() -> webViewManager.requestPermission(cbid, permission));
    }

    @Override
    public void requestPay(String cbid, JsParams params) {
        runOnUi(() -> PaymentManager.getInstance().startPayFromBridge(this, cbid, params));
    }

    /**
     * The cookies the WebView holds for the upload url go with the upload.
     */
    @Override
    public void uploadFile(String cbid, JsParams params) {
        // The upload url is read from params for the cookie lookup, and params then goes whole to
        // the uploader. getCookie gives null when the WebView holds no cookie for that url.
        runOnUi(() -> FileUploader.getInstance().uploadFiles(this, cbid,
                CookieManager.getInstance().getCookie(params.getString("url")), params));
    }

    /**
     * Phone verification (901); the answer is the phone profile.
     */
    @Override
    public void verifyMobile(String cbid) {
        runOnUi(() -> WebViewAuthManager.getInstance().selectAccount(this, cbid));
    }

    @Override
    public void openApp(String cbId, JsParams params) {
        // cbId and params go on unchanged, together with this activity.
        runOnUi(() -> webViewManager.openMiniApp(this, cbId, params));
    }

    // endregion
}
