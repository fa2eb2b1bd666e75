/*
 * A horizontally scrolling formatting toolbar with one arrow button. The arrow points right while
 * more buttons lie to the right, points left once the right end is reached, and each tap scrolls
 * by half the viewport. The strikethrough, sub/superscript and rule buttons are shown or hidden at
 * construction. When the new formatting bar experiment is on, the arrow views are never looked up
 * and both the layout listener and updateArrows return early. Each global layout resets the
 * direction, retries a pending scroll-to-child and recomputes the arrow; each scroll callback also
 * recomputes the arrow and updates scrollHasMore.
 */
package com.evernote.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import logging.Logger2;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.widget.ObservableHorizontalScrollView;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

public class FormattingBar extends RelativeLayout {

    static final Logger2 LOG = new Logger2("FormattingBar", null);

    TextView arrow;

    HorizontalScrollView scrollView;

    private View arrowLayout;
    private LinearLayout formattingLayout;
    private View arrowFiller;

    private float fillerForArrowWidth;

    private String leftArrowLabel;
    private String rightArrowLabel;

    // determine if the direction changed, so we can check to apply left end condition
    // 1 is right, -1 is left, 0 disabled, -2 is uninitialized
    int scrollDirection = -2;

    /**
     * Set by scrollToChild so that the next scroll callback, caused by that programmatic scroll,
     * leaves scrollHasMore unchanged; that callback clears it again.
     */
    private boolean suppressScrollUpdate;
    /**
     * True when the last non-programmatic scroll ended with a live arrow direction;
     * isScrolledToEnd returns it as it is.
     */
    private boolean scrollHasMore;
    private View restoreScrollChild;

    /**
     * Posted after each arrow tap to turn the arrow back on once the click delay has passed.
     */
    Runnable enableArrowRunnable = new Runnable() {

        public void run() {

            arrow.setEnabled(true);
        }
    };

    public FormattingBar(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context, false);
    }

    public FormattingBar(Context context, boolean showStrikethroughSubSup) {

        super(context);
        init(context, showStrikethroughSubSup);
    }

    private void init(Context ctx, boolean showStrikethroughSubSup) {
        inflate(ctx, R.layout.old_formatting_bar_layout, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.editor_layout);
        formattingLayout = (LinearLayout) findViewById(R.id.formatting_layout);

        if (scrollView instanceof ObservableHorizontalScrollView) {
            ((ObservableHorizontalScrollView) scrollView).addOnScrollListener(new ObservableHorizontalScrollView.OnScrollChangedListener() {

                @Override
                public void onScrollChanged(ObservableHorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {
                    updateArrows();

                    if (suppressScrollUpdate) {
                        suppressScrollUpdate = false;
                    } else {
                        // Runs after updateArrows, so a scrollDirection of 0 (content fits, or
                        // neither direction is possible) makes it false.
                        scrollHasMore = (scrollDirection != 0);
                    }
                }
            });
        }

        // Button views and their padding views are toggled together; ids missing from the layout
        // are skipped.
        int visibility = showStrikethroughSubSup ? VISIBLE : GONE;
        int toggle[] = {
                R.id.strikethrough,
                R.id.subscript,
                R.id.superscript,
                R.id.horizontal_rule,
                R.id.strikethrough_padding,
                R.id.subscript_padding,
                R.id.superscript_padding,
                R.id.horizontal_rule_padding};

        for (int i = 0; i < toggle.length; ++i) {
            View v = findViewById(toggle[i]);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }

        // the arrow is not set up while the experiment is enabled
        if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
            return;
        }

        arrowLayout = findViewById(R.id.arrow_layout);
        arrowFiller = findViewById(R.id.filler_for_arrow);
        fillerForArrowWidth = getResources().getDimension(R.dimen.note_editor_filler_for_arrow);

        arrow = (TextView) findViewById(R.id.arrow);

        leftArrowLabel = getResources().getString(R.string.puck_left_arrow);
        rightArrowLabel = getResources().getString(R.string.puck_right_arrow);

        arrow.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (scrollDirection == 1) {
                    // Scrolls by half the viewport width: a width of 600 moves 300 px. In the left
                    // case the minus applies before the shift, so a width of 301 gives -151.
                    scrollView.smoothScrollBy(scrollView.getWidth() >> 1, 0);
                    updateArrows();
                } else if (scrollDirection == -1) {
                    scrollView.smoothScrollBy(-scrollView.getWidth() >> 1, 0);
                    updateArrows();
                }

                // Removing before posting keeps at most one re-enable pending, so repeated taps
                // are ignored for the whole delay.
                arrow.setEnabled(false);
                arrow.removeCallbacks(enableArrowRunnable);
                arrow.postDelayed(enableArrowRunnable, Constants.CLICK_DELAY_BETWEEN_MS);
            }
        });
    }

    /**
     * Returns false when the scroll view or the child is null; otherwise it returns the result of
     * getLocalVisibleRect, which writes into visibleRect.
     */
    public boolean isViewVisible(View child) {

        boolean childHasIntersectingRect = false;
        if (scrollView != null && child != null) {
            final Rect visibleRect = new Rect();
            scrollView.getHitRect(visibleRect);
            childHasIntersectingRect = child.getLocalVisibleRect(visibleRect);
        }

        return childHasIntersectingRect;
    }

    /**
     * True when the scroll view cannot move any further to the right.
     */
    public boolean isAtEnd() {

        return !scrollView.canScrollHorizontally(1);
    }

    public boolean isScrolledToEnd() {

        return this.scrollHasMore;
    }

    @Override
    public void onAttachedToWindow() {

        // The listener is added before super here and removed after super on detach.
        ViewUtils.addGlobalLayoutListener(scrollView, layoutListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
                return;
            }

            if (scrollView != null && arrowLayout != null) {
                // Resetting to -2 keeps updateArrows from taking its early return, so the arrow is
                // recomputed from scratch. The fading edge is made as wide as the arrow layout.
                scrollDirection = -2;
                scrollView.setFadingEdgeLength(arrowLayout.getWidth());
                restoreScrollPosition();
                updateArrows();
            }
        }
    };

    protected void updateArrows() {

        if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
            return;
        }

        int arrowLayoutVisibility = GONE;
        String direction = null;
        // An arrow appears only when the content, minus the filler width, is wider than the
        // viewport. For example, content 900, filler 40 and viewport 800 give 860 > 800, so an
        // arrow is possible; with a viewport of 870, direction becomes 0.
        if (formattingLayout.getWidth() - fillerForArrowWidth > scrollView.getWidth()) {
            if (scrollDirection == 1 || scrollDirection == -1) {
                // a special case; when we've hit the end, hide the arrow so we don't get flicker
                if (scrollView.canScrollHorizontally(scrollDirection)) {
                    return;
                }
            }

            // Example trace: at the start, with -2, the arrow points right and the direction
            // becomes 1. At the right end with 1, the left branch is taken and the direction
            // becomes -1. At the left end with -1, canScrollHorizontally(1) is true, so it flips
            // back to 1. If neither direction is possible, the direction becomes 0 and the arrow
            // is hidden.
            if (scrollDirection == 1 || !scrollView.canScrollHorizontally(1)) {
                // can't scroll right, check if we can scroll left
                if (scrollDirection == -1 || !scrollView.canScrollHorizontally(-1)) {
                    scrollDirection = 0;
                } else {
                    // can scroll left
                    direction = leftArrowLabel;
                    scrollDirection = -1;
                    arrowLayoutVisibility = VISIBLE;
                }
            } else {
                // can scroll right
                direction = rightArrowLabel;
                scrollDirection = 1;
                arrowLayoutVisibility = VISIBLE;
            }
        } else {
            scrollDirection = 0;
        }

        // The visibility is applied to the arrow layout and to the filler.
        if (arrowLayout.getVisibility() != arrowLayoutVisibility) {
            arrowLayout.setVisibility(arrowLayoutVisibility);
            arrowFiller.setVisibility(arrowLayoutVisibility);
        }

        if (direction != null && !arrow.getText().equals(direction)) {
            arrow.setText(direction);
        }
    }

    public void clearScrollMore() {

        scrollHasMore = false;
    }

    /**
     * Only direct children of the formatting layout are accepted, and only after that layout has
     * been laid out (a non-zero right edge). Returns true once the smooth scroll has started.
     */
    public boolean scrollToChild(View child) {
        if (null != child && formattingLayout.getRight() != 0) {
            for (int index = 0; index < formattingLayout.getChildCount(); ++index) {
                if (formattingLayout.getChildAt(index) == child) {
                    suppressScrollUpdate = true;
                    scrollView.smoothScrollTo(child.getLeft(), child.getTop());
                    return true;
                }
            }
        }
        return false;
    }

    public void setRestoreScrollToChild(View child) {

        restoreScrollChild = child;
    }

    /**
     * The pending child is cleared only after a successful scroll, so it is retried on each global
     * layout until the layout is ready.
     */
    void restoreScrollPosition() {

        if (scrollToChild(restoreScrollChild)) {
            restoreScrollChild = null;
        }
    }
}
