/*
 * Shows a three-page image guide in the user's language and, when start is tapped, records that
 * the guide was seen and opens the main screen. An intent carrying the nav extra shows the guide
 * inside the standard framed layout with a title; otherwise it fills the screen under a
 * transparent status bar. The start button is throttled so that quick repeated taps open the main
 * screen once.
 */
package mo.gov.iam.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding3.view.RxView;
import com.lannoro.lib.widget.slide.AbstractPagerAdapter;
import com.lannoro.lib.widget.slide.SlideShowView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.language.LanguageType;
import mo.gov.iam.language.LanguageUtils;

import app.prefs.PrefKeys;

public class GuideActivity extends CustomActivity {

    @BindView(R.id.guide)
    public SlideShowView slideShowView;
    @BindView(R.id.btn_start)
    public FancyButton btnStart;

    public static Intent createIntent(Context context) {
        return new Intent(context, GuideActivity.class);
    }

    /**
     * Only the presence of the nav key matters, since initLayout checks hasExtra and never reads
     * the value.
     */
    public static Intent createNavIntent(Context context) {
        final Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra("nav", true);
        return intent;
    }

    /**
     * Sets the firstStart preference to true once the start button is pressed.
     */
    public static void markGuideShown() {
        PrefKeys.firstStart.setValue(true);
    }

    @Override
    public void initLayout() {
        if (getIntent().hasExtra("nav")) {
            setBodyLayout(R.layout.activity_guide, getString(R.string.setting_used));
        } else {
            setTransParentStatusBar();
            setContentView(R.layout.activity_guide);
        }

    }

    @Override
    public void bindViews() {
        super.bindViews();

        setupSlideShow();

        // Throttling drops further taps within two seconds of the first, so the preference write
        // and activity start happen once per burst.
        addDisposable(RxView.clicks(btnStart)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        markGuideShown();

                        // Full-screen display is cleared for the window before MainActivity opens
                        // and this activity finishes.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    }
                }));
    }

    public final void setupSlideShow() {

        ArrayList<Integer> icons = new ArrayList<>();
        LanguageType type = LanguageUtils.getCurrentLanaguage(this);
        // The zh image set sits in the default branch, so any language type other than ZH_CN, EN
        // and PT gets it.
        switch (type) {
            case ZH_CN:
                icons.add(R.drawable.guide1_cn);
                icons.add(R.drawable.guide2_cn);
                icons.add(R.drawable.guide3_cn);
                break;
            case EN:
                icons.add(R.drawable.guide1_en);
                icons.add(R.drawable.guide2_en);
                icons.add(R.drawable.guide3_en);
                break;
            case PT:
                icons.add(R.drawable.guide1_pt);
                icons.add(R.drawable.guide2_pt);
                icons.add(R.drawable.guide3_pt);
                break;
            default:
                icons.add(R.drawable.guide1_zh);
                icons.add(R.drawable.guide2_zh);
                icons.add(R.drawable.guide3_zh);
                break;
        }

        icons.size();
        // Each page loads its drawable resource id into the banner layout's image view through
        // Glide.
        AbstractPagerAdapter<Integer> pagerAdapter = new AbstractPagerAdapter<Integer>(this, R.layout.item_home_banner, icons) {
            @Override
            public void convert(View itemView, int position, Integer item) {
                ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
                Glide.with(mContext)
                        .load(item)
                        .into(imageView);
            }
        };

        slideShowView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        slideShowView.setCanLoop(false);
        slideShowView.setCanTurn(false);
        // The page indicator gets a normal and a selected dot drawable, with sizes taken from
        // dimension resources.
        slideShowView.setAdapter(pagerAdapter)
                .setPointSize(getResources().getDimensionPixelOffset(R.dimen.dp_15))
                .setPointSpace(getResources().getDimensionPixelOffset(R.dimen.dp_8))
                .setPageIndicator(new int[]{R.drawable.shape_circle_normal, R.drawable.shape_circle_guide_selected}, getResources().getDimensionPixelOffset(R.dimen.dp_20));

        // The start button is shown as soon as the slides are set up, not only on the last page.
        btnStart.setVisibility(View.VISIBLE);
    }
}
