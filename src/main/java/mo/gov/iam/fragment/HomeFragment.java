/*
 * Builds and keeps current the home screen: a banner slideshow, a one-line announcement strip, a
 * CASP shortcut image, a favorite-app grid, an employee-only app grid inflated on demand, account
 * buttons and an offline tip. init fills the views from locally stored app versions through
 * refreshContent and then starts network work through loadAppData, and syncApps calls
 * refreshContent again when the sync reports a change. Banner and announcement streams run on the
 * io scheduler and deliver on the main thread. Bus events for login, employee, app-version and
 * network changes redraw only the parts they affect. The height stored in bannerHeight sizes the
 * slideshow and also drives the scroll snapping.
 */
package mo.gov.iam.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jakewharton.rxbinding3.core.RxNestedScrollView;
import com.jakewharton.rxbinding3.view.ViewScrollChangeEvent;
import com.lannoro.lib.widget.recyclerview.GridSpacingItemDecoration;
import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;
import com.lannoro.lib.widget.slide.AbstractPagerAdapter;
import com.lannoro.lib.widget.slide.SlideShowView;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.activity.AppCategoryActivity;
import mo.gov.iam.appdata.domain.AppDisplayType;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.component.network.NetworkState;
import mo.gov.iam.component.qrcode.ScanActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.value.Announcement;
import mo.gov.iam.value.Banner;

import app.account.session.AppAuthManager;
import app.account.session.UserManager;
import app.launcher.AppLauncher;
import app.list.AppListAdapter;
import app.version.AppVersionManager;
import app.event.data.AppDataSyncEvent;
import app.event.data.EventMessage;
import app.image.glide.ImageLoader;
import app.network2.NetworkStateHelper;
import app.qrcode.QrCodeLauncher;
import app.rx.EventBus;
import app.content.ContentRepository;
import app.core.shared.content.ContentSyncer;
import app.message.sync.TopicManager;
import app.ui.fragment.BaseStateFragment;
import app.util.DisplayUtils;
import app.log.AppLogger;

public class HomeFragment extends BaseStateFragment {

    /**
     * Backing list handed to favoriteAdapter; reloadFavoriteApps clears and refills it in place,
     * so the adapter keeps reading this same list object.
     */
    private List<AppVersion> favoriteApps;
    private AppListAdapter favoriteAdapter;

    @BindView(R.id.f_recyclerview)
    protected RecyclerView fRecyclerView;

    @BindView(R.id.scrollView)
    protected NestedScrollView mScrollView;

    @BindView(R.id.pullRefresh)
    protected SwipeRefreshLayout mSwipeRefresh;

    /**
     * Pixel height currently given to the slideshow. It stays 0 until a non-empty banner list
     * arrives and goes back to 0 when the banners are emptied, and 0 switches off the scroll
     * snapping.
     */
    private int bannerHeight = 0;
    @BindView(R.id.banner)
    protected SlideShowView slideShowView;
    /**
     * Created once, on the first non-empty banner list. Later updates replace the contents of its
     * mDatas rather than building a new adapter, and loadBanners compares new banners against that
     * list.
     */
    private AbstractPagerAdapter<Banner> bannerAdapter;

    @BindView(R.id.tips_view)
    protected View appTipsView;

    @BindView(R.id.tv_uat)
    protected TextView tvUat;
    @BindView(R.id.uat_layout)
    protected View uatView;

    @BindView(R.id.tv_announcement)
    protected AppCompatTextView announcementTextview;

    @BindView(R.id.casp)
    protected ImageView caspView;

    @BindView(R.id.btn_profile)
    AppCompatImageView mProfile;
    @BindView(R.id.btn_login)
    FancyButton mLoginButton;
    @BindView(R.id.btn_getcode)
    FancyButton mQrcodeButton;

    /**
     * employeeView stays null until showEmployeeSection inflates the stub. employeeAdapter stays
     * null until initEmployeeList runs, and updateEmployeeApps uses that null to tell whether the
     * section was ever built.
     */
    private View employeeView;
    private RecyclerView employeeRecyclerView;
    private List<AppVersion> employeeApps;
    private AppListAdapter employeeAdapter;

    public HomeFragment() {
        super(R.layout.fragment_home);
    }

    /**
     * Order matters here: initFavoriteList must run before refreshContent, because
     * reloadFavoriteApps calls notifyDataSetChanged on favoriteAdapter. The first load calls
     * loadAppData(false), which loads banners and announcements with cache set to true.
     */
    @Override
    public void init() {
        initButtons();

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull first redraws from stored data, then loads again with cache false.
                // refreshContent turns the spinner off after a short delay.
                refreshContent();
                loadAppData(true);
            }
        });
        initFavoriteList();

        refreshContent();
        loadAppData(false);

        setupScrollSnap();
        onViewsReady();

        // Sets the initial offline tip from the current state; later changes arrive as
        // NETWORK_CHANGED events in bindEvents.
        updateNetworkTips(NetworkStateHelper.getNetworkState(mActivity));
    }

    private void initButtons() {
        setupStatusBar();
        updateAccountButtons();
        mQrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10111 is the request code that onActivityResult matches to read the scan result.
                ScanActivity.launchForResult(mActivity, 10111);
            }
        });
        mProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAuthManager.showProfileDialog(mActivity);
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in with an account: opens the auth selection. Logged in with only a
                // registered phone: opens the profile dialog. Logged in with neither: only redraws
                // the buttons from the current state. Logged out: opens the auth selection.
                if (UserManager.getInstance().isLoggedIn()) {
                    if (UserManager.getInstance().hasAccount()) {
                        AppAuthManager.getInstance().showDefaultAuthSelection(mActivity);
                    } else if (UserManager.getInstance().isPhoneRegistered()) {
                        AppAuthManager.getInstance().showProfileDialog(mActivity);
                    } else {
                        updateAccountButtons();
                    }
                } else {
                    AppAuthManager.getInstance().showDefaultAuthSelection(mActivity);
                }
            }
        });
    }

    private void initEmployeeList() {
        // Same grid setup as the favorites: span count from resources and 8dp spacing between
        // cells.
        int spanCount = getResources().getInteger(R.integer.main_spanCount);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, spanCount);
        employeeRecyclerView.setLayoutManager(layoutManager);

        // Adapter-backed list that updateEmployeeApps clears and refills in place.
        employeeApps = new ArrayList<>();
        employeeAdapter = new AppListAdapter(mActivity, employeeApps);
        employeeAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                // getItem can return null for a position, and such clicks are ignored.
                AppVersion app = employeeAdapter.getItem(position);
                if (app != null) {
                    AppLauncher.launch(mActivity, app);
                }
            }
        });
        employeeRecyclerView.setAdapter(employeeAdapter);
        employeeRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, getResources().getDimensionPixelOffset(R.dimen.dp_8), false));
    }

    private void showEmployeeSection() {
        // The stub is inflated only once. After inflate the ViewStub is replaced in the hierarchy,
        // so a second lookup of R.id.employee_stub would find nothing; caching employeeView avoids
        // that lookup.
        if (employeeView == null) {
            ViewStub viewStub = findViewById(R.id.employee_stub);
            if (viewStub != null) {
                employeeView = viewStub.inflate();
                employeeRecyclerView = employeeView.findViewById(R.id.e_recyclerview);
            }
        }
        employeeView.setVisibility(View.VISIBLE);
        // The grid and its adapter are set up only on the first display. Later calls only make the
        // section visible again.
        if (employeeAdapter == null) {
            initEmployeeList();
        }
    }

    private void initFavoriteList() {
        int spanCount = getResources().getInteger(R.integer.main_spanCount);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, spanCount);
        fRecyclerView.setLayoutManager(layoutManager);

        favoriteApps = new ArrayList<>();
        favoriteAdapter = new AppListAdapter(mActivity, favoriteApps, AppDisplayType.FAVORITE);
        favoriteAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                AppVersion app = favoriteAdapter.getItem(position);
                if (app == null) {
                    return;
                }
                // A favorite entry whose app name equals this activity string opens the category
                // screen instead of launching an app. Request code 1013 makes onActivityResult
                // reload the favorites when that screen returns.
                if (TextUtils.equals("mo.gov.iam.AppCategoryActivity", app.getAppName())) {
                    AppCategoryActivity.startForResult(mActivity, 1013);
                    return;
                }
                AppLauncher.launch(mActivity, app);
            }
        });
        fRecyclerView.setAdapter(favoriteAdapter);
        fRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, getResources().getDimensionPixelOffset(R.dimen.dp_8), false));
    }

    private void setupScrollSnap() {
        // Once scrolling settles inside the banner area, snap to below the banner or back to the top
        RxNestedScrollView.scrollChangeEvents(mScrollView)
                .debounce(500, TimeUnit.MILLISECONDS)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ViewScrollChangeEvent>() {
                    @Override
                    public void accept(ViewScrollChangeEvent scrollViewScrollChangeEvent) throws Exception {
                        // No banner shown means there is nothing to snap to.
                        if (bannerHeight <= 0) {
                            return;
                        }
                        // Example with bannerHeight 378: scrollY 200 (above 189 and below 378)
                        // snaps to 378. scrollY 100 snaps back to 0, but only while the view can
                        // still scroll further down. scrollY 0, or 378 and more, is left alone.
                        mScrollView.post(() -> {
                            int scrollY = scrollViewScrollChangeEvent.getScrollY();
                            if (scrollY > (bannerHeight / 2) && scrollY < bannerHeight) {
                                mScrollView.smoothScrollTo(0, bannerHeight);
                            } else if (scrollY > 0 && scrollY <= bannerHeight / 2) {
                                if (mScrollView.canScrollVertically(1)) {
                                    mScrollView.smoothScrollTo(0, 0);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * App data counts as missing when AppVersionManager holds no stored app versions.
     */
    private boolean isAppDataMissing() {
        boolean missing = !AppVersionManager.hasAppVersions();
        return missing;
    }

    private void refreshContent() {
        // With no stored apps, pull-to-refresh is disabled and the empty view is shown instead.
        // Its click, onEmptyClick, retries through loadAppData.
        if (isAppDataMissing()) {
            mSwipeRefresh.setEnabled(false);
            showDefaultEmptyView();
            return;
        }

        mSwipeRefresh.setEnabled(true);
        hideEmptyView();
        // Banners come from cache here. The network path runs through loadHomeContent in
        // loadAppData.
        loadBanners(true);
        loadCaspImage();
        reloadFavoriteApps();
        updateEmployeeApps();

        // Only a running pull-to-refresh spinner is stopped, 500 ms later. The early return above
        // skips this step when data is missing.
        if (mSwipeRefresh.isRefreshing()) {
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefresh.setRefreshing(false);
                }
            }, 500);
        }
    }

    private void updateEmployeeApps() {
        // The section is shown only for an employee with a non-empty employee list. Otherwise, if
        // the section was ever built, it is emptied and hidden. If it was never built, nothing
        // happens.
        if (UserManager.getInstance().isEmployee()) {
            List<AppVersion> employeeVersions = AppVersionManager.getEmployeeVersions();
            if (!employeeVersions.isEmpty()) {
                showEmployeeSection();
                employeeApps.clear();
                employeeApps.addAll(employeeVersions);
                employeeAdapter.notifyDataSetChanged();
                return;
            }
        }
        if (employeeAdapter != null) {
            employeeApps.clear();
            employeeAdapter.notifyDataSetChanged();
            employeeView.setVisibility(View.GONE);
        }
    }

    private void reloadFavoriteApps() {
        // The new list is the result of getDisplayVersions(true), which replaces the old contents.
        if (favoriteApps == null) {
            favoriteApps = new ArrayList<>();
        } else {
            favoriteApps.clear();
        }
        favoriteApps.addAll(AppVersionManager.getDisplayVersions(true));
        favoriteAdapter.notifyDataSetChanged();
    }

    private void loadCaspImage() {
        // The shortcut is visible only while a version named "CASP" exists. Its icon falls back to
        // ic_pic both while loading and when the load fails.
        AppVersion caspApp = AppVersionManager.getVersionByAppName("CASP");
        if (caspApp != null) {
            caspView.setVisibility(View.VISIBLE);

            ImageLoader.with(mActivity)
                    .load(caspApp.getLocalizedIconUrl())
                    .placeholder(R.drawable.ic_pic)
                    .error(R.drawable.ic_pic)
                    .into(caspView);
            return;
        }

        caspView.setVisibility(View.GONE);
    }

    @OnClick(R.id.casp)
    protected void clickedCasp() {
        // The app is looked up again at click time, since stored versions may have changed after
        // the image was shown. If it is gone, the shortcut is hidden instead of launched.
        AppVersion caspApp = AppVersionManager.getVersionByAppName("CASP");
        if (caspApp == null) {
            caspView.setVisibility(View.GONE);
            return;
        }
        AppLauncher.launch(mActivity, caspApp);
    }


    private void startBannerSlide() {
        // The isTurning checks keep start and stop from running twice. onResume and
        // updateBannerIndicator can both call startBannerSlide.
        if (slideShowView != null && !slideShowView.isTurning()) {
            slideShowView.startTurning(5000);
        }
    }

    private void stopBannerSlide() {
        if (slideShowView != null && slideShowView.isTurning()) {
            slideShowView.stopTurning();
        }
    }

    @Override
    public void onPause() {
        // The slideshow turns only while the fragment is resumed: it stops on pause and starts
        // again on resume.
        stopBannerSlide();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startBannerSlide();
    }

    @OnClick(R.id.tips_view)
    protected void closedTipsView() {
        appTipsView.setVisibility(View.GONE);
    }

    private void syncApps() {
        // The blocking progress dialog appears only when there is no stored data to show.
        // Otherwise the sync runs silently in the background.
        if (isAppDataMissing()) {
            showProgressDialog(getString(R.string.loading));
        }
        AppVersionManager.getInstance().syncApps()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(HomeFragment.this.bindToLifecycle())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean) {
                            refreshContent();
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.error(LOG_TAG, "syncApps---", e);
                        hideProgressDialog();
                    }
                });
    }

    /**
     * The flag only picks the content cache mode: loadAppData(true) loads banners and
     * announcements with cache false, and loadAppData(false) loads them with cache true. The
     * content and topic syncs are started without waiting for them.
     */
    private void loadAppData(boolean showProgress) {
        syncApps();
        loadHomeContent(!showProgress);
        ContentSyncer.getInstance().sync();
        TopicManager.getInstance().syncTopics(false);
    }

    @Override
    public void onEmptyClick() {
        loadAppData(false);
    }

    /**
     * The login button shows logout while logged in and login otherwise. The profile icon shows
     * the account type (public entity, private entity or personal), a phone icon for a phone-only
     * registration, and is hidden when there is neither.
     */
    private void updateAccountButtons() {
        if (UserManager.getInstance().isLoggedIn()) {
            mLoginButton.setIconResource(R.drawable.ic_bar_logout_23dp);
            mLoginButton.setText(getString(R.string.account_logout));
        } else {
            mLoginButton.setIconResource(R.drawable.ic_bar_login_23dp);
            mLoginButton.setText(getString(R.string.account_login));
        }

        if (UserManager.getInstance().hasAccount()) {
            mProfile.setVisibility(View.VISIBLE);
            if (UserManager.getInstance().isPublicEntity()) {
                mProfile.setImageResource(R.drawable.ic_bar_public_legal);
            } else if (UserManager.getInstance().isPrivateEntity()) {
                mProfile.setImageResource(R.drawable.ic_bar_legal);
            } else {
                mProfile.setImageResource(R.drawable.ic_bar_personal);
            }
        } else if (UserManager.getInstance().isPhoneRegistered()) {
            mProfile.setVisibility(View.VISIBLE);
            mProfile.setImageResource(R.drawable.ic_bar_phone);
        } else {
            mProfile.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is opened. A return from the category screen (1013) reloads the
        // favorites whatever the result code.
        if (requestCode == 10111) {
            if (resultCode == Activity.RESULT_OK) {
                // 获取扫描结果
                String scanResult = ScanActivity.getScanResult(data);
                QrCodeLauncher.openScanResult(mActivity, scanResult);
            }
        } else if (requestCode == 1013) {
            reloadFavoriteApps();
        }
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        // A finished app-data sync triggers a full reload with cache false. Both bus subscriptions
        // touch views, so they are disposed at DESTROY_VIEW.
        EventBus.getInstance().observe(AppDataSyncEvent.class)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(appDataSyncEvent -> {
                    if (appDataSyncEvent.synced) {
                        AppLogger.verbose(LOG_TAG, "syncAppData");
                        loadAppData(true);
                    }
                });
        EventBus.getInstance().observe(EventMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .doOnNext(new Consumer<EventMessage>() {
                    @Override
                    public void accept(EventMessage eventMessage) throws Exception {
                        // Each event type redraws only the views it affects. Any other type is
                        // ignored.
                        switch (eventMessage.getType()) {
                            case LOGIN:
                            case LOGOUT:
                            case PHONE_REGISTER:
                            case PHONE_UNREGISTER:
                                updateAccountButtons();
                                break;
                            case EMPLOYEE_CHANGED:
                                updateEmployeeApps();
                                break;
                            case APP_VERSION_CHANGED:
                                reloadFavoriteApps();
                                updateEmployeeApps();
                                break;
                            case NETWORK_CHANGED:
                                // A NETWORK_CHANGED event without a NetworkState payload is
                                // treated as WIFI, which hides the offline tip.
                                if (eventMessage.getData() instanceof NetworkState) {
                                    updateNetworkTips((NetworkState) eventMessage.getData());
                                } else {
                                    updateNetworkTips(NetworkState.WIFI);
                                }
                                break;
                        }
                    }
                })
                .subscribe();
    }

    // 更新公告
    private void updateAnnouncements(List<Announcement> announcements) {
        // Announcements are joined into one line, each with a leading space, and carriage returns
        // and line feeds are removed. For example "A" and "B\nC" become " A BC". An empty result
        // hides the strip.
        if (announcements == null || announcements.isEmpty()) {
            announcementTextview.setText("");
            announcementTextview.setVisibility(View.GONE);
        } else {
            StringBuffer displayContent = new StringBuffer();
            for (Announcement announcement : announcements) {
                displayContent.append(" " + announcement.getDisplayContent());
            }
            String lineContent = displayContent.toString().replaceAll("\r|\n", "");
            if (TextUtils.isEmpty(lineContent)) {
                announcementTextview.setText("");
                announcementTextview.setVisibility(View.GONE);
            } else {
                // Identical text returns early and leaves the view untouched, so a refresh with
                // unchanged content does not reset it.
                if (TextUtils.equals(lineContent, announcementTextview.getText())) {
                    return;
                }
                announcementTextview.setText(lineContent);
                announcementTextview.setVisibility(View.VISIBLE);
            }
        }
    }

    // 更新轮播图
    private synchronized void updateBanners(List<Banner> banners) {
        // The banner height is 0.35 of the screen width, truncated. For example a 1080 px wide
        // screen gives a height of 378 px.
        double widthHeightScale = 0.35d;
        int screenWidth = DisplayUtils.getScreenWidth(mActivity);
        int screenHeight = (int) (screenWidth * widthHeightScale);
        if (bannerAdapter == null) {
            // With no adapter yet, an empty list does nothing, so the adapter is created only once
            // there is real content.
            if (banners.isEmpty()) {
                return;
            }
            bannerAdapter = new AbstractPagerAdapter<Banner>(mActivity, R.layout.home_banner_item_layout, banners) {
                @Override
                public void convert(View itemView, int position, final Banner data) {
                    ImageView displayImage = itemView.findViewById(R.id.image);
                    ImageLoader.with(HomeFragment.this)
                            .load(data.getDisplayImageUrl())
                            .placeholder(R.drawable.ic_pic)
                            .error(R.drawable.ic_pic)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // The item view's tag records whether its image loaded (true)
                                    // or failed (false). Returning false lets Glide go on to set
                                    // the image or the error drawable.
                                    if (itemView != null) {
                                        itemView.setTag(false);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    if (itemView != null) {
                                        itemView.setTag(true);
                                    }
                                    return false;
                                }
                            })
                            .into(displayImage);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A banner opens a web page, titled with its display name, only when
                            // it has a non-empty web URL.
                            String webUrl = data.getDisplayWebUrl();
                            if (!TextUtils.isEmpty(webUrl)) {
                                WebViewActivity.openUrlWithTitle(mActivity, webUrl, data.getDisplayName());
                            }
                        }
                    });
                }
            };
            // This cast requires the slideshow's parent to be a LinearLayout. Height and
            // bannerHeight are set together so the snapping sees the same value.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slideShowView.getLayoutParams();
            layoutParams.height = screenHeight;
            bannerHeight = screenHeight;
            slideShowView.setLayoutParams(layoutParams);
            slideShowView.setAdapter(bannerAdapter)
                    .setPointSize(getResources().getDimensionPixelOffset(R.dimen.dp_16))
                    .setPointSpace(getResources().getDimensionPixelOffset(R.dimen.dp_8))
                    .setPageIndicator(new int[]{R.drawable.shape_circle_normal, R.drawable.shape_circle_selected}, getResources().getDimensionPixelOffset(R.dimen.dp_10));
            updateBannerIndicator(banners);
        } else {
            if (banners.isEmpty()) {
                // An empty update collapses the slideshow to height 0 and resets bannerHeight,
                // which also turns off scroll snapping. The adapter is kept for reuse.
                stopBannerSlide();
                bannerAdapter.mDatas.clear();
                slideShowView.notifyDataSetChanged();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slideShowView.getLayoutParams();
                layoutParams.height = 0;
                bannerHeight = 0;
                slideShowView.setLayoutParams(layoutParams);
                return;
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slideShowView.getLayoutParams();
            // Height 0 means the slideshow was collapsed by an earlier empty update, so its height
            // is restored here.
            if (layoutParams.height == 0) {
                layoutParams.height = screenHeight;
                bannerHeight = screenHeight;
                slideShowView.setLayoutParams(layoutParams);
            }

            bannerAdapter.mDatas.clear();
            bannerAdapter.mDatas.addAll(banners);
            // The same adapter is set again after its data was replaced, so the slideshow rebinds
            // to the new pages.
            slideShowView.setAdapter(bannerAdapter)
                    .setPointSize(getResources().getDimensionPixelOffset(R.dimen.dp_16))
                    .setPointSpace(getResources().getDimensionPixelOffset(R.dimen.dp_8))
                    .setPageIndicator(new int[]{R.drawable.shape_circle_normal, R.drawable.shape_circle_selected}, getResources().getDimensionPixelOffset(R.dimen.dp_10));
            updateBannerIndicator(banners);
        }
    }

    private void updateNetworkTips(@NonNull NetworkState networkState) {
        // The tip is shown only when there is no network at all.
        if (NetworkState.NONE.equals(networkState)) {
            appTipsView.setVisibility(View.VISIBLE);
        } else {
            appTipsView.setVisibility(View.GONE);
        }
    }
    private void updateBannerIndicator(List<Banner> banners) {
        // Looping, auto-turning and manual swiping are all on only with two or more banners. With
        // a single banner it stays static.
        slideShowView.setCanLoop(banners.size() > 1);
        slideShowView.setCanTurn(banners.size() > 1);
        slideShowView.setManualPageable(banners.size() > 1);
        startBannerSlide();
    }

    private void loadAnnouncements(boolean cache) {
        ContentRepository.getAnnouncements(cache)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(HomeFragment.this.bindToLifecycle())
                .subscribe(new Observer<List<Announcement>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Announcement> announcements) {
                        AppLogger.verbose(LOG_TAG, "loadAppAnnouncement >> onResponse");
                        updateAnnouncements(announcements);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the current announcement text stays as it
                        // is.
                        AppLogger.error(LOG_TAG, "loadAppAnnouncement >> error ", e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    private void loadBanners(boolean cache) {
        ContentRepository.getBanners(cache)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(HomeFragment.this.bindToLifecycle())
                .flatMap(new Function<List<Banner>, ObservableSource<List<Banner>>>() {
                    @Override
                    public ObservableSource<List<Banner>> apply(List<Banner> banners) throws Exception {
                        // Only banners with a display image URL are kept. This step runs after
                        // observeOn, on the main thread, where updateBanners also writes mDatas.
                        List<Banner> newBanners = new ArrayList<>();
                        for (Banner banner : banners) {
                            if (banner.hasDisplayImageUrl()) {
                                newBanners.add(banner);
                            }
                        }
                        // Matching size plus containsAll (using Banner equality) emits nothing, so
                        // an unchanged set does not rebuild the slideshow. Order is not compared:
                        // current [A, B] and new [B, A] count as unchanged.
                        if (bannerAdapter != null && bannerAdapter.mDatas.size() == newBanners.size() && bannerAdapter.mDatas.containsAll(newBanners)) {
                            return Observable.empty();
                        }
                        return Observable.just(newBanners);
                    }
                })
                .subscribe(new Observer<List<Banner>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Banner> banners) {
                        AppLogger.verbose(LOG_TAG, "loadAppBanner >> onResponse");
                        updateBanners(banners);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.error(LOG_TAG, "loadAppBanner >> error ", e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Banners and announcements load as two independent streams, and a failure in one does not
     * stop the other.
     */
    private void loadHomeContent(boolean cache) {
        loadBanners(cache);
        loadAnnouncements(cache);
    }

    /**
     * Called at the end of init, after scroll snapping is set up.
     */
    private void onViewsReady() {
    }



}
