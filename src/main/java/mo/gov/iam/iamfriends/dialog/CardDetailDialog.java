/*
 * Shows a membership card in a centered dialog. The static show method packs a CardInfo into the
 * fragment arguments, and initArguments later reads it back to fill in the member number, start
 * the QR code and add one row per membership summary. The QR bitmap is built on a background
 * thread and placed into the image view on the main thread. Each summary row is inflated and
 * appended to cardLayout with an expiry label. onCreate posts Flag(true) and onDestroy posts
 * Flag(false) on the shared EventBus, so the pair brackets the dialog's lifetime.
 */
package mo.gov.iam.iamfriends.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;

import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.iamfriends.domain.CardSummary;

import app.rx.EventBus;
import app.ui.base.BaseDialogFragment;
import app.model.Flag;
import app.util.DateUtils;
import app.qrcode.QRCodeUtils;

public class CardDetailDialog extends BaseDialogFragment {

    @BindView(R.id.iv_close)
    public AppCompatImageView ivClose;
    @BindView(R.id.container)
    public NestedScrollView containerScrollView;
    @BindView(R.id.layout_card)
    public LinearLayout cardLayout;

    @BindView(R.id.iv_qrcode)
    public AppCompatImageView qrcodeImageView;
    @BindView(R.id.tv_member_number)
    public TextView memberNumberTextView;

    public static void show(String tag, AppCompatActivity activity, CardInfo cardInfo) {
        CardDetailDialog dialog = new CardDetailDialog();
        Bundle args = new Bundle();
        // The key "cardinfo_info" must match the one initArguments reads back. CardInfo travels
        // through the Bundle as a Serializable.
        args.putSerializable("cardinfo_info", cardInfo);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.iamfriends_dialog_card_detail;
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
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the Flag(false) post in onDestroy, so subscribers see a true while the
        // dialog exists and a false after it is gone.
        EventBus.getInstance().post(new Flag(true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getInstance().post(new Flag(false));
    }

    @Override
    public void initArguments(Bundle args) {
        if (args != null) {
            CardInfo cardInfo = (CardInfo) args.getSerializable("cardinfo_info");

            // This needs the Butter Knife fields already bound, since it writes straight into
            // memberNumberTextView.
            memberNumberTextView.setText(cardInfo.getMemberNumber());
            showQrCode(cardInfo);

            // A null or empty summary list adds no rows, and the card layout keeps only its member
            // number and QR code.
            if (cardInfo.getMembershipSummary() != null && !cardInfo.getMembershipSummary().isEmpty()) {

                // Summaries are copied into an ArrayList so they can be walked by index. Rows are
                // appended in list order.
                ArrayList<CardSummary> summaries = new ArrayList<>(cardInfo.getMembershipSummary());

                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (int i = 0; i < summaries.size(); i ++) {
                    CardSummary summary = summaries.get(i);

                    addSummaryView(inflater, summary);
                }
            }
        }
    }

    public final void addSummaryView(LayoutInflater inflater, CardSummary summary) {

        // Inflated without a parent, so the layout's own root params are not applied. The explicit
        // MATCH_PARENT/WRAP_CONTENT params passed to addView below supply them instead.
        View itemView = inflater.inflate(R.layout.iamfriends_summary, null, false);

        AppCompatTextView summaryTextView = itemView.findViewById(R.id.tv_summary);
        summaryTextView.setText(summary.getMembershipDisplayName());

        AppCompatTextView expiryDateTextView =  itemView.findViewById(R.id.tv_expiryDate);
        Date expiryDate = summary.getCardExpiryDate();
        if (expiryDate != null) {
            // Date.getYear returns the year minus 1900 on both sides, so the offset cancels and
            // only the gap in calendar years counts. An expiry 60 years ahead gives 60 ≥ 50 and
            // shows the never-expires text, while 49 years ahead shows the formatted date.
            if (expiryDate.getYear() - new Date().getYear() >= 50) { // 过期时间超过50年，当作是不过期
                expiryDateTextView.setText(getString(R.string.iamfriends_expiryDate) + getString(R.string.iamfriends_card_never_expires));
            } else {
                expiryDateTextView.setText(getString(R.string.iamfriends_expiryDate) + DateUtils.formatDate(expiryDate));
            }
        } else {
            // With no parsed Date, the summary's raw expiry string is shown as is, without the
            // expiry label prefix used in the two branches above.
            expiryDateTextView.setText(summary.getExpiryDate());
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLayout.addView(itemView, layoutParams);
    }

    public final void showQrCode(CardInfo info) {
        // The QR bitmap is generated at the pixel size of the dp_250 dimension, so its resolution
        // follows the screen density.
        int size = getResources().getDimensionPixelSize(R.dimen.dp_250);

        // Generation runs on the io scheduler and the result is delivered on the Android main
        // thread, because the bitmap must be set on the view from the UI thread.
        Observable
                .create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Bitmap> e) throws Exception {
                        // The QR code encodes the member number, the same value shown in
                        // memberNumberTextView.
                        Bitmap bitmap = QRCodeUtils.createQRCode(info.getMemberNumber(), size);
                        e.onNext(bitmap);
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        qrcodeImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
