/*
 * Shows a pull-to-refresh list of places under a header, filling it first from a per-language disk
 * cache and then from the network. loadPlaces reads the cache: on success it shows the cached list
 * and calls requestPlaces quietly with the cached date, and on failure it calls requestPlaces with
 * a progress dialog and no date. A good response replaces the contents of the shared places list,
 * which PlaceAdapter reads directly, and is written back to the cache. Event-bus events scroll the
 * list to the top or raise the window brightness. The static trigger and getter methods let
 * callbacks and the adapter classes reach the activity's members.
 */
package mo.gov.iam.iamfriends.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.gson.Gson;
import com.jakewharton.rxbinding3.view.RxView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.api.ResponseData;
import mo.gov.iam.iamfriends.dialog.SwitchCardDialog;
import mo.gov.iam.iamfriends.event.HeaderEvent;
import mo.gov.iam.iamfriends.model.Place;
import mo.gov.iam.iamfriends.model.PlaceList;

import app.api2.CardApi;
import app.api2.LanguageUtils2;
import app.cache.CacheManager;
import app.cache.CacheManager.EmptyStringObserver;
import app.card.CardRepository;
import app.log.AppLogger;
import app.model.Flag;
import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.rx.EventBus;
import app.ui.headerfooter.HeaderFooterAdapter;
import app.util.DisplayUtils;

public class IAMHomeActivity extends CustomActivity {

    /**
     * Cache key for the saved place list; the language name is appended once, when the class is
     * initialised, so cached lists of different languages use different keys.
     */
    public final static String PLACE_LIST_KEY = "IAM_PLACE_LIST_" + CustomApplication.getCurrentLanguageName();

    /**
     * 是否设置过亮度
     */
    public boolean brightnessAdjusted;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.iv_close)
    public AppCompatImageButton ivClose;

    @BindView(R.id.pullRefresh)
    public SwipeRefreshLayout mSwipeRefresh;
    /**
     * Created in setupViews; showEmptyView, hideEmptyView and updatePlaces all use it, so they
     * must not run before the views are bound.
     */
    public HeaderFooterAdapter<Place> adapter;

    /**
     * The same list instance is handed to PlaceAdapter; updatePlaces changes its contents in
     * place, so replacing the reference would detach it from the adapter.
     */
    public List<Place> places = new ArrayList<>();


    public static void start(Context context) {
        Intent intent = new Intent(context, IAMHomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as start, but the TO_OPEN extra makes onCreate open the card switch dialog at once.
     */
    public static void startWithCardSwitch(Context context) {
        Intent intent = new Intent(context, IAMHomeActivity.class);
        intent.putExtra("TO_OPEN", true);
        context.startActivity(intent);
    }

    // 供回调和适配器访问的静态方法
    public static void triggerCardRefresh(IAMHomeActivity activity) {
        activity.postCardRefreshEvent();
    }

    public static void triggerPlaceLoad(IAMHomeActivity activity) {
        activity.loadPlaces();
    }

    public static List<Place> getPlaces(IAMHomeActivity activity) {
        return activity.places;
    }

    public static void triggerShowEmpty(IAMHomeActivity activity) {
        activity.showEmptyView();
    }

    public static void triggerHideEmpty(IAMHomeActivity activity) {
        activity.hideEmptyView();
    }

    /**
     * All five tag getters return the same activity tag, which is used for logging and for showing
     * dialogs.
     */
    public static String getTagForImage(IAMHomeActivity activity) {
        return activity.tag;
    }

    public static String getTagForDetail(IAMHomeActivity activity) {
        return activity.tag;
    }

    public static String getTagForSave(IAMHomeActivity activity) {
        return activity.tag;
    }

    public static String getTagForSaveError(IAMHomeActivity activity) {
        return activity.tag;
    }

    public static String getTagForError(IAMHomeActivity activity) {
        return activity.tag;
    }

    public static void triggerRequestPlaces(IAMHomeActivity activity, String cacheDate, boolean showLoading) {
        activity.requestPlaces(cacheDate, showLoading);
    }

    public static void triggerUpdatePlaces(IAMHomeActivity activity, List<Place> places) {
        activity.updatePlaces(places);
    }

    public static void triggerSavePlaces(IAMHomeActivity activity, PlaceList placeList) {
        activity.savePlaceList(placeList);
    }

    @Override
    public void loadData() {
        // Loading starts with the cache-then-network sequence of loadPlaces.
        loadPlaces();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent bars are dropped so the transparent status bar colour set below takes
            // effect; layout-fullscreen lets content draw behind the bar, and the light-status-bar
            // flag keeps its icons dark.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            // ivClose must already be bound when super.onCreate returns; the top margin equal to
            // the status bar height keeps the close button from sitting under the now transparent
            // bar.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivClose.getLayoutParams();

            layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.dp_12),
                    DisplayUtils.getStatusBarHeight(this),
                    0, 0);

        }

        // Set only by startWithCardSwitch; a plain start leaves it false.
        boolean isSwitch = getIntent().getBooleanExtra("TO_OPEN", false);

        if (isSwitch) {
            SwitchCardDialog.show2(tag, this);
        }
    }

    @Override
    public void bindViews() {
        super.bindViews();
        setupViews();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_iamfriends_cardlist);
    }

    /**
     * 读取系统亮度值
     */
    public final int readSystemBrightness() {
        // Stays 0 when the setting cannot be read; onBrightnessChanged then treats 0 as below the
        // 200 threshold when enabling, and as nothing to restore when disabling.
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    public View emptyView;

    /**
     * Reads the cached JSON on the IO thread and handles it on the main thread, stopping at
     * activity destroy. A cache hit shows the list at once and calls requestPlaces without a
     * progress dialog, passing the cached date. A read error calls requestPlaces with a dialog and
     * no date, so the request uses the default cache time.
     */
    public final void loadPlaces() {

        CacheManager.readData(PLACE_LIST_KEY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new EmptyStringObserver() {
                    @Override
                    public void onNext(String value) {
                        PlaceList placeList = new Gson().fromJson(value, PlaceList.class);
                        triggerUpdatePlaces(IAMHomeActivity.this, placeList.getList());
                        triggerRequestPlaces(IAMHomeActivity.this, placeList.getCacheDate(), false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        triggerRequestPlaces(IAMHomeActivity.this, null, true);
                    }
                });


    }

    /**
     * Asks CardRepository to refresh cards and, on success, posts a REFRESH_CARD HeaderEvent,
     * which this activity's own HeaderEvent subscriber turns into a scroll to the top. Errors are
     * ignored.
     */
    public final void postCardRefreshEvent() {
        CardRepository
                .getInstance()
                .refreshCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SingleObserver<Boolean>() {

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        EventBus.getInstance().post(new HeaderEvent(HeaderEvent.Event.REFRESH_CARD));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Fetches the place list from CardApi with a quoted cache time and the language code; the
     * progress dialog is shown and dismissed only when showLoading is true.
     */
    public final void requestPlaces(String cacheDate, boolean showLoading) {
        if (showLoading)
            showProgress("");

        // 没有缓存时间时使用的默认值
        String apiCacheTime = "\"2019/1/1 11:11:11\"";

        // A non-empty cacheDate is parsed with the Date(String) constructor, reformatted as
        // yyyy/MM/dd HH:mm:ss and wrapped in double quotes like the default; a null or empty one
        // keeps the default.
        if (!TextUtils.isEmpty(cacheDate)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            apiCacheTime = format.format(new Date(cacheDate));
            apiCacheTime = "\"" + apiCacheTime + "\"";
        }

        AppLogger.verbose(tag, "apiCacheTime:" + apiCacheTime);

        ApiClient.getInstance()
                .createAuthService(CardApi.class)
                .fetchPlaceList(apiCacheTime, LanguageUtils2.getLanguageCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ResponseCallback<ResponseData<PlaceList>>() {

                    @Override
                    public void onError(int errorCode, ExceptionHandle.ApiException ex) {
                        super.onError(errorCode, ex);
                        AppLogger.verbose(getTagForError(IAMHomeActivity.this), "errorCode:"
                                + errorCode + " message:" + ex.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        if (showLoading)
                            dismissProgress();

                        // The footer follows the list held at this point: the empty view when no
                        // places are held, otherwise the empty view is removed.
                        if (getPlaces(IAMHomeActivity.this) == null || getPlaces(IAMHomeActivity.this).size() == 0) {
                            triggerShowEmpty(IAMHomeActivity.this);
                        } else {
                            triggerHideEmpty(IAMHomeActivity.this);
                        }

                        // Stops a pull-to-refresh spinner half a second after the request
                        // finishes.
                        if (mSwipeRefresh.isRefreshing()) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefresh.setRefreshing(false);
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onResponse(ResponseData<PlaceList> placeListResponseData) {
                        // A response without details or without a list leaves both the shown list
                        // and the cache unchanged.
                        if (placeListResponseData.details != null && placeListResponseData.details.getList() != null) {
                            triggerUpdatePlaces(IAMHomeActivity.this, placeListResponseData.details.getList());
                            triggerSavePlaces(IAMHomeActivity.this,placeListResponseData.details);
                        }
                    }
                });

    }

    public final void showEmptyView() {
        // The empty view is inflated once and reused; its refresh button repeats the network
        // request with a progress dialog and no cache date.
        if (emptyView == null) {
            emptyView = View.inflate(context, R.layout.iamfriends_view_empty, null);
            FancyButton button = (FancyButton) emptyView.findViewById(R.id.btn_refresh);
            TextView tv_text = emptyView.findViewById(R.id.tv_text);

            tv_text.setText(getString(R.string.empty_page_click));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    triggerRequestPlaces(IAMHomeActivity.this, null, true);
                }
            });
        }
        adapter.addFooter(emptyView);
    }

    public final void hideEmptyView() {
        if (emptyView != null) {
            adapter.removeFooter(emptyView);
        }
    }

    /**
     * Pull-to-refresh starts both a card refresh and a fresh cache-then-network place load;
     * PlaceAdapter is attached over the shared places list with one header view.
     */
    public final void setupViews() {
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setEnabled(true);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                triggerCardRefresh(IAMHomeActivity.this);
                triggerPlaceLoad(IAMHomeActivity.this);
            }
        });
        adapter = new PlaceAdapter(this, context, R.layout.iamfriends_place_item, places);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter);

        adapter.addHeader(View.inflate(context, R.layout.iamfriends_home_header_container, null));
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // throttleFirst ignores further taps on the close button for 2 seconds after the first, so
        // a quick double tap calls finish only once.
        addDisposable(RxView.clicks(ivClose)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        finish();
                    }
                }));

        // Any HeaderEvent, including the REFRESH_CARD one posted by postCardRefreshEvent, scrolls
        // the list back to the header.
        EventBus
                .getInstance()
                .observe(HeaderEvent.class)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<HeaderEvent>() {
                    @Override
                    public void accept(HeaderEvent headerEvent) throws Exception {
                        mRecyclerView.scrollToPosition(0);
                    }
                })
                .subscribe();

        // Flag events switch the brightness boost on or off through onBrightnessChanged.
        EventBus
                .getInstance()
                .observe(Flag.class)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Flag>() {
                    @Override
                    public void accept(Flag flag) throws Exception {
                        onBrightnessChanged(flag);
                    }
                }).subscribe();
    }

    /**
     * Writes the place list's string form under PLACE_LIST_KEY, which loadPlaces later parses back
     * with Gson. The outcome is only logged, and this subscription is not bound to the activity
     * lifecycle.
     */
    public final void savePlaceList(PlaceList placeList) {
        CacheManager.writeData(PLACE_LIST_KEY, placeList.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        AppLogger.verbose(getTagForSave(IAMHomeActivity.this), "save success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLogger.debug(getTagForSaveError(IAMHomeActivity.this), "save error" + throwable.getMessage());
                    }
                });
    }

    /**
     * Clears and refills the shared list instead of replacing it, then tells the adapter to
     * redraw.
     */
    public final void updatePlaces(List<Place> places) {
        IAMHomeActivity.this.places.clear();
        IAMHomeActivity.this.places.addAll(places);
        adapter.notifyDataSetChanged();
    }


    /**
     * With the flag on, sets this window to 200 unless the system brightness is already 200 or
     * more, and marks that it did so. With the flag off, and only after such a change, sets the
     * window to the current system value and clears the mark; a system value of 0 or less leaves
     * the mark set. Exceptions are swallowed, so the mark changes only when setScreenBrightness
     * returns normally. Example: system 120, flag on gives 200/255 ≈ 0.78; flag off then gives
     * 120/255 ≈ 0.47.
     */
    public void onBrightnessChanged(Flag flag) {
        if (flag.enabled) {
            int brightness = readSystemBrightness();

            AppLogger.info(tag, "SystemBrightness: " + brightness);
            if (brightness >= 200) {
                return;
            }
            try {
                setScreenBrightness(200);
                brightnessAdjusted = true;
            } catch (Exception e) {
                //do nothing
            }
        } else if (brightnessAdjusted) {
            int brightness = readSystemBrightness();
            if (brightness <= 0) {
                return;
            }
            try {
                setScreenBrightness(brightness);
                brightnessAdjusted = false;
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    /**
     * Overrides brightness for this window only, scaling the 0–255 system range to 0–1. A value of
     * -1 maps to -1f, which lets the window follow the system setting; 0 or less becomes 1, so the
     * window is never set fully dark. Example: 200 gives 200/255f ≈ 0.784.
     */
    public final void setScreenBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        if (brightness != -1) {
            if (brightness <= 0) {
                brightness = 1;
            }
            layoutParams.screenBrightness = brightness / 255f;
        } else {
            layoutParams.screenBrightness = -1f;
        }
        window.setAttributes(layoutParams);
    }


}
