package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal scroll view that forwards every scroll change to any number of registered listeners,
 * in the order they were added.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    protected List<OnScrollChangedListener> scrollListeners = new ArrayList<OnScrollChangedListener>();

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * Listeners are never removed and duplicates are kept, so adding the same listener twice makes
     * it fire twice per scroll.
     */
    public void addOnScrollListener(OnScrollChangedListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Copies the reference to a local first so the null check and the loop see the same list.
        List<OnScrollChangedListener> listeners = scrollListeners;
        if (listeners != null) {
            for (OnScrollChangedListener listener : listeners) {
                // Runs after the superclass has updated its scroll state, so listeners can read
                // the new position from the view.
                listener.onScrollChanged(this, l, t, oldl, oldt);
            }
        }
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollChangedListener {
        /**
         * Called when the view scrolls.
         *
         * @param view the scrolled view
         * @param l    current horizontal scroll origin
         * @param t    current vertical scroll origin
         * @param oldl previous horizontal scroll origin
         * @param oldt previous vertical scroll origin
         */
        void onScrollChanged(ObservableHorizontalScrollView view, int l, int t, int oldl, int oldt);
    }

}
