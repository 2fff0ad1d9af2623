package mo.gov.iam.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.util.ClipboardUtils;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;

/**
 * Shows the text of a scanned code that is not opened as a page: plain text, or a URL that is not
 * on the whitelist. The text can be selected or copied.
 */
public class QrCodeActivity extends CustomActivity {

    public TextView contentTextView;

    public static void start(Activity activity, String content) {
        Intent intent = new Intent(activity, QrCodeActivity.class);
        // The extra key must match the one loadData reads.
        intent.putExtra("extra_qrcode_content", content);
        activity.startActivity(intent);
    }

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.activity_qrcode_result, getString(R.string.qrcode_result));
    }

    @Override
    public void bindViews() {
        super.bindViews();
        contentTextView = findViewById(R.id.tv_content);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the view currently shows, which is the scanned text.
                ClipboardUtils.copyText(contentTextView.getText(), context);
            }
        });
    }

    @Override
    public void loadData() {
        // A missing extra gives null, which the TextView shows as empty.
        contentTextView.setText(getIntent().getStringExtra("extra_qrcode_content"));
    }
}
