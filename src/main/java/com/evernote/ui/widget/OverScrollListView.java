/*
 * Extends ListView to pass over-scroll events to one optional listener. Each of the two overridden
 * hooks calls the listener first with the same arguments and then runs the platform
 * implementation. The listener therefore sees every value before the list acts on it. Its
 * overScrollBy returns void, so the value this view returns always comes from the superclass and
 * the listener cannot change it.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OverScrollListView extends ListView {

    /**
     * Only one listener is held at a time: setOnOverScrollListener replaces it, and null stops
     * forwarding.
     */
    private OnOverScrollListener overScrollListener;

    public OverScrollListView(Context context) {
        super(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (overScrollListener != null) {
            overScrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (overScrollListener != null) {
            overScrollListener.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void setOnOverScrollListener(OnOverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnOverScrollListener {
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

        /**
         * Takes the same parameters as View.overScrollBy and is called before the superclass
         * clamps the scroll.
         */
        public void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

}
