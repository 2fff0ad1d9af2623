/*
 * Shows one message passed in the start intent: its title, its formatted sent time, and its body
 * rendered in a WebView. The body is wrapped in a minimal HTML page with a device-width viewport
 * and images capped at full width. Link taps never navigate inside this WebView. Each URL is first
 * offered to handleUri for PDF files and links other apps handle, and anything left over opens in
 * WebViewActivity. The WebView is emptied, detached and destroyed in onDestroy.
 */
package mo.gov.iam.message.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import com.lannoro.lib.util.DensityUtils;

import app.util.DateUtils;
import app.util.IntentUtils;
import app.util.ValidationUtils;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.message.domain.Message;

public class MessageDetailActivity extends CustomActivity {

    @BindView(R.id.tv_title) public TextView tvTitle;
    @BindView(R.id.tv_date) public TextView tvDate;
    @BindView(R.id.webview) public WebView mWebView;

    @Override
    public void initLayout() {
        // The toolbar title is a single space here and is replaced in loadData once the message
        // type is known.
        setBodyLayout(R.layout.activity_message_detail, " ");
    }

    @Override
    public void bindViews() {
        super.bindViews();

        WebSettings settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // The 14sp dimension is read in pixels and converted to dp, the unit the WebView default
        // font size is set in.
        mWebView.getSettings().setDefaultFontSize(DensityUtils.px2dip(context,
                getResources().getDimensionPixelOffset(R.dimen.sp_14)));
        mWebView.setWebViewClient(new WebViewClient() {
            // This overload is for API 21 and above; both overloads apply the same rule and always
            // return true, so the WebView itself never loads a tapped link.
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (MessageDetailActivity.shouldOpenExternally(MessageDetailActivity.this, request.getUrl())) {
                    return true;
                }

                WebViewActivity.openUrl(MessageDetailActivity.this.context, request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (MessageDetailActivity.shouldOpenExternally(MessageDetailActivity.this, Uri.parse(url))) {
                    return true;
                }

                WebViewActivity.openUrl(MessageDetailActivity.this.context, url);
                return true;
            }
        });
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // The key must match the one start writes.
            Message message = (Message) intent.getExtras().getSerializable("extra_message_data");
            // A missing message closes the screen. When the intent has no extras at all, the
            // screen stays open with empty views.
            if (message == null) {
                finish();
                return;
            }

            // Replaces the blank placeholder title set in initLayout.
            String title = getString(message.isPersonal() ? R.string.message_person : R.string.message_topic);
            setToolbarTitle(title);

            tvTitle.setText(message.getDisplayTitle());
            tvDate.setText(DateUtils.formatDateTime(message.getSentTime()));
            showContent(message.getDisplayContent());
        }
    }

    public final void showContent(String content) {
        loadHtml(buildHtml(content));
    }

    /**
     * The content is inserted as is with no escaping, so it must already be HTML; a null content
     * appends the text "null".
     */
    public String buildHtml(String content) {
        return new StringBuffer()
                .append("<html>")
                .append("<head>")
                .append("<meta name=\"content-type\" content=\"text/html; charset=utf-8\"/>")
                .append("<meta http-equlv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>")
                .append("<style>img{max-width:100%}</style>")
                .append("</head>")
                .append("<body style='margin:0;padding:10px'>")
                .append(content)
                .append("</body>")
                .append("</html>")
                .toString();
    }

    public final void loadHtml(String html){
        // With a null base URL, relative links and image paths in the content have nothing to
        // resolve against.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * The page is blanked and the history cleared before the view is removed from its parent and
     * destroyed. The field is then nulled, so a second call does nothing.
     */
    public final void clearWebView() {
        if (null != mWebView) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ViewGroup mRoot = (ViewGroup)mWebView.getParent();
            mRoot.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    public static boolean shouldOpenExternally(MessageDetailActivity activity, Uri uri) {
        return activity.handleUri(uri);
    }

    /**
     * Returns true when the link was handled outside the WebView. URLs whose file extension is pdf
     * go to IntentUtils.openWebUrl; otherwise IntentUtils.handleUri decides. A false result leaves
     * the caller to open the link in WebViewActivity.
     */
    public final boolean handleUri(Uri uri) {
        // pdf links are not loaded in the web view
        if ("pdf".equalsIgnoreCase(ValidationUtils.getFileExtension(uri.toString()))) {
            IntentUtils.openWebUrl(this, uri.toString());
            return true;
        }

        if (IntentUtils.handleUri(this, uri)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        clearWebView();
        super.onDestroy();
    }

    /**
     * The message travels as a Serializable extra under the same key loadData reads.
     */
    public static void start(Activity activity, Message message) {
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.putExtra("extra_message_data", message);
        activity.startActivity(intent);
    }
}
