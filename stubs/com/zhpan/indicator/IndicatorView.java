// Stand-in for zhpan IndicatorView (com.zhpan.indicator): a row of page sliders (circles, dashes or
// round rectangles) for a pager, the current one drawn in the checked colour and width.
package com.zhpan.indicator;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The owner sets the look and the page count, calls {@link #notifyDataChanged()} after changing
 * the look, and forwards its pager's page-change calls.
 *
 * <p>Styles: 0 circle, 2 dash, 4 round rectangle. Slide modes: 0 normal (jumps on selection),
 * 2 smooth and 3 worm (a checked slider slides between positions), 4 scale (width and colour
 * pass from one slider to the next while scrolling), 5 colour (only the colour passes).
 */
public class IndicatorView extends View implements ViewPager.OnPageChangeListener {

    private static final int STYLE_CIRCLE = 0;
    private static final int STYLE_DASH = 2;
    private static final int STYLE_ROUND_RECT = 4;

    private static final int MODE_NORMAL = 0;
    private static final int MODE_SMOOTH = 2;
    private static final int MODE_WORM = 3;
    private static final int MODE_SCALE = 4;
    private static final int MODE_COLOR = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private final RectF rect = new RectF();

    private int normalColor = 0x8C18171C;
    private int checkedColor = 0x8C6C6D72;
    private float normalWidth;
    private float checkedWidth;
    private float sliderHeight;
    private float sliderGap;
    private int indicatorStyle = STYLE_CIRCLE;
    private int slideMode = MODE_NORMAL;
    private int pageSize;
    private int currentPosition;
    private float slideProgress;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        normalWidth = 8 * density;
        checkedWidth = 8 * density;
        sliderHeight = normalWidth / 2f;
        sliderGap = 8 * density;
    }

    public IndicatorView setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        return this;
    }

    public IndicatorView setSliderWidth(float normalWidth, float checkedWidth) {
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
        return this;
    }

    public IndicatorView setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
        return this;
    }

    public IndicatorView setSlideMode(int slideMode) {
        this.slideMode = slideMode;
        return this;
    }

    public IndicatorView setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        return this;
    }

    /** Sets the page count and measures and draws again. */
    public IndicatorView setPageSize(int pageSize) {
        this.pageSize = pageSize;
        notifyDataChanged();
        return this;
    }

    /** Applies the settings made since the last call: measures and draws again. */
    public void notifyDataChanged() {
        if (currentPosition >= pageSize) {
            currentPosition = 0;
            slideProgress = 0f;
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (slideMode == MODE_NORMAL || pageSize <= 1) {
            return;
        }
        if (position == pageSize - 1) {
            // the last page has no next slider: snap to whichever end is nearer
            if (positionOffset < 0.5f) {
                currentPosition = position;
            } else {
                currentPosition = 0;
            }
            slideProgress = 0f;
        } else {
            currentPosition = position;
            slideProgress = positionOffset;
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (slideMode == MODE_NORMAL) {
            currentPosition = position;
            slideProgress = 0f;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private float maxWidth() {
        return Math.max(normalWidth, checkedWidth);
    }

    private float contentHeight() {
        return indicatorStyle == STYLE_CIRCLE ? maxWidth() : sliderHeight;
    }

    /** Whether the checked width passes between sliders (else every slider has the normal width). */
    private boolean widthPasses() {
        return slideMode == MODE_NORMAL || slideMode == MODE_SCALE;
    }

    private float contentWidth() {
        if (pageSize <= 0) {
            return 0f;
        }
        if (indicatorStyle == STYLE_CIRCLE) {
            return (pageSize - 1) * (maxWidth() + sliderGap) + maxWidth();
        }
        return (pageSize - 1) * (normalWidth + sliderGap) + (widthPasses() ? checkedWidth : normalWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(contentHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** How far slider i shows as checked, from 0 to 1. */
    private float checkedness(int i) {
        boolean passes = slideMode == MODE_SCALE || slideMode == MODE_COLOR;
        if (passes) {
            if (i == currentPosition) return 1f - slideProgress;
            if (i == currentPosition + 1) return slideProgress;
            return 0f;
        }
        if (slideMode == MODE_NORMAL) {
            return i == currentPosition ? 1f : 0f;
        }
        return 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageSize <= 1) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        boolean sliding = slideMode == MODE_SMOOTH || slideMode == MODE_WORM;
        boolean circle = indicatorStyle == STYLE_CIRCLE;
        float step = circle ? maxWidth() + sliderGap : normalWidth + sliderGap;

        float x = left;
        for (int i = 0; i < pageSize; i++) {
            float c = checkedness(i);
            float width = widthPasses() ? lerp(normalWidth, checkedWidth, c) : normalWidth;
            paint.setColor((Integer) argbEvaluator.evaluate(c, normalColor, checkedColor));
            if (circle) {
                canvas.drawCircle(x + maxWidth() / 2f, centerY, width / 2f, paint);
                x += step;
            } else {
                drawSlider(canvas, x, width, centerY);
                x += width + sliderGap;
            }
        }

        if (sliding) {
            // the checked slider travels from the current position towards the next one
            paint.setColor(checkedColor);
            if (circle) {
                float cx = left + maxWidth() / 2f + (currentPosition + slideProgress) * step;
                canvas.drawCircle(cx, centerY, checkedWidth / 2f, paint);
            } else {
                float start = left + currentPosition * step;
                if (slideMode == MODE_WORM) {
                    // the worm stretches to the next slider during the first half, then its tail follows
                    float head = start + Math.min(1f, slideProgress * 2f) * step;
                    float tail = start + Math.max(0f, slideProgress * 2f - 1f) * step;
                    rect.set(tail, centerY - sliderHeight / 2f, head + normalWidth, centerY + sliderHeight / 2f);
                    drawRect(canvas);
                } else {
                    drawSlider(canvas, start + slideProgress * step, normalWidth, centerY);
                }
            }
        }
    }

    private void drawSlider(Canvas canvas, float left, float width, float centerY) {
        rect.set(left, centerY - sliderHeight / 2f, left + width, centerY + sliderHeight / 2f);
        drawRect(canvas);
    }

    private void drawRect(Canvas canvas) {
        if (indicatorStyle == STYLE_ROUND_RECT) {
            float radius = sliderHeight / 2f;
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            canvas.drawRect(rect, paint);
        }
    }

    private static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }
}
