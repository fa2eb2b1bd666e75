package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scroll view that forwards every scroll change to all listeners in the list, in list
 * order.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Has no add method here; subclasses or package code fill this list directly, and setting it
     * to null turns notification off.
     */
    protected List<OnScrollChangedListener> scrollListeners = new ArrayList<OnScrollChangedListener>();

    public ObservableScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first so listeners observe the view already at its new offset.
        super.onScrollChanged(l, t, oldl, oldt);
        List<OnScrollChangedListener> listeners = scrollListeners;
        if (listeners != null) {
            for (OnScrollChangedListener listener : listeners) {
                listener.onScrollChanged(this, l, t, oldl, oldt);
            }
        }
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollChangedListener {
        /**
         * Called when the view scrolls.
         *
         * @param scrollView the scrolled view
         * @param l          current horizontal scroll origin
         * @param t          current vertical scroll origin
         * @param oldl       previous horizontal scroll origin
         * @param oldt       previous vertical scroll origin
         */
        public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
    }

}
