/*
 * Displays an HTML string in a centered dialog whose scroll area takes 70% of the screen height.
 * The static show method stores the HTML under "DATA", and initArguments renders it into an
 * HtmlTextView. initArguments then passes the text to linkifyText, which swaps every URLSpan for a
 * LinkSpan. A tap on a LinkSpan sends its URL to a UrlClickListener, and here that listener opens
 * the URL in WebViewActivity.
 */
package mo.gov.iam.iamfriends.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import app.util.DisplayUtils;
import app.ui.base.BaseDialogFragment;

public class PlaceDetailDialog extends BaseDialogFragment {

    @BindView(R.id.container)
    public NestedScrollView scrollView;
    @BindView(R.id.iv_close)
    public AppCompatImageView ivClose;
    @BindView(R.id.html_text)
    public HtmlTextView htmlText;

    public static void show(String tag, AppCompatActivity activity, String data) {
        PlaceDetailDialog dialog = new PlaceDetailDialog();
        Bundle args = new Bundle();
        // The key "DATA" must match the one initArguments reads.
        args.putString("DATA", data);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.iamfriends_dialog_place_detail;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getThemeResId() {
        return 0;
    }

    @Override
    public void initViews() {

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Set dialog height is n% of full screen
        int height = (int) (DisplayUtils.getScreenHeight(getContext()) * 0.7);
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.height = height;
    }

    @Override
    public void initArguments(Bundle args) {

        if (args == null) return;
        String data = args.getString("DATA");
        // The HTML must be set before linkifyText runs, because linkifyText reads the spans from
        // the text view's current text.
        htmlText.setHtml(data);

        // A link colour of 0 makes LinkSpan fall back to colorPrimary.
        linkifyText(htmlText, 0, new UrlClickListener() {
            @Override
            public void onUrlClick(String url) {
                WebViewActivity.openUrl(getContext(), url);
            }
        });
    }

    /**
     * Process HTML text to convert URL to url link
     * @param tv
     * @param linkcolor url link color
     * @param listener link click event listener
     */
    public static void linkifyText(TextView tv, int linkcolor, UrlClickListener listener) {

        // LinkMovementMethod is what passes touches on to ClickableSpans. Without it the LinkSpans
        // would draw but not react to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence cs = tv.getText();
        // Plain text carries no URLSpans, so the view is left untouched in that case.
        if (cs instanceof Spannable) {
            int end = cs.length();
            Spannable sp = (Spannable) cs;
            // The builder is a copy, so it can be edited while sp keeps the original spans and
            // their positions.
            SpannableStringBuilder sb = new SpannableStringBuilder(cs);
            URLSpan[] urlspans = sb.getSpans(0, end, URLSpan.class);

            for (URLSpan us : urlspans) {
                String url = us.getURL();
                sb.removeSpan(us);
                // Start and end are read from sp, because us has just been removed from sb and no
                // longer has a position there. EXCLUSIVE_INCLUSIVE lets text typed at the end of a
                // link extend the link.
                sb.setSpan(new LinkSpan(url, linkcolor, listener), sp.getSpanStart(us), sp.getSpanEnd(us),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv.setText(sb);
        }
    }

    /**
     * A clickable link span that hands its URL to the listener and draws in a colour resource with
     * an underline.
     */
    public static class LinkSpan extends ClickableSpan {

        public String url;
        public UrlClickListener listener;
        public int colorRes;

        public LinkSpan(String url, int colorRes, UrlClickListener listener) {
            this.url = url;
            this.listener = listener;
            this.colorRes = colorRes;
        }

        @Override
        public void onClick(View widget) {
            listener.onUrlClick(url);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // colorRes is treated as a colour resource id; any value ≤ 0 falls back to
            // R.color.colorPrimary.
            int clr = colorRes > 0 ? colorRes : R.color.colorPrimary;
            // The colour is resolved against the application instance rather than the widget, so
            // the span needs no view context.
            ds.setColor(ContextCompat.getColor(CustomApplication.getInstance(),  clr));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Callback through which LinkSpan reports the URL of a tapped link.
     */
    public interface UrlClickListener {

        void onUrlClick(String url);
    }
}
