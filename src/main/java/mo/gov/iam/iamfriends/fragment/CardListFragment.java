/*
 * Shows bound member cards in a ViewPager that loops by padding the list with copies of its end
 * cards, and saves the selected card as the main card. init builds the adapter, then either
 * refreshes cards from the network or reads stored ones. Every path ends in notifyCard, which
 * rebuilds mData, the list that the adapter and page callbacks all read. Bus events and the bottom
 * buttons switch, refresh or request binding. A separate check may offer one unbound card for
 * binding, and confirming it rebuilds the list.
 */
package mo.gov.iam.iamfriends.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bumptech.glide.signature.ObjectKey;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.account.session.UserManager;
import app.event.data.EventMessage;
import app.image.glide.ImageLoader;
import app.rx.EventBus;
import app.log.AppLogger;
import app.card.CardRepository;
import app.ui.headerfooter.ViewPagerAdapter;
import app.network.callback.ResponseCallback;
import app.ui.fragment.BaseFragment;
import app.util.ToastUtil;
import com.jakewharton.rxbinding3.view.RxView;
import mo.gov.account.model.BaseProfile;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.dialog.CardDetailDialog;
import mo.gov.iam.iamfriends.dialog.SwitchCardDialog;
import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.iamfriends.event.HeaderEvent;

/**
 * The fragment is its own page listener, so the pager reports selections and scroll states
 * straight to the methods below.
 */
public class CardListFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Argument key read by init: true fetches cards from the network first, false shows stored
     * cards at once.
     */
    public static final String EXTRA_REFRESH_CARD_KEY = "EXTRA_REFRESH_CARD_KEY";

    @BindView(R.id.viewpager)
    public ViewPager viewPager;

    @BindView(R.id.group_bottom_button)
    public Group groupBottomButton;

    @BindView(R.id.iv_bind_bottom)
    public AppCompatImageView ivBindBottom;

    @BindView(R.id.iv_switch_bottom)
    public AppCompatImageView ivSwitchBottom;

    /**
     * Last page index reported by onPageSelected; onPageScrollStateChanged reads it to leave the
     * padding copies once scrolling stops.
     */
    public int currentPos;
    /**
     * Pager content in display order, replaced on each notifyCard call; it may hold padding
     * duplicates or a single placeholder card with local id -1.
     */
    public List<CardInfo> mData = new ArrayList<>();

    /**
     * The card that matched the stored main card number in the last notifyCard, or the first bound
     * card when none matched.
     */
    public CardInfo mainCardInfo = null;

    public CardViewPagerAdapter mViewPageAdapter;

    /**
     * Set once a CHECK_BIND_CARD message arrives; after that, a successful loadData no longer runs
     * its own bind check.
     */
    public boolean isChecking = false;

    /**
     * Kept so showBeBindCard can refuse to open a second prompt while this one is still showing.
     */
    public AlertDialog mAlertDialog;
    public CardListFragment() {
        super(R.layout.fragment_iamfriends_card_list);
    }


    /**
     * Confirms the card as bound while a progress dialog shows, with the subscription ending on
     * fragment destroy. On any response, true or false, the number is saved as main and the pager
     * rebuilt, so it starts on that card. An error only shows a toast with the exception message.
     */
    private void bindMainCard(String cardNumber){
        showProgressDialog(" ");
        CardRepository.getInstance().confirmBindMainCard(cardNumber)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new ResponseCallback<Boolean>() {
                    @Override
                    public void onError(int which, ExceptionHandle.ApiException e) {
                        super.onError(which, e);
                        ToastUtil.show(getString(R.string.iamfriends_register_bind_error
                                , e.message));
                    }

                    @Override
                    public void onFinish() {
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(Boolean isSuccess) {
                        if(isSuccess){
                            ToastUtil.show(getString(R.string.iamfriends_register_bind_success));
                        }else{
                            ToastUtil.show(getString(R.string.iamfriends_register_bind_error
                                    , "Bind Fail"));
                        }
                        CardRepository.saveMainCardNumber(cardNumber); // 保存默認顯示的卡號
                        notifyCard();
                    }
                });
    }


    /**
     * Offers at most one unbound card. It does nothing without an account, for a non-personal
     * account, when the repository gives no list, or after the user has declined.
     */
    private void checkBeBindCard(){
        List<CardInfo> list = CardRepository.getInstance().loadUnboundCards();
        if (!UserManager.getInstance().hasAccount()
                || !UserManager.getInstance().isPersonal()
                || list == null
                || CardRepository.getInstance().isBindDisagree()) {
            return;
        }

        // 默認指是只匹配本身方式
        if (list.size() == 1) {
            showBeBindCard(list.get(0));
        }else {
            // With zero or several candidates, only the card whose euid equals the profile's euid
            // is offered. With no profile, no match or an empty list, nothing is offered.
            if (UserManager.getInstance().hasAccount() && UserManager.getInstance()
                    .getBaseProfile() != null) {
                BaseProfile profile = UserManager.getInstance().getBaseProfile();
                for (CardInfo cardInfo : list) {
                    if (TextUtils.equals(cardInfo.getEuid(), profile.getEuid())) {
                        showBeBindCard(cardInfo);
                        return;
                    }
                }
            }
        }
    }


    /**
     * 初始化第一次加載的內容
     */
    private void initViewPage() {
        // Must run before notifyCard, which calls notifyDataSetChanged on this adapter and reads
        // viewPager.
        mViewPageAdapter = new CardViewPagerAdapter();
        viewPager.setAdapter(mViewPageAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.dp_15));
    }

    /**
     * 接口去網絡查詢
     */
    private void loadData() {
        // Refreshes cards on an io thread and handles the result on the main thread. Success and
        // failure both rebuild the pager from stored cards, so a failed refresh still shows what
        // was stored. After success, the bind check runs only if no CHECK_BIND_CARD message has
        // set isChecking.
        AppLogger.verbose(LOG_TAG, "loadData");
        showProgressDialog("");
        CardRepository.getInstance().refreshCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        notifyCard();
                        hideProgressDialog();
                        if (!isChecking) {
                            checkBeBindCard();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyCard();
                        hideProgressDialog();
                        checkBeBindCard();
                        if (!isChecking) {
                            checkBeBindCard();
                        }
                    }
                });
    }

    /**
     * Builds the arguments init reads; passing true makes the fragment fetch from the network
     * before showing cards.
     */
    public static Bundle makeArguments(boolean requestData) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(EXTRA_REFRESH_CARD_KEY, requestData);
        return arguments;
    }

    /**
     * 通知卡列表有數據變化
     */
    private void notifyCard() {
        // Builds the pager list. With cards A, B, C and main B, the order becomes A, C, B, then
        // the padded loop B, A, C, B, A: a copy of the last card in front and of the first card at
        // the end.
        List<CardInfo> list = CardRepository.loadBoundCards();
        // mainCardInfo is reset so that a card from an earlier build cannot survive when the
        // stored number no longer matches anything.
        mData = list;
        mainCardInfo = null;
        if (list != null && list.size() > 0) {
            String mainCardNumber = CardRepository.getMainCardNumber(); // 獲取主卡
            // 查找主
            if (!TextUtils.isEmpty(mainCardNumber)) {
                for (CardInfo cardInfo : mData) {
                    if (TextUtils.equals(cardInfo.getMemberNumber(), mainCardNumber)) {
                        mainCardInfo = cardInfo;
                        break;
                    }
                }
            }

            // 找不到主卡，默認用第一張卡作主卡顯示
            if (mainCardInfo == null) {
                // With no stored number, or no match, the first card becomes main and is saved, so
                // later builds and onPageSelected agree on it.
                mainCardInfo = mData.get(0);
                CardRepository.saveMainCardNumber(mainCardInfo.getMemberNumber()); // 保存默認顯示的卡號
            }

            // 將主卡放在最後的位置
            mData.remove(mainCardInfo);
            // remove drops the first element equal to the main card by its equals method, and this
            // call re-appends it as the last real card.
            mData.add(mData.size(), mainCardInfo);

            // 手工創建前後緩存數據
            if (mData.size() > 1) {
                // Padding happens only with two or more cards. For example, A and main B become B,
                // A, B, A: four pages, where indices 0 and 3 are copies.
                CardInfo firstCardInfo = mData.get(0);
                CardInfo lastCardInfo = mData.get(mData.size() - 1);
                mData.add(0, lastCardInfo);
                mData.add(firstCardInfo);
            }

            // The bind and switch buttons show only when at least one real card exists.
            groupBottomButton.setVisibility(View.VISIBLE);
        } else {
            AppLogger.verbose(LOG_TAG, "沒有會員卡的時候顯示背景");
            // A null list from the repository is replaced so that the placeholder can be added.
            if (mData == null) {
                mData = new ArrayList<>();
            }
            // With no bound cards, one placeholder with local id -1 fills the pager, and
            // updateCardView draws it as the add-card page.
            CardInfo cardInfo = new CardInfo(); // 添加為默認數據
            cardInfo.setLocalId(-1L);
            mData.add(cardInfo);
            groupBottomButton.setVisibility(View.GONE);
        }
        // Because getItemPosition returns POSITION_NONE, this recreates every page instead of
        // keeping old ones.
        mViewPageAdapter.notifyDataSetChanged();
        // Deferred to the view's message queue. Index 0 is the front copy of the last card, which
        // is the main card, so the pager opens on the main card.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getCurrentItem() != 0 && mViewPageAdapter.getCount() > 0) {
                    viewPager.setCurrentItem(0); // 設置卡列表默認顯示第一張
                }
            }
        });
    }


    /**
     * Shows a prompt that cannot be cancelled by back or outside taps. It returns early for null
     * or while an earlier prompt still shows. Confirm binds this card's number. Cancel records the
     * refusal, which checkBeBindCard tests through isBindDisagree before offering again.
     */
    private synchronized void showBeBindCard(CardInfo cardInfo) {
        if (cardInfo == null) {
            return;
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }
        mAlertDialog = new AlertDialog.Builder(mActivity)
        .setCancelable(false)
        .setMessage(getString(R.string.iamfriends_to_be_bind
                , cardInfo.getMemberNumber()))
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                bindMainCard(cardInfo.getMemberNumber());
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                CardRepository.getInstance().markBindDisagree();
                dialog.dismiss();
            }
        }).show();

    }



    /**
     * Scrolls smoothly to the first index whose member number equals the stored main number, or to
     * 0 when none is stored or none matches. Padding puts a main-card copy at index 0, so with B,
     * A, B, A the search stops at 0.
     */
    private void switchCard() {

        String mainCardNumber = CardRepository.getMainCardNumber(); // 获取主卡
        int index = 0; // 查找主卡
        // 查找主
        if (!TextUtils.isEmpty(mainCardNumber) && mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                if (TextUtils.equals(mData.get(i).getMemberNumber(), mainCardNumber)) {
                    index = i;
                    break;
                }

            }
        }
        viewPager.setCurrentItem(index, true); // 讓卡跳轉到主卡的位置
    }

    /**
     * 更新卡片UI
     */
    private void updateCardView(final CardInfo item, ViewHolder holder) {
        // Null items leave the page as inflated.
        if (item == null) {
            return;
        }
        // The placeholder shows only the add-card group, whose button posts SHOW_BIND_VIEW on the
        // bus; the card fields stay unfilled.
        if (item.getLocalId() == -1) {
            holder.groupNoCard.setVisibility(View.VISIBLE);
            holder.ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getInstance().post(new HeaderEvent(HeaderEvent.Event.SHOW_BIND_VIEW));
                }
            });
            return;
        }

        // Real cards hide the add-card group and open the detail dialog for this item on tap.
        holder.groupNoCard.setVisibility(View.GONE);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardDetailDialog.show(LOG_TAG, (AppCompatActivity) getActivity(), item);
            }
        });
        // A photo string loads as a URL when isPhotoUrl is true, otherwise from getPhotoBytes. An
        // empty photo or null bytes fall back to the default card image. The repository's image
        // signature joins Glide's cache key, so changing it forces a reload.
        if (!TextUtils.isEmpty(item.getPhoto())) {
            if (item.isPhotoUrl()) {
                ImageLoader.with(getActivity())
                        .load(item.getPhoto())
                        .signature(new ObjectKey(CardRepository.getInstance().getImgSignature()))
                        .placeholder(R.drawable.card_member)
                        .error(R.drawable.card_member)
                        .into(holder.ivLogo);
            } else {
                byte[] photoBytes = item.getPhotoBytes();
                if (photoBytes != null) {
                    ImageLoader.with(getActivity())
                            .load(photoBytes)
                            .placeholder(R.drawable.card_member)
                            .signature(new ObjectKey(CardRepository.getInstance().getImgSignature()))
                            .error(R.drawable.card_member)
                            .into(holder.ivLogo);
                } else {
                    holder.ivLogo.setImageResource(R.drawable.card_member);
                }
            }
        } else {
            holder.ivLogo.setImageResource(R.drawable.card_member);
        }

        // Each name line shows only when its text is non-empty, and GONE makes a missing language
        // take no space.
        if (!TextUtils.isEmpty(item.getMemberNameCn())) {
            holder.tvNameCn.setText(item.getMemberNameCn());
            holder.tvNameCn.setVisibility(View.VISIBLE);
        } else {
            holder.tvNameCn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getMemberNameEn())) {
            holder.tvNameEn.setText(item.getMemberNameEn());
            holder.tvNameEn.setVisibility(View.VISIBLE);
        } else {
            holder.tvNameEn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getMemberNamePt())) {
            holder.tvNamePt.setText(item.getMemberNamePt());
            holder.tvNamePt.setVisibility(View.VISIBLE);
        } else {
            holder.tvNamePt.setVisibility(View.GONE);
        }

        holder.tvCard.setText(item.getMemberNumber());

    }

    /**
     * Every subscription here ends on fragment destroy.
     */
    @Override
    public void bindEvents() {
        super.bindEvents();
        // Handled on the main thread. SWITCH_CARD scrolls to the main card, and DELETE_CARD and
        // REFRESH_CARD rebuild from stored cards without a network call. Other events are ignored
        // here.
        EventBus.getInstance().observe(HeaderEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doOnNext(new Consumer<HeaderEvent>() {
                    @Override
                    public void accept(HeaderEvent headerEvent) throws Exception {
                        AppLogger.verbose(LOG_TAG, "接受到事件：" + headerEvent.getEvent().name());
                        if (headerEvent != null && headerEvent.getEvent() != null) {
                            switch (headerEvent.getEvent()) {
                                case SWITCH_CARD:
                                    switchCard();
                                    break;
                                case DELETE_CARD:
                                case REFRESH_CARD:
                                    // 獲取刪除會員卡事件刷新用戶界面
                                    AppLogger.verbose(LOG_TAG, "獲取刪除會員卡事件");
                                    notifyCard();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }).subscribe();

        // throttleFirst passes only the first click in each second, so a quick double tap posts
        // one SHOW_BIND_VIEW.
        RxView.clicks(ivBindBottom)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        EventBus.getInstance().post(new HeaderEvent(HeaderEvent.Event.SHOW_BIND_VIEW));
                    }
                });

        // Opens the switch-card dialog, under the same one-second throttle.
        RxView.clicks(ivSwitchBottom)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        SwitchCardDialog.show2(LOG_TAG, (AppCompatActivity) getActivity());
                    }
                });
    }

    /**
     * Pager setup comes first because both loading paths end in notifyCard, which needs the
     * adapter.
     */
    @Override
    public void init() {
        initViewPage();
        // 判斷傳過來的參數是否需要重新從網絡獲取數據
        Bundle arguments = getArguments();
        // Without arguments neither path runs, so the pager stays empty until a DELETE_CARD or
        // REFRESH_CARD event calls notifyCard.
        if (arguments != null) {
            if (arguments.getBoolean(EXTRA_REFRESH_CARD_KEY, false)) {
                loadData();
            } else {
                notifyCard();
            }
        }

        // A CHECK_BIND_CARD message sets isChecking before running the check, so a later
        // successful loadData does not run it again.
        EventBus.getInstance().observe(EventMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doOnNext(new Consumer<EventMessage>() {
                    @Override
                    public void accept(EventMessage eventMessage) throws Exception {
                        if (eventMessage != null && eventMessage.getType() != null) {
                            switch (eventMessage.getType()) {
                                case CHECK_BIND_CARD:
                                    isChecking = true;
                                    checkBeBindCard();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }).subscribe();

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Saves the selected card's number as main when it is non-empty and differs from the stored
     * one. A padding copy carries the same number as the real card it copies, so landing on a copy
     * saves the same result.
     */
    @Override
    public void onPageSelected(int position) {
        currentPos = position;
        /*
         * 將卡切換的效果全部放在滑動成功之後
         */
        if (mData != null && mData.size() > position) {
            String memberNumber = mData.get(position).getMemberNumber();
            if (!TextUtils.isEmpty(memberNumber) && !TextUtils.equals(memberNumber,
                    CardRepository.getMainCardNumber())
                    ) {
                    CardRepository.saveMainCardNumber(mData.get(position).getMemberNumber()); // 保存默認顯示的卡號
            }
        }
    }

    /**
     * When scrolling stops on a padding copy, jumps without animation to the real card it copies.
     * With B, A, B, A (size 4), stopping at 0 jumps to 2, the real B, and stopping at 3 jumps to
     * 1, the real A. A single page matches neither branch.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        /*
         * 手工實現無限循環，滑動到首尾自動切換到末尾卡
         */
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (currentPos == 0 && mData.size() > 2) {
                viewPager.setCurrentItem(mData.size() - 2, false);
            } else if (mData.size() > 1 && currentPos == mData.size() - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    public class CardViewPagerAdapter extends ViewPagerAdapter {

        public CardViewPagerAdapter() {

        }

        @Override
        public int getCount() {
            // Zero pages while mData is null.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every existing page as gone, so notifyDataSetChanged rebuilds
            // all pages from the new mData.
            return POSITION_NONE;
        }

        @Override
        public View onCreateView(ViewGroup container, int position) {
            // Inflated without attaching, so the explicit addView below adds it exactly once.
            View view = getLayoutInflater().inflate(R.layout.iamfriends_carditem, container, false);
            ViewHolder viewHolder = new ViewHolder(view);
            // 储存ViewHolder 方便复用时读取
            view.setTag(viewHolder);
            updateCardView(mData.get(position), viewHolder);
            container.addView(view);
            return view;
        }

        @Override
        public void onDestroyView(ViewGroup container, int position, View object) {
            container.removeView((View) object);
        }
    }

    /**
     * ButterKnife.bind finds the binding class by this class name plus _ViewBinding, which the
     * nested ViewHolder_ViewBinding below provides.
     */
    public static class ViewHolder {
        @BindView(R.id.iv_add)
        public AppCompatImageView ivAdd;
        @BindView(R.id.tv_card)
        public AppCompatTextView tvCard;
        @BindView(R.id.tv_nameCn)
        public AppCompatTextView tvNameCn;
        @BindView(R.id.tv_nameEn)
        public AppCompatTextView tvNameEn;
        @BindView(R.id.tv_namePt)
        public AppCompatTextView tvNamePt;
        @BindView(R.id.iv_logo)
        public AppCompatImageView ivLogo;
        @BindView(R.id.card)
        public ConstraintLayout card;
        @BindView(R.id.group_no_card)
        public Group groupNoCard;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Fills the eight holder fields, failing on any missing or mistyped view. unbind nulls them,
     * and a second unbind throws.
     */
    public static class ViewHolder_ViewBinding implements Unbinder {
        public CardListFragment.ViewHolder target;

        @UiThread
        public ViewHolder_ViewBinding(CardListFragment.ViewHolder target, View source) {
            this.target = target;

            target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", AppCompatImageView.class);
            target.tvCard = Utils.findRequiredViewAsType(source, R.id.tv_card, "field 'tvCard'", AppCompatTextView.class);
            target.tvNameCn = Utils.findRequiredViewAsType(source, R.id.tv_nameCn, "field 'tvNameCn'", AppCompatTextView.class);
            target.tvNameEn = Utils.findRequiredViewAsType(source, R.id.tv_nameEn, "field 'tvNameEn'", AppCompatTextView.class);
            target.tvNamePt = Utils.findRequiredViewAsType(source, R.id.tv_namePt, "field 'tvNamePt'", AppCompatTextView.class);
            target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", AppCompatImageView.class);
            target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", ConstraintLayout.class);
            target.groupNoCard = Utils.findRequiredViewAsType(source, R.id.group_no_card, "field 'groupNoCard'", Group.class);
        }

        @Override
        @CallSuper
        public void unbind() {
            CardListFragment.ViewHolder target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            this.target = null;

            target.ivAdd = null;
            target.tvCard = null;
            target.tvNameCn = null;
            target.tvNameEn = null;
            target.tvNamePt = null;
            target.ivLogo = null;
            target.card = null;
            target.groupNoCard = null;
        }
    }
}
