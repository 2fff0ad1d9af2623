/*
 * Shows an account header and a list of personal items for the current user, and keeps both in
 * step with account changes. init fills the header, builds the list, and loads data. Account
 * messages and data sync events later rerun parts of that path. The list is rebuilt from locally
 * stored authorized items when logged in, plus one fixed entry, and is rebuilt again after a
 * remote fetch succeeds.
 */
package mo.gov.iam.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import mo.gov.account.model.BaseProfile;
import mo.gov.iam.account.model.PhoneProfile;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.activity.IAMHomeActivity;
import mo.gov.iam.personal.activity.PersonalActivity;
import mo.gov.iam.personal.domain.Personal;

import app.account.session.AppAuthManager;
import app.account.session.UserManager;
import app.log.AppLogger;
import app.rx.EventBus;
import app.event.data.AppDataSyncEvent;
import app.event.data.EventMessage;
import app.launcher.AppLauncher;
import app.personal.repository.PersonalRepository;
import app.message.tracking.AnalyticsTracker;
import app.ui.fragment.BaseFragment;

public class MineFragment extends BaseFragment {
    /**
     * Backing list shared with the adapter; refreshPersonalList clears and refills it in place, so
     * the adapter always reads the current rows.
     */
    public List<Personal> personalList = new ArrayList<>();

    /**
     * Created in setupRecycler; refreshPersonalList notifies it, so it must exist before any list
     * refresh.
     */
    public RecyclerAdapter<Personal> personalAdapter;

    @BindView(R.id.iv_logo)
    public ImageView logoImageView;       //账号图标
    @BindView(R.id.login_text)
    public AppCompatTextView loginTextView;//登录文字
    @BindView(R.id.login_detail)
    public AppCompatTextView loginDetailTextView;//登录说明
    @BindView(R.id.iv_logout)
    public ImageView logoutImageView;//登出
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.personal_info_container)
    public View personalInfoContainer;

    public MineFragment() {
        super(R.layout.fragment_mine);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        //账号变化
        EventBus.getInstance().observe(EventMessage.class)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .doOnNext(new Consumer<EventMessage>() {
                @Override
                public void accept(EventMessage event) throws Exception {
                    // Each of these four account changes affects both the header and the allowed
                    // items, so the whole screen is reloaded; other message types are ignored.
                    switch (event.getType()) {
                        case LOGIN:
                        case LOGOUT:
                        case PHONE_REGISTER:
                        case PHONE_UNREGISTER:
                            reloadAll();
                            break;
                        default:
                            break;
                    }
                }
            })
            .subscribe();

        //登出
        logoutImageView.setOnClickListener(v -> {
            // There are three cases: an account gets a logout confirmation, a registered phone
            // without an account gets an exit confirmation, and otherwise only the header is
            // redrawn.
            if (UserManager.getInstance().hasAccount()) {
                //已登录
                AppAuthManager.getInstance().confirmLogout(MineFragment.this);
            } else {
                if (UserManager.getInstance().isPhoneRegistered()) {
                    AppAuthManager.getInstance().confirmExitPhone(MineFragment.this);
                } else {
                    //未登录
                    updateLoginView();
                }
            }
        });

        //个人信息页面
        personalInfoContainer.setOnClickListener(v -> {
            // Only a logged-in user opens the personal page; anyone else gets the default sign-in
            // choice.
            if (UserManager.getInstance().isLoggedIn()) {
                PersonalActivity.start(mActivity);
            } else {
                AppAuthManager.getInstance();
                AppAuthManager.showDefaultAuthSelection(mActivity);
            }
        });

        // This subscription lasts until the view is destroyed, and an event with synced false is
        // ignored. No thread switch happens here because fetchRemotePersonal moves its own result
        // to the main thread.
        EventBus.getInstance().observe(AppDataSyncEvent.class)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(event -> {
                if (event.synced) {
                    AppLogger.verbose(LOG_TAG, "syncAppData");
                    fetchRemotePersonal();
                }
            });
    }

    /**
     * Order matters: setupRecycler must create the adapter before initData runs, because
     * refreshPersonalList notifies it.
     */
    @Override
    public void init() {
        setupStatusBar();
        updateLoginView();
        setupRecycler();
        initData();
    }

    public final void setupRecycler() {
        personalAdapter = new RecyclerAdapter<Personal>(mActivity, R.layout.mine_recycler_item, personalList) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, Personal item) {
                // A local id above -1 marks a repository item, shown with its display name and
                // icon URL. An id of -1, as on the fixed entry, shows the local name and drawable.
                if (item.getLocalId() > -1) {
                    holder.setText(R.id.textview, item.getDisplayName());
                    Glide.with(mActivity).load(item.getIconUrl()).into(holder.getImageView(R.id.iv_logo));
                } else {
                    holder.setText(R.id.textview, item.getLocalName());
                    Glide.with(mActivity).load(item.getLocalIcon()).into(holder.getImageView(R.id.iv_logo));
                }
            }
        };
        personalAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                Personal item = personalAdapter.getItem(position);
                openPersonalItem(item);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(personalAdapter);
    }

    /**
     * For example, a logged-in user with two authorized items gets three rows, with the fixed
     * entry last, while a logged-out user gets only the fixed entry.
     */
    public final void refreshPersonalList() {
        personalList.clear();
        if (UserManager.getInstance().isLoggedIn()) {
            personalList.addAll(PersonalRepository.getInstance().loadAuthorized());
        }
        personalList.addAll(buildDefaultItems());
        personalAdapter.notifyDataSetChanged();
    }

    /**
     * Shows stored data at once, then requests fresh data, which rebuilds the list a second time
     * only if the fetch succeeds.
     */
    public final void initData() {
        refreshPersonalList();
        fetchRemotePersonal();
    }

    /**
     * Returns at once for a logged-out user. The fetch runs on the io scheduler and reports on the
     * main thread, and the subscription is disposed when the view is destroyed, so no later result
     * is handled.
     */
    public final void fetchRemotePersonal() {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        PersonalRepository.getInstance().fetchAndSync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // A false result leaves the current list as it is; errors are only logged.
                        if (success) {
                            refreshPersonalList();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLogger.verbose(LOG_TAG, "error");
                    }
                });
    }

    /**
     * 设置登录栏信息
     */
    public final void updateLoginView() {
        // The header has three states, checked in order: account, registered phone, then nobody.
        // For an account, the avatar depends on public entity, private entity, or personal, and
        // both text lines fall back to empty when no base profile is stored.
        if (UserManager.getInstance().hasAccount()) {
            //已登录
            logoImageView.setVisibility(View.VISIBLE);
            logoutImageView.setVisibility(View.VISIBLE);

            if (UserManager.getInstance().isPublicEntity()) {
                logoImageView.setImageResource(R.drawable.ic_avatar_legal_public);
            } else if (UserManager.getInstance().isPrivateEntity()) {
                logoImageView.setImageResource(R.drawable.ic_avatar_legal);
            } else {
                logoImageView.setImageResource(R.drawable.ic_avatar_personal);
            }

            BaseProfile baseProfile = UserManager.getInstance().getBaseProfile();
            loginTextView.setText(baseProfile != null ? baseProfile.getNamePt() : "");
            loginDetailTextView.setText(baseProfile != null ? baseProfile.getNameCn() : "");
        }
        else if (UserManager.getInstance().isPhoneRegistered()) {
            PhoneProfile phoneProfile = UserManager.getInstance().getPhoneProfile();
            logoImageView.setVisibility(View.VISIBLE);
            logoutImageView.setVisibility(View.VISIBLE);
            logoImageView.setImageResource(R.drawable.ic_avatar_mobile);
            loginTextView.setText(phoneProfile.getMobile());
            loginDetailTextView.setText(R.string.account_phone_tips);
        }
        else {
            //未登录
            logoImageView.setVisibility(View.GONE);
            logoutImageView.setVisibility(View.GONE);
            loginTextView.setText(R.string.account_login_clicked);
            loginDetailTextView.setText(R.string.account_login_tips);

            // Only the logged-out state tags the two text views with the login analytics label.
            AnalyticsTracker.attach(loginTextView, "login");
            AnalyticsTracker.attach(loginDetailTextView, "login");
        }
    }

    /**
     * Redraws the header first, then reloads the list from stored and remote data.
     */
    public final void reloadAll() {
        updateLoginView();

        initData();
    }

    /**
     * A null item is ignored; id -1 opens the IAM home screen, and any other id is passed to the
     * launcher together with the item.
     */
    public final void openPersonalItem(Personal item) {
        if (item == null) {
            return;
        }
        if (item.getLocalId() == -1) {
            IAMHomeActivity.start(mActivity);
        } else {
            AppLauncher.openPersonal(mActivity, item);
        }
    }

    /**
     * Builds a new single-item list on each call; its id of -1 is what makes convert and
     * openPersonalItem treat it as the fixed entry.
     */
    public final List<Personal> buildDefaultItems() {
        List<Personal> list = new ArrayList<>();
        list.add(new Personal(-1L, getString(R.string.iamfriends_card), R.drawable.ic_mine_iam));
        return list;
    }
}
