package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager that the cards page through by dragging to the left.
 */
public class LeftSwipeViewPager extends ViewPager {

    public LeftSwipeViewPager(Context context) {
        super(context);
    }

    public LeftSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True while a page follows the current one. */
    public boolean canSwipeForward() {
        return getAdapter() != null && getCurrentItem() < getAdapter().getCount() - 1;
    }
}
