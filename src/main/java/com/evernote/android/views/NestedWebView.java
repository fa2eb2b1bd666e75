package com.evernote.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling (e.g. under a CoordinatorLayout with a
 * collapsing toolbar): vertical drags are offered to the scrolling parent first, and what the
 * page does not consume is handed back to it.
 */
public class NestedWebView extends WebView {

    private final int[] consumed = new int[2];
    private final int[] offset = new int[2];
    private final int touchSlop;
    private int lastY;
    private boolean dragging;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent copy = MotionEvent.obtain(event);
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                dragging = false;
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE: {
                int dy = lastY - y;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    if (dispatchNestedPreScroll(0, dy, consumed, offset)) {
                        dy -= consumed[1];
                        copy.offsetLocation(0, offset[1]);
                    }
                    lastY = y - offset[1];
                    // What the page cannot scroll (at its top or bottom) goes back to the parent.
                    if (dy != 0 && !canScrollVertically(dy > 0 ? 1 : -1)) {
                        dispatchNestedScroll(0, 0, 0, dy, offset);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                dragging = false;
                break;
            default:
                break;
        }
        boolean handled = super.onTouchEvent(copy);
        copy.recycle();
        return handled;
    }
}
