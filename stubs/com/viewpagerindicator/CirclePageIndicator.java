// Stand-in for ViewPagerIndicator (com.viewpagerindicator): a row of circles under a ViewPager,
// the current page's circle filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Listens to the pager it is given. Without snap, the filled circle follows the scroll; with
 * snap it moves only when a page is selected.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * This stub has no touch handling, unlike ViewPagerIndicator's CirclePageIndicator, which
     * turns to the previous or next page on a tap to the left or right of its centre.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    private ViewPager viewPager;
    private int currentPage;
    private int snapPage;
    private float pageOffset;
    private int scrollState;
    private boolean snap;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x00000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = snapPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = snapPage = item;
        invalidate();
    }

    /** With snap, the filled circle jumps to the selected page instead of following the scroll. */
    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    private int pageCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    /**
     * ViewPagerIndicator also passes each of these three page-change calls on to a listener set
     * through setOnPageChangeListener; this stub keeps no such listener and only updates its own
     * state.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            snapPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius
                + strokePaint.getStrokeWidth());
        int height = (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }
        float spacing = radius * 3;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + radius + (contentWidth - (count * 2 * radius + (count - 1) * radius)) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        float strokeRadius = radius - strokePaint.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * spacing;
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, centerY, strokeRadius, pagePaint);
            }
            if (strokeRadius != radius) {
                canvas.drawCircle(cx, centerY, radius, strokePaint);
            }
        }

        float position = snap ? snapPage : currentPage + pageOffset;
        canvas.drawCircle(left + position * spacing, centerY, radius, fillPaint);
    }
}
