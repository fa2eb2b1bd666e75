package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh layout, with the offsets the lists use for its spinner.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    /** Distance in px the spinner comes down to by default. */
    public static final int DEFAULT_REFRESH_OFFSET = 120;
    /** End position in px of the spinner in the space lists. */
    public static final int PROGRESS_END_TARGET = 200;
    /** End position in px of the spinner of the workspace list's refresh container. */
    public static final int REFRESH_CONTAINER_ID = 160;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
