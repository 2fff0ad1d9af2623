package mo.gov.iam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A message row that slides left to reveal the delete button behind it. Its one child is a
 * horizontal row: the content, as wide as the screen, then the delete button. A swipe past half the
 * button's width opens the row fully, a shorter one springs back; close() slides it shut.
 */
public class SlidingView extends HorizontalScrollView {

    public SlidingView(Context context) {
        this(context, null);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // No scrollbar and no overscroll glow. Nothing can scroll past the ends, so scrollX stays
        // between 0 and the menu width.
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Width of the part that can be revealed: the last view of the child row.
     */
    public int getMenuWidth() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        // With two or more views in the row, the last one is the menu. A GONE menu counts as 0
        // wide, so settle() always closes the row.
        if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1) {
            ViewGroup row = (ViewGroup) child;
            View menu = row.getChildAt(row.getChildCount() - 1);
            return menu.getVisibility() == GONE ? 0 : menu.getWidth();
        }
        // Without a separate menu view, whatever overflows the view counts as menu. For example, a
        // 1200 px child in a 1000 px view gives 200.
        return Math.max(0, child.getWidth() - getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // A recycled row starts shut.
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // super still gets UP and CANCEL so it ends its drag. settle() then picks the end
            // position, and returning true keeps the gesture consumed.
            super.onTouchEvent(ev);
            settle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityX) {
        // Flings are replaced by settle(), so the row never stops half open.
    }

    public final void settle() {
        int menuWidth = getMenuWidth();
        // For example, a 240 px menu opens from scrollX 120 upward and closes at 119 or less.
        if (menuWidth > 0 && getScrollX() >= menuWidth / 2) {
            open();
        } else {
            close();
        }
    }

    public boolean isOpen() {
        // Any partial scroll counts as open, including while the row is still settling.
        return getScrollX() > 0;
    }

    public void open() {
        smoothScrollTo(getMenuWidth(), 0);
    }

    public void close() {
        smoothScrollTo(0, 0);
    }
}
