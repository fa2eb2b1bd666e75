package com.evernote.ui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

/**
 * Watches a web view's touches for pinch gestures; the web view keeps handling the events itself
 * (its own zoom), this only tracks whether a pinch is in progress.
 */
public class ZoomTouchHandler {

    private final ScaleGestureDetector detector;
    private boolean scaling;

    public ZoomTouchHandler(Context context, WebView webView) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                scaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                scaling = false;
            }
        });
    }

    public void handleTouch(MotionEvent event) {
        detector.onTouchEvent(event);
    }

    public boolean isScaling() {
        return scaling;
    }
}
