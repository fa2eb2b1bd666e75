package com.evernote.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A screen that refreshes its content on a pull-down gesture.
 */
public interface PullToRefreshSupport extends SwipeRefreshLayout.OnRefreshListener {
}
