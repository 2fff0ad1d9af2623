/*
 * Lists the user's bound cards from CardRepository in a vertical RecyclerView, with the main card
 * moved to the top. A tapped card opens CardInfoActivity or, in selection mode, is returned as the
 * activity result. The same loadCards path runs on first load, on an empty-view tap, on refresh
 * and whenever IAMFRIENDS_CARD_UPDATED arrives on the event bus, so an unbind on the detail screen
 * refreshes this list. Selection mode comes from the boolean extra that start sets. Callers read
 * the result with getSelectedCard, which rebuilds the card and its summaries from the keys
 * returnSelection writes. The cards list is shared with the adapter and is changed in place.
 */
package mo.gov.iam.iamfriends.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.bumptech.glide.signature.ObjectKey;
import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;
import com.lannoro.lib.widget.recyclerview.SpacesItemDecoration;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.iamfriends.domain.CardSummary;

import app.rx.EventBus;
import app.image.glide.ImageLoader;
import app.event.data.EventMessage;
import app.card.CardRepository;
import app.util.DisplayUtils;

public class CardListActivity extends CustomActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_close)
    AppCompatImageButton ivClose;
    @BindView(R.id.pullRefresh)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * This same list instance is handed to the adapter, so showCards must clear and refill it
     * rather than assign a new list.
     */
    List<CardInfo> cards = new ArrayList<>();
    RecyclerAdapter<CardInfo> adapter;
    /**
     * True only when launched through start. The choice is made in handleSelection, between
     * returning the card and opening its details.
     */
    boolean selectMode = false;

    @Override
    public void initListeners() {
        super.initListeners();
        // event bus
        EventBus.getInstance().observe(EventMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<EventMessage>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnNext(new Consumer<EventMessage>() {
                    @Override
                    public void accept(EventMessage message) throws Exception {
                        // Only IAMFRIENDS_CARD_UPDATED triggers a reload, and every other code is
                        // ignored.
                        switch (message.getCode()) {
                            case IAMFRIENDS_CARD_UPDATED:
                                // reload.
                                loadCards();
                                break;
                        }
                    }
                }).subscribe();
    }

    @Override
    public void loadData() {
        loadCards();
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Makes the status bar transparent and lets content draw beneath it with dark
            // status-bar icons.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            // keep the close button below the status bar.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivClose.getLayoutParams();
            layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.dp_12), DisplayUtils.getStatusBarHeight(this), 0, 0);
        }

        // Missing extra means false, so a plain launch opens card details on tap.
        selectMode = getIntent().getBooleanExtra("extra_selection_cardinfo", false);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupList();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_iamfriends_cardlist);
    }

    @Override
    public void onEmptyViewClick() {
        // reload.
        loadCards();
    }

    private void setupList() {
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Swipe-to-refresh starts disabled, so the listener below fires only if something enables
        // it later.
        mSwipeRefresh.setEnabled(false);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once, because loadCards shows its own loading
                // indicator instead.
                mSwipeRefresh.setRefreshing(false);
                loadCards();
            }
        });
        // adapter.
        final int padding = getResources().getDimensionPixelSize(R.dimen.dp_20);
        // Item height is (screen width − padding) × 0.6368932…, truncated to an int. For example,
        // a 1080 px screen with 60 px padding gives 1020 × 0.6368932 ≈ 649.6, which becomes 649
        // px.
        final int itemHeight = (int) ((DisplayUtils.getScreenWidth(context) - padding) * 0.6368932038834951);
        adapter = new RecyclerAdapter<CardInfo>(context, R.layout.iamfriends_carditem, cards) {

            @Override
            public void convert(RecyclerViewHolder holder, int position, CardInfo cardInfo) {
                final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Every item is forced to that computed height, whatever the item layout declares.
                lp.height = itemHeight;
                holder.itemView.setLayoutParams(lp);

                /**
                 * View setting.
                 */
                holder.getView(R.id.group_no_card).setVisibility(View.GONE);

                AppCompatImageView imageView = (AppCompatImageView) holder.getImageView(R.id.iv_logo);
                // Photo source order: an empty photo gives the default drawable, a URL is loaded
                // remotely, and otherwise the bytes are decoded, falling back to the default when
                // they are null. The repository's image signature is the Glide cache key, so a new
                // signature value forces images to reload instead of coming from cache.
                if (TextUtils.isEmpty(cardInfo.getPhoto())) {
                    imageView.setImageResource(R.drawable.card_member);
                } else {
                    if (cardInfo.isPhotoUrl()) {
                        // Display Img From Url.
                        ImageLoader.with(CardListActivity.this).load(cardInfo.getPhoto())
                                .signature(new ObjectKey(CardRepository.getInstance().getImgSignature()))
                                .placeholder(R.drawable.card_member)
                                .error(R.drawable.card_member)
                                .into(imageView);
                    } else {
                        // Display Img From Bytes.
                        byte[] bytes = cardInfo.getPhotoBytes();
                        if (bytes != null) {
                            ImageLoader.with(CardListActivity.this).load(bytes)
                                    .signature(new ObjectKey(CardRepository.getInstance().getImgSignature()))
                                    .placeholder(R.drawable.card_member)
                                    .error(R.drawable.card_member)
                                    .into(imageView);
                        } else {
                            imageView.setImageResource(R.drawable.card_member);
                        }
                    }
                }

                AppCompatTextView tvNameCn = (AppCompatTextView) holder.getView(R.id.tv_nameCn);
                // Each name line is hidden when that name is empty, so missing languages leave no
                // blank row. The same pattern repeats for English and Portuguese.
                if (!TextUtils.isEmpty(cardInfo.getMemberNameCn())) {
                    tvNameCn.setText(cardInfo.getMemberNameCn());
                    tvNameCn.setVisibility(View.VISIBLE);
                } else {
                    tvNameCn.setVisibility(View.GONE);
                }

                AppCompatTextView tvNameEn = (AppCompatTextView) holder.getView(R.id.tv_nameEn);
                if (!TextUtils.isEmpty(cardInfo.getMemberNameEn())) {
                    tvNameEn.setText(cardInfo.getMemberNameEn());
                    tvNameEn.setVisibility(View.VISIBLE);
                } else {
                    tvNameEn.setVisibility(View.GONE);
                }

                AppCompatTextView tvNamePt = (AppCompatTextView) holder.getView(R.id.tv_namePt);
                if (!TextUtils.isEmpty(cardInfo.getMemberNamePt())) {
                    tvNamePt.setText(cardInfo.getMemberNamePt());
                    tvNamePt.setVisibility(View.VISIBLE);
                } else {
                    tvNamePt.setVisibility(View.GONE);
                }

                holder.setText(R.id.tv_card, cardInfo.getMemberNumber());
            }
        };

        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                // A null item is ignored, so a click cannot pass null into handleSelection.
                CardInfo cardInfo = (CardInfo) adapter.getItem(position);
                if (cardInfo == null) {
                    return;
                }
                // handle selection.
                handleSelection(cardInfo);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(padding));
        mRecyclerView.setAdapter(adapter);
    }

    private void loadCards() {
        showLoading("");
        // reload.
        CardRepository.getInstance().refreshCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // get new cards.
                        showCards(CardRepository.loadBoundCards());
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showCards(CardRepository.loadBoundCards());
                        hideLoading();
                    }
                });
    }

    private void handleSelection(CardInfo cardInfo) {
        if (selectMode) {
            // Selection mode returns the card to the caller and finishes. Otherwise the detail
            // screen is opened and this list stays open.
            returnSelection(cardInfo);
        } else {
            CardInfoActivity.start(context, cardInfo);
        }
    }

    private void returnSelection(CardInfo cardInfo) {
        Intent intent = new Intent();
        intent.putExtra("extra_result_selection_cardinfo", cardInfo);
        // Summaries are put in a separate extra, as an ArrayList copy, and only when non-empty.
        // getSelectedCard reattaches them to the card.
        if (cardInfo.getMembershipSummary() != null && !cardInfo.getMembershipSummary().isEmpty()) {
            intent.putExtra("extra_result_selection_cardsummary", new ArrayList<>(cardInfo.getMembershipSummary()));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showCards(List<CardInfo> cardInfos) {
        // Refills the adapter's shared list in place. For example, [A, B(main), C] becomes [B, A,
        // C]. Only the first card flagged as main is moved.
        cards.clear();
        cards.addAll(cardInfos);
        // make sure main card is placed at the first.
        CardInfo mainCard = null;
        for (CardInfo card : cards) {
            if (card.isMain()) {
                mainCard = card;
                break;
            }
        }
        if (mainCard != null) {
            cards.remove(mainCard);
            cards.add(0, mainCard);
        }
        adapter.notifyDataSetChanged();
        // An empty result shows the empty view, and a tap on it calls onEmptyViewClick to reload.
        if (cards.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CardListActivity.class);
        // Sets the selection extra that bindViews reads, and the chosen card comes back through
        // onActivityResult with the given request code.
        intent.putExtra("extra_selection_cardinfo", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static CardInfo getSelectedCard(Intent data) {
        // Returns null for a null intent or a missing card extra. The summary list replaces the
        // card's own only when the summary extra is present.
        if (data == null) {
            return null;
        }

        CardInfo cardInfo = null;
        if (data.hasExtra("extra_result_selection_cardinfo")) {
            // selected card.
            cardInfo = (CardInfo) data.getSerializableExtra("extra_result_selection_cardinfo");

            // get card summaries if need.
            if (cardInfo != null && data.hasExtra("extra_result_selection_cardsummary")) {
                ArrayList<CardSummary> summaries = (ArrayList<CardSummary>) data.getSerializableExtra("extra_result_selection_cardsummary");
                cardInfo.setMembershipSummary(summaries);
            }
        }
        return cardInfo;
    }
}
