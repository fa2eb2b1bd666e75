/*
 * A WebView that turns off the built-in long press, with passOnLongClick2 to run it on demand, and
 * sends every touch through a ZoomTouchHandler before the default handling. Scroll changes are
 * passed to the registered listener with the vertical offset clamped at zero. Installing an
 * EvernoteWebViewClient through setWebViewClient creates the touch handler, lets the client hear
 * about content scrolling from computeVerticalScrollExtent, and requests a software layer.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import logging.Logger2;
import com.evernote.ui.helper.ZoomTouchHandler;

public class EvernoteWebView extends WebView {

    protected static final Logger2 LOG = Logger2.forClass(EvernoteWebView.class);
    private EvernoteWebViewClient viewClient;
    private ZoomTouchHandler touchHelper;
    private OnScrollListener scrollListener;
    /**
     * Reset to false at the start of each touch; if it is true after handleTouch, the event is
     * consumed without reaching WebView.
     */
    public boolean touchConsumed = false;

    public static interface OnScrollListener {

    }

    public static abstract class EvernoteWebViewClient extends RenderProcessWebViewClient {

        public abstract void onContentScrolled();
    }

    public EvernoteWebView(Context context) {

        super(context);
    }

    /*
     * Disable the built in long press handling.
     */
    @Override
    public boolean performLongClick() {

        return false;
    }

    /**
     * Runs WebView's own long-press handling; any exception is logged and not rethrown.
     */
    public final void passOnLongClick2() {

        try {
            super.performLongClick();
        } catch (Exception e) {
            LOG.error("passOnLongClick()::error", e);
        }
    }

    @Override
    protected int computeVerticalScrollExtent() {

        // This runs whenever the framework measures the scroll extent, so onContentScrolled can
        // fire often. It fires only once content has height and a client is installed.
        if (getContentHeight() > 0 && null != viewClient) {
            viewClient.onContentScrolled();
        }
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollRange() {

        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // never report a negative vertical offset
        if (t < 0) {
            t = 0;
        }

        // The listener is cast to NoteViewFragment, so any other OnScrollListener implementation
        // throws ClassCastException here.
        if (scrollListener != null) {
            ((NoteViewFragment) scrollListener).adjustScrollAndSkittles(l, t, oldl, oldt);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public EvernoteWebView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public EvernoteWebView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // If any exception occurs, it is logged and the method returns false, leaving the event
        // unhandled.
        try {
            touchConsumed = false;
            if (touchHelper != null) {
                touchHelper.handleTouch(event);
                if (touchConsumed) {
                    return true;
                }
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            LOG.error("onTouchEvent()::", e);
        }
        return false;
    }

    /**
     * Sets the listener notified of scroll changes.
     *
     * @param listener the scroll listener
     */
    public void setOnScrollListener(OnScrollListener listener) {

        this.scrollListener = listener;
    }

    /**
     * The touch handler exists only after this call; before it, onTouchEvent goes straight to
     * WebView. If setting the software layer fails, the previous layer type stays.
     */
    public void setWebViewClient(EvernoteWebViewClient client) {

        touchHelper = new ZoomTouchHandler(getContext(), this);
        super.setWebViewClient(client);
        viewClient = client;
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable ignored) {
            // keep the previous layer type
        }
    }
}
