/*
 * Shows one bound card: its member number, a QR code built from that number, and one row for each
 * membership summary, all read from the launching intent. The toolbar's right icon starts the
 * unbind flow. start packs a CardInfo, plus a copy of its summary list when that list is
 * non-empty, under the keys loadData reads back. Unbinding asks for confirmation, then sends the
 * number shown in cardTextView to the card API. On success it posts IAMFRIENDS_CARD_UPDATED on the
 * event bus so a listening list can reload, then closes half a second later. The network call and
 * the QR rendering both run on the io scheduler and deliver on the main thread, and both are bound
 * to the DESTROY event so no result reaches a destroyed screen.
 */
package mo.gov.iam.iamfriends.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.api.RequestData;
import mo.gov.iam.iamfriends.api.ResponseEmptyData;
import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.iamfriends.domain.CardSummary;

import app.rx.EventBus;
import app.event.data.EventMessage;
import app.api2.CardApi;
import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.util.DateUtils;
import app.log.AppLogger;
import app.dialog.DialogUtils;
import app.util.ToastUtil;
import app.qrcode.QRCodeUtils;

public class CardInfoActivity extends CustomActivity {

    /**
     * Container that receives one inflated row per summary, appended after whatever the layout
     * already holds.
     */
    @BindView(R.id.layout_card)
    LinearLayout cardLayout;
    /**
     * Holds the member number, and unbindCard reads the number to unbind back from this view, so
     * its text must stay the bare card number.
     */
    @BindView(R.id.tv_card)
    AppCompatTextView cardTextView;
    @BindView(R.id.iv_qrcode)
    AppCompatImageView qrcodeImageView;

    @Override
    public void loadData() {
        Intent intent = getIntent();
        CardInfo cardInfo = null;
        if (intent.hasExtra("cardinfo_info")) {
            cardInfo = (CardInfo) getIntent().getSerializableExtra("cardinfo_info");
        }
        // With no CardInfo extra, or one that deserializes to null, the activity closes and
        // returns before touching any view.
        if (cardInfo == null) {
            finish();
            return;
        }

        cardTextView.setText(cardInfo.getMemberNumber());
        loadQrCode(cardInfo);

        // card summaries.
        if (intent.hasExtra("cardinfo_summary")) {
            // The unchecked cast matches what start stores, a concrete ArrayList copy. When start
            // skipped an empty list, the key is absent and no rows are added.
            ArrayList<CardSummary> summaryList = (ArrayList<CardSummary>) intent.getSerializableExtra("cardinfo_summary");
            if (summaryList != null) {
                // One inflater is created and shared by every summary row.
                LayoutInflater inflater = LayoutInflater.from(context);
                for (CardSummary summary : summaryList) {
                    addSummaryView(inflater, summary);
                }
            }
        }
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // The right icon is looked up inside the toolbar and made visible with the unbind image. A
        // tap only opens the confirmation dialog, and nothing is sent until the user confirms.
        AppCompatImageView rightIcon = (AppCompatImageView) toolbar.findViewById(R.id.right_icon);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.ic_iamfriends_unbind);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUnbind();
            }
        });
    }

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.activity_iamfriends_cardinfo, getString(R.string.iamfriends_card));
    }

    private void unbindCard() {
        // The number comes from the displayed text, trimmed of surrounding whitespace, and not
        // from the intent, so the request targets exactly what the user sees.
        final String cardNumber = cardTextView.getText().toString().trim();

        showLoading("");

        // Create unbind request.
        RequestData.UnbindCard requestData = new RequestData.UnbindCard(cardNumber);

        // The request runs on the io scheduler and its callbacks run on the main thread.
        // bindUntilEvent stops delivery once the activity is destroyed, so no toast or finish runs
        // after that.
        ApiClient.getInstance().createAuthService(CardApi.class)
                .unbindCard(requestData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseEmptyData>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ResponseCallback<ResponseEmptyData>() {

                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException ex) {
                        AppLogger.error(tag, "validate", ex);
                        String message = ex.message;
                        // A transport or API failure shows the exception message, or the generic
                        // unbind-failed text when that message is empty.
                        ToastUtil.show(TextUtils.isEmpty(message) ? getString(R.string.iamfriends_register_unbind_fail) : message);
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(final ResponseEmptyData res) {
                        // On success the update event is posted before finishing, so a card list
                        // that is still open reloads without the unbound card.
                        if (res.success) {
                            ToastUtil.show(getString(R.string.iamfriends_register_unbind_success));
                            // tell the list to reload cards.
                            EventBus.getInstance().post(new EventMessage(EventCode.IAMFRIENDS_CARD_UPDATED));
                            // Finishing is scheduled 500 ms later rather than done immediately
                            // after the success toast.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500L);
                        } else {
                            // The server answered but reported failure, and its message is shown
                            // when present, otherwise the generic failure text.
                            String message = res.message;
                            if (TextUtils.isEmpty(message)) {
                                ToastUtil.show(getString(R.string.iamfriends_register_unbind_fail));
                            } else {
                                ToastUtil.show(message);
                            }
                        }
                    }
                });
    }

    private void confirmUnbind() {
        // unbindCard runs only from the confirm button's listener. Dismissing the dialog sends
        // nothing.
        DialogUtils.showConfirm(this, getString(R.string.iamfriends_register_unbind_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindCard();
            }
        });
    }

    public static void start(Context context, CardInfo cardInfo) {
        Intent intent = new Intent(context, CardInfoActivity.class);
        intent.putExtra("cardinfo_info", cardInfo);
        // The summary extra is written only for a non-null, non-empty list. Copying into a new
        // ArrayList gives the Serializable type that loadData casts back to.
        if (cardInfo.getMembershipSummary() != null && !cardInfo.getMembershipSummary().isEmpty()) {
            intent.putExtra("cardinfo_summary", new ArrayList<>(cardInfo.getMembershipSummary()));
        }
        context.startActivity(intent);
    }

    private void addSummaryView(LayoutInflater inflater, CardSummary summary) {
        // The row is inflated without a parent, so its size comes from the MATCH_PARENT by
        // WRAP_CONTENT params passed to addView below.
        View root = inflater.inflate(R.layout.iamfriends_summary, null, false);
        // Display Name
        ((AppCompatTextView) root.findViewById(R.id.tv_summary)).setText(summary.getMembershipDisplayName());
        // Expiration Date
        TextView tvExpiryDate = (AppCompatTextView) root.findViewById(R.id.tv_expiryDate);
        // A parsed Date is shown after the expiry label, for example label plus
        // DateUtils.formatDate(date). Without a Date, the raw expiry string is shown as-is with no
        // label.
        Date expiryDate = summary.getCardExpiryDate();
        if (expiryDate != null) {
            tvExpiryDate.setText(getString(R.string.iamfriends_expiryDate) + DateUtils.formatDate(expiryDate));
        } else {
            tvExpiryDate.setText(summary.getExpiryDate());
        }
        cardLayout.addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void loadQrCode(final CardInfo cardInfo) {

        // The dp_250 dimension, converted to pixels, is passed as the size of the generated QR
        // bitmap.
        final int size = getResources().getDimensionPixelSize(R.dimen.dp_250);
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> emitter) throws Exception {
                // Encoding the member number into a bitmap happens on the io thread. Only setting
                // the image happens on the main thread.
                Bitmap bitmap = QRCodeUtils.createQRCode(cardInfo.getMemberNumber(), size);
                emitter.onNext(bitmap);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Bitmap>bindUntilEvent(ActivityEvent.DESTROY))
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
