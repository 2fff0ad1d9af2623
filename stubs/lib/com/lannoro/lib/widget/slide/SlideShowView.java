// Stand-in for the carousel widget of the com.lannoro.lib utility library (proprietary, served by
// no registry): a ViewPager of pages from a PagerAdapter, with a row of indicator points, optional
// endless looping, optional automatic turning and optional manual swiping.
package com.lannoro.lib.widget.slide;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlideShowView extends FrameLayout {

    /** In loop mode the pager shows this many copies of the pages and starts in the middle. */
    private static final int LOOP_COPIES = 200;

    private final SlidePager viewPager;
    private final LinearLayout indicatorLayout;
    private final LoopAdapter loopAdapter = new LoopAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PagerAdapter adapter;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private boolean canLoop = true;
    private boolean canTurn = true;
    private boolean turning;
    private long turningTime = 5000;
    private int pointSize;
    private int pointSpace;
    private int[] indicatorRes;
    private int indicatorMarginBottom;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (!turning || !canTurn || getRealCount() <= 1) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= loopAdapter.getCount()) {
                // The end of the pager: back to the first page (in loop mode, to its middle copy).
                viewPager.setCurrentItem(startOf(0), false);
            } else {
                viewPager.setCurrentItem(next, true);
            }
            handler.postDelayed(this, turningTime);
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        pointSize = (int) (8 * density);
        pointSpace = (int) (6 * density);
        indicatorMarginBottom = (int) (10 * density);

        viewPager = new SlidePager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        addView(indicatorLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null && getRealCount() > 0) {
                    onPageChangeListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (onPageChangeListener != null && getRealCount() > 0) {
                    onPageChangeListener.onPageSelected(toReal(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Shows the pages of adapter from the first one.
     */
    public SlideShowView setAdapter(PagerAdapter adapter) {
        // The old pages go back to the old adapter before the new one takes over.
        viewPager.setAdapter(null);
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        viewPager.setAdapter(loopAdapter);
        viewPager.setCurrentItem(startOf(0), false);
        buildIndicator();
        return this;
    }

    public SlideShowView setPointSize(int pointSize) {
        this.pointSize = pointSize;
        buildIndicator();
        return this;
    }

    public SlideShowView setPointSpace(int pointSpace) {
        this.pointSpace = pointSpace;
        buildIndicator();
        return this;
    }

    /**
     * @param res          two drawables: a point for the other pages, then the point of the page shown
     * @param marginBottom gap between the points and the bottom edge, in px
     */
    public SlideShowView setPageIndicator(int[] res, int marginBottom) {
        this.indicatorRes = res;
        this.indicatorMarginBottom = marginBottom;
        buildIndicator();
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setCanLoop(boolean canLoop) {
        if (this.canLoop == canLoop) {
            return;
        }
        int current = getCurrentItem();
        this.canLoop = canLoop;
        loopAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(startOf(current), false);
    }

    public void setCanTurn(boolean canTurn) {
        this.canTurn = canTurn;
        handler.removeCallbacks(turnTask);
        if (canTurn && turning) {
            handler.postDelayed(turnTask, turningTime);
        }
    }

    public void setManualPageable(boolean manualPageable) {
        viewPager.pageable = manualPageable;
    }

    public boolean isTurning() {
        return turning;
    }

    /**
     * Turns to the next page every turningTime ms while turning is allowed (setCanTurn).
     */
    public void startTurning(long turningTime) {
        this.turningTime = turningTime;
        handler.removeCallbacks(turnTask);
        turning = true;
        if (canTurn) {
            handler.postDelayed(turnTask, turningTime);
        }
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            // The adapter's observer refreshes this view.
            adapter.notifyDataSetChanged();
        } else {
            refresh();
        }
    }

    /**
     * The index in the adapter of the page shown.
     */
    public int getCurrentItem() {
        return getRealCount() > 0 ? toReal(viewPager.getCurrentItem()) : 0;
    }

    /**
     * Shows the page at index of the adapter.
     */
    public void setcurrentitem(int index) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return;
        }
        int current = viewPager.getCurrentItem();
        viewPager.setCurrentItem(current - toReal(current) + index, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No turning under the finger; it resumes when the finger is lifted.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(turnTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (turning && canTurn) {
                handler.removeCallbacks(turnTask);
                handler.postDelayed(turnTask, turningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning && canTurn) {
            handler.removeCallbacks(turnTask);
            handler.postDelayed(turnTask, turningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        int current = getCurrentItem();
        loopAdapter.notifyDataSetChanged();
        int realCount = getRealCount();
        if (realCount > 0) {
            viewPager.setCurrentItem(startOf(Math.min(current, realCount - 1)), false);
        }
        buildIndicator();
    }

    private int getRealCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    private boolean looping() {
        return canLoop && getRealCount() > 1;
    }

    private int toReal(int position) {
        return position % getRealCount();
    }

    /**
     * The pager position of the page at index; in loop mode the copy in the middle.
     */
    private int startOf(int index) {
        return looping() ? getRealCount() * (LOOP_COPIES / 2) + index : index;
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.bottomMargin = indicatorMarginBottom;
        indicatorLayout.setLayoutParams(params);
        int realCount = getRealCount();
        if (indicatorRes == null || realCount <= 1) {
            indicatorLayout.setVisibility(View.GONE);
            return;
        }
        indicatorLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < realCount; i++) {
            ImageView point = new ImageView(getContext());
            point.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(pointSize, pointSize);
            pointParams.leftMargin = pointSpace / 2;
            pointParams.rightMargin = pointSpace - pointSpace / 2;
            indicatorLayout.addView(point, pointParams);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicatorRes == null || indicatorRes.length < 2) {
            return;
        }
        int current = getCurrentItem();
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(i == current ? indicatorRes[1] : indicatorRes[0]);
        }
    }

    /**
     * Hands the pages of the caller's adapter to the pager, repeated LOOP_COPIES times in loop
     * mode.
     */
    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int realCount = getRealCount();
            return looping() ? realCount * LOOP_COPIES : realCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            int realCount = getRealCount();
            adapter.destroyItem(container, realCount > 0 ? toReal(position) : position, object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return adapter != null && adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * A ViewPager whose swiping can be switched off.
     */
    private static class SlidePager extends ViewPager {
        boolean pageable = true;

        SlidePager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return pageable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return pageable && super.onTouchEvent(ev);
        }
    }
}
