/*
 * Shows a centered dialog listing the user's bound cards, with the main card first and
 * highlighted, so the user can pick a new main card or unbind one. initViews wires the close
 * button and calls loadCards, which reads the cards from CardRepository, reorders them and hands
 * them to SwitchCardAdapter. Tapping a row saves its member number as the main card number, posts
 * a SWITCH_CARD HeaderEvent and closes the dialog. Tapping a row's reduce icon goes through
 * UnbindClickListener, a confirm dialog and UnbindListener to unbindCard, which calls the server
 * and, on success, deletes the card locally, posts DELETE_CARD and closes the dialog.
 */
package mo.gov.iam.iamfriends.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.api.RequestData;
import mo.gov.iam.iamfriends.api.ResponseEmptyData;
import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.iamfriends.event.HeaderEvent;
import mo.gov.iam.language.LanguageType;

import app.util.DisplayUtils;
import app.api2.CardApi;
import app.card.CardRepository;
import app.ui.base.BaseDialogFragment;
import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.image.glide.ImageLoader;
import app.rx.EventBus;
import app.dialog.DialogUtils;
import app.util.ToastUtil;
import app.log.AppLogger;

public class SwitchCardDialog extends BaseDialogFragment {

    @BindView(R.id.iv_close)
    public AppCompatImageView ivClose;
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    /**
     * Built in loadCards. It stays null when there are no cards, because loadCards dismisses the
     * dialog before creating it.
     */
    public RecyclerAdapter<CardInfo> adapter;

    /**
     * After loadCards this is the very list object returned by CardRepository.loadBoundCards,
     * reordered in place. It may be null if the repository returned null.
     */
    public List<CardInfo> cards = new ArrayList<>();

    /**
     * Sends an unbind request carrying the card's member number and reports the outcome with a
     * toast. Local state changes only when the server reports success.
     */
    public final void unbindCard(final CardInfo who) {
        // The host activity must be a BaseActivity. The cast gives access to the loading indicator
        // that is shown here and hidden again in onFinish.
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.showLoading("");
        String euid = who.getMemberNumber();
        RequestData.UnbindCard requestData = new RequestData.UnbindCard(euid);
        CardApi service = ApiClient.getInstance().createAuthService(CardApi.class);
        AppLogger.verbose(tagName, "解除綁定：" + new Gson().toJson(requestData));
        // The request runs on the io scheduler and its results come back on the main thread. The
        // subscription is dropped when the fragment reaches DESTROY, so callbacks do not run on a
        // destroyed dialog.
        service.unbindCard(requestData).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<ResponseEmptyData>() {
                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException e) {
                        AppLogger.error(tagName, "validate", e);
                        // The exception's message is shown when it has one; otherwise the generic
                        // unbind-failure text is shown.
                        ToastUtil.show(TextUtils.isEmpty(e.getMessage()) ? getString(R.string.iamfriends_register_unbind_fail) : e.getMessage());
                    }

                    @Override
                    public void onResponse(ResponseEmptyData response) {
                        // On success the card is removed from CardRepository and the DELETE_CARD
                        // event carries the removed card to subscribers before the dialog closes.
                        if (response.success) {
                            ToastUtil.show(getString(R.string.iamfriends_register_unbind_success));
                            CardRepository.deleteCard(who);
                            EventBus.getInstance().post(new HeaderEvent(HeaderEvent.Event.DELETE_CARD, who));

                            dismiss();
                        } else {
                            // On a failed response the server's message is shown, or the generic
                            // unbind-failure text when that message is empty. Both branches end in
                            // the same toast.
                            String msg = response.message;
                            if (TextUtils.isEmpty(msg)) {
                                msg = getString(R.string.iamfriends_register_unbind_fail);
                                ToastUtil.show(msg);
                            } else {
                                ToastUtil.show(msg);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator shown at the start of unbindCard.
                        activity.hideLoading();
                    }
                });
    }

    /**
     * Second step of the unbind flow. It runs when the confirm dialog's button is pressed and
     * passes the card held by the originating UnbindClickListener to that adapter's dialog. It can
     * read private fields of the other nested classes because they share the same outer class.
     */
    public static class UnbindListener implements DialogInterface.OnClickListener {

        private final UnbindClickListener var;

        public UnbindListener(UnbindClickListener var) {
            this.var = var;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            UnbindClickListener var = this.var;
            SwitchCardDialog dd = var.adapter.dialog;
            CardInfo v = var.v;
            dd.unbindCard(v);
        }
    }

    /**
     * First step of the unbind flow, attached to each row's reduce icon. It keeps the adapter and
     * that row's card. A click opens the unbind confirmation, whose listener points back at this
     * object so the card can be recovered later.
     */
    public static class UnbindClickListener implements View.OnClickListener {

        private final SwitchCardAdapter adapter;
        private final CardInfo v;

        public UnbindClickListener(SwitchCardAdapter adapter, CardInfo v) {
            this.adapter = adapter;
            this.v = v;
        }

        @Override
        public void onClick(View v) {
            SwitchCardDialog xxx = adapter.dialog;
            DialogUtils.showConfirmDialog(xxx.getActivity(), xxx.getString(R.string.iamfriends_card_unbind), new UnbindListener(this));
        }
    }

    /**
     * Binds each CardInfo row: its display name, the main-card highlight and a round photo.
     * mainCardNumber is captured when the adapter is built, so saving a different main number does
     * not change the highlighting until a new adapter is made.
     */
    public static class SwitchCardAdapter extends RecyclerAdapter<CardInfo> {

        private final SwitchCardDialog dialog;
        private final String mainCardNumber;

        public SwitchCardAdapter(SwitchCardDialog dialog, Context context, int layoutId, List<CardInfo> datas, String mainCardNumber) {
            super(context, layoutId, datas);
            this.dialog = dialog;
            this.mainCardNumber = mainCardNumber;
        }

        @Override
        public void convert(RecyclerViewHolder holder, int position, CardInfo item) {
            AppCompatImageView iv_logo = holder.getView(R.id.iv_logo);
            AppCompatImageView iv_reduce = holder.getView(R.id.iv_reduce);
            AppCompatTextView tv_name = holder.getView(R.id.tv_name);
            View container = holder.getView(R.id.container);

            tv_name.setText(getDisplayName(item));

            // A row counts as main when its member number equals the saved main card number,
            // whatever its isMain flag says. TextUtils.equals treats two nulls as equal, so a null
            // member number matches a null saved number.
            if (TextUtils.equals(item.getMemberNumber(), mainCardNumber)) {
                // The logo is visible only on the main row. Other rows use INVISIBLE, which keeps
                // the view's space so the names stay aligned.
                iv_logo.setVisibility(View.VISIBLE);
                container.setBackground(dialog.getResources().getDrawable(R.drawable.shape_iamfriends_card_item_switch));
            } else {
                container.setBackground(dialog.getResources().getDrawable(R.drawable.shape_iamfriends_card_item_normal));
                iv_logo.setVisibility(View.INVISIBLE);
            }

            // The photo is either a URL or Base64-encoded image data
            if (!TextUtils.isEmpty(item.getPhoto())) {
                // URL photos are loaded as they are, with the member placeholder shown while
                // loading and on error.
                if (item.isPhotoUrl()) {
                    ImageLoader
                            .with(dialog.getActivity())
                            .load(item.getPhoto())
                            .placeholder(R.drawable.card_member)
                            .error(dialog.getResources().getDrawable(R.drawable.card_member))
                            .circleCrop()
                            .into(iv_logo);
                } else {
                    // Any other photo is treated as Base64. getPhotoBytes returns null when
                    // decoding fails, and that case falls back to the default member image.
                    byte[] data2 = item.getPhotoBytes();
                    if (data2 != null) {
                        ImageLoader
                                .with(dialog.getActivity())
                                .load(data2)
                                .placeholder(R.drawable.card_member)
                                .circleCrop()
                                .error(dialog.getResources().getDrawable(R.drawable.card_member))
                                .into(iv_logo);
                    } else {
                        ImageLoader
                                .with(dialog.getActivity())
                                .load(dialog.getResources().getDrawable(R.drawable.card_member))
                                .circleCrop()
                                .into(iv_logo);
                    }
                }
            } else {
                // With no photo, the default member image is shown, still circle-cropped so it
                // matches the other rows.
                ImageLoader
                        .with(dialog.getActivity())
                        .load(dialog.getResources().getDrawable(R.drawable.card_member))
                        .circleCrop()
                        .into(iv_logo);
            }
            // A new listener is set on every bind, so a recycled row's icon always unbinds the
            // card it currently shows.
            iv_reduce.setOnClickListener(new UnbindClickListener(this, item));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.iamfriends_dialog_switch_card;
    }

    @Override
    public int getThemeResId() {
        return 0;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * No arguments are read; show2 creates the dialog without any.
     */
    @Override
    public void initArguments(Bundle args) {

    }

    @Override
    public void initViews() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        loadCards();
    }

    /**
     * Reads the bound cards, closes the dialog at once if there are none, moves the first card
     * flagged main to the front, then builds the adapter and sizes the list. For example, [A,
     * B(main), C] becomes [B, A, C]. If no card is flagged main, the repository order is kept.
     */
    public final void loadCards() {
        List<CardInfo> cards = CardRepository.loadBoundCards();
        this.cards = cards;
        if (cards == null
                || cards.size() == 0) {
            dismiss();
            return;
        }

        CardInfo main = null;
        // The loop stops at the first flagged card, so any later flagged cards keep their places.
        for (CardInfo c : cards) {
            if (c.isMain()) {
                main = c;
                break;
            }
        }

        // The main card is listed first
        if (main != null) {
            this.cards.remove(main);
            this.cards.add(0, main);
        }

        String mainCardNumber = CardRepository.getMainCardNumber();

        adapter = new SwitchCardAdapter(this, getContext(), R.layout.iamfriends_card_select_item, this.cards, mainCardNumber);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                // The event carries no card; the chosen card is known only through the saved main
                // card number.
                CardRepository.saveMainCardNumber(adapter.getItem(position).getMemberNumber());

                EventBus.getInstance().post(new HeaderEvent(HeaderEvent.Event.SWITCH_CARD));
                dismiss();
            }
        });

        // The list height is fixed at 70% of the screen height whatever the card count. For
        // example, it is 1400 px on a 2000 px tall screen, and the int cast drops any fraction.
        recyclerView.getLayoutParams().height = (int) (DisplayUtils.getScreenHeight(getContext()) * 0.7);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Picks the member name for the current app language and falls back when the preferred name is
     * empty. Portuguese tries Pt then En, English tries En then Pt, and every other language tries
     * Cn, Pt, then En. If every tried name is empty it returns memberNameCn as it is, which may be
     * null or empty. For example, with English selected, an empty En name and a Pt name "Ana" give
     * "Ana".
     */
    public static String getDisplayName(CardInfo c) {
        String current = CustomApplication.getCurrentLanguageName();
        if (TextUtils.equals(current, LanguageType.PT.getName())) {
            if (!TextUtils.isEmpty(c.getMemberNamePt())) {
                return c.getMemberNamePt();
            } else if (!TextUtils.isEmpty(c.getMemberNameEn())) {
                return c.getMemberNameEn();
            }
        } else if (TextUtils.equals(current, LanguageType.EN.getName())) {
            if (!TextUtils.isEmpty(c.getMemberNameEn())) {
                return c.getMemberNameEn();
            } else if (!TextUtils.isEmpty(c.getMemberNamePt())) {
                return c.getMemberNamePt();
            }
        } else {
            if (!TextUtils.isEmpty(c.getMemberNameCn())) {
                return c.getMemberNameCn();
            } else if (!TextUtils.isEmpty(c.getMemberNamePt())) {
                return c.getMemberNamePt();
            } else if (!TextUtils.isEmpty(c.getMemberNameEn())) {
                return c.getMemberNameEn();
            }
        }
        return c.getMemberNameCn();
    }

    /**
     * Creates the dialog with no arguments and shows it on the activity's support fragment manager
     * under the given tag. The card list is loaded later, in initViews.
     */
    public static void show2(String tag, AppCompatActivity activity) {
        SwitchCardDialog dlg = new SwitchCardDialog();
        dlg.show(activity.getSupportFragmentManager(), tag);
    }
}
