/*
 * Base scroll listener that turns list scroll callbacks into a direction code passed to the
 * abstract onScrollDirection. It remembers the last first-visible position and the first child's
 * top at that moment. A changed first position decides the direction outright. An unchanged
 * position compares the child's top with the stored top against the slide_min_offset threshold.
 * The stored state is re-recorded whenever a touch scroll begins.
 */
package com.evernote.ui;

import android.widget.AbsListView;

import com.evernote.Evernote;
import com.obnevio.evertask.R;

import logging.Logger2;

public abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {
    /**
     * Minimum pixel change in the first child's top that counts as a scroll. It is loaded once and
     * shared by all instances.
     */
    private static int slideMinOffset;
    /**
     * -1 means no top has been recorded yet.
     */
    private int firstChildTop = -1;
    /**
     * -1 until the first onScroll call or the first touch scroll records a position.
     */
    private int lastFirstVisibleItem = -1;

    static {
        new Logger2(ScrollDirectionListener.class.getSimpleName(), null);
        ScrollDirectionListener.slideMinOffset = Evernote.getAppContext().getResources()
                .getDimensionPixelOffset(R.dimen.slide_min_offset);
    }

    /**
     * Direction: 0 scrolling up, 1 scrolling down, 2 no clear movement.
     */
    public abstract void onScrollDirection(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                           int totalItemCount, int direction);

    @Override  // android.widget.AbsListView$OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        int top = -1;
        // On the first call there is nothing to compare against, so the state is recorded and 2 is
        // reported.
        if(this.lastFirstVisibleItem == top) {
            this.updateScrollState(view, firstVisibleItem);
            this.onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 2);
            return;
        }

        // A larger first position reports 1 and a smaller one reports 0, with no pixel check.
        if(firstVisibleItem > this.lastFirstVisibleItem) {
            this.onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 1);
        }
        else if(firstVisibleItem >= this.lastFirstVisibleItem) {
            if(view.getChildCount() > 0 && view.getChildAt(0) != null) {
                top = view.getChildAt(0).getTop();
            }

            // No child view to measure gives 2.
            if(top == -1) {
                this.onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                return;
            }

            if(top == this.firstChildTop) {
                this.onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                return;
            }

            // Example with an offset of 10 and a stored top of -40. A new top of -25 gives 15 >
            // 10, reported as 0. A new top of -55 gives 1. A new top of -45 is within the
            // threshold and gives 2.
            if(top - this.firstChildTop > ScrollDirectionListener.slideMinOffset) {
                this.onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
            }
            else if(this.firstChildTop - top > ScrollDirectionListener.slideMinOffset) {
                this.onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 1);
            }
            else {
                // Small moves return before updateScrollState, so the stored top stays put and
                // movement builds up until it passes the threshold.
                this.onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 2);
                return;
            }
        }
        else {
            this.onScrollDirection(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
        }

        // Recorded only after a clear direction or a position change, so the next call measures
        // from here.
        this.updateScrollState(view, firstVisibleItem);
    }

    @Override  // android.widget.AbsListView$OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 1 is SCROLL_STATE_TOUCH_SCROLL, so each new drag measures from its starting position.
        if(scrollState == 1) {
            this.updateScrollState(view, view.getFirstVisiblePosition());
        }
    }

    private void updateScrollState(AbsListView view, int firstVisibleItem) {
        this.lastFirstVisibleItem = firstVisibleItem;
        if(view.getChildCount() > 0 && view.getChildAt(0) != null) {
            // With no child view, the previously stored top is kept.
            this.firstChildTop = view.getChildAt(0).getTop();
        }
    }
}
