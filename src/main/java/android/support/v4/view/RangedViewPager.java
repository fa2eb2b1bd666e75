package android.support.v4.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose touch paging can be switched off, or limited to a contiguous range of pages.
 * Paging from code (setCurrentItem) is never limited.
 */
public class RangedViewPager extends ViewPager {

    private boolean swipeable = true;
    private boolean contiguousRangeEnabled;
    private int rangeFirst;
    private int rangeLast = Integer.MAX_VALUE;
    private float downX;

    public RangedViewPager(Context context) {
        super(context);
    }

    public RangedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** False turns off touch paging entirely. */
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    /** While enabled, swiping only moves between the pages of {@link #setSwipeableContiguousRange}. */
    public void setContiguousRangeEnabled(boolean enabled) {
        this.contiguousRangeEnabled = enabled;
    }

    /** The pages first..last (inclusive) that swiping may move between while the range is enabled. */
    public void setSwipeableContiguousRange(int first, int last) {
        this.rangeFirst = Math.min(first, last);
        this.rangeLast = Math.max(first, last);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeable) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (blocksSwipe(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeable) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (blocksSwipe(ev)) {
            // Consumed without paging, so the pager stays on its page.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Whether this move would page out of the allowed range. */
    private boolean blocksSwipe(MotionEvent ev) {
        if (!contiguousRangeEnabled || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        int current = getCurrentItem();
        float dx = ev.getX() - downX;
        // A swipe to the right shows the previous page, to the left the next one.
        boolean towardsPrevious = dx > 0;
        if (towardsPrevious) {
            return current <= rangeFirst;
        }
        return dx < 0 && current >= rangeLast;
    }
}
