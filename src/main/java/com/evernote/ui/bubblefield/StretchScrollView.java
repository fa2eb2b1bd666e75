package com.evernote.ui.bubblefield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A scroll view that tells its listeners each time it scrolls, so a screen can move its
 * header and buttons along with the content.
 */
public class StretchScrollView extends ScrollView {

    /** Told of every scroll change of the view. */
    public interface StretchListener {
        void onStretchScrolled(int scrollX, int scrollY, int oldX, int oldY);
    }

    private final CopyOnWriteArrayList<StretchListener> listeners = new CopyOnWriteArrayList<>();

    public StretchScrollView(Context context) {
        super(context);
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStretchListener(StretchListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void addStretchListener(StretchListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStretchListener(StretchListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (StretchListener listener : listeners) {
            listener.onStretchScrolled(l, t, oldl, oldt);
        }
    }
}
