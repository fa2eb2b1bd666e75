/*
 * Turns pinch gestures on a web view into stepwise zoomIn and zoomOut calls. handleTouch feeds
 * each touch event to a ScaleGestureDetector. The detector's listener accumulates a running scale
 * and marks the touch as consumed on the web view.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evernote.ui.EvernoteWebView;

import logging.Logger2;

public class SpanStyler {

    private static final String LOG_TAG = SpanStyler.class.getSimpleName();
    private static final Logger2 LOGGER = new Logger2(LOG_TAG, null);
    protected ScaleGestureDetector scaleDetector = null;
    protected EvernoteWebView webView = null;

    /**
     * scale is the accumulated pinch factor, clamped to the range 0.3 to 3.0, and lastScale holds
     * its value at the last zoom step.
     */
    private float scale = 1;
    private float lastScale = scale;

    public SpanStyler(final Context ctx, final EvernoteWebView evernoteWebView) {
        webView = evernoteWebView;
        scaleDetector = new ScaleGestureDetector(ctx, new ZoomScaleListener());
    }

    public boolean handleTouch(final MotionEvent event) {
        boolean detectorHandled = scaleDetector.onTouchEvent(event);
        return detectorHandled;
    }

    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(webView == null) {
                return false;
            }

            scale = scale * detector.getScaleFactor();
            scale = Math.max(0.3f, Math.min(scale, 3.0f));

            webView.touchConsumed = true;

            // A step fires only after the scale drifts more than 0.2 from the last step. Starting
            // from 1.0, factors of 1.1 and then 1.1 give 1.1, which makes no step, and then 1.21,
            // which calls zoomIn and makes 1.21 the new reference.
            if(Math.abs(lastScale - scale) > 0.2f) {
                if(scale > lastScale) {
                    webView.zoomIn();
                } else {
                    webView.zoomOut();
                }
                lastScale = scale;
                return true;
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            webView.touchConsumed = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            webView.touchConsumed = true;
            super.onScaleEnd(detector);
        }
    }
}
