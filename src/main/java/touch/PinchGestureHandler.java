/*
 * Feeds every event to a scale detector, which reports the begin, each step and the end of a pinch
 * to the touch manager. Each step carries the focus point, the span factor and both spans; for
 * example, spans of 300 and 250 give a factor of 1.2. The return value tells whether the event
 * belongs to a pinch.
 */
package touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import scaling.ScaleGesture;
import touchmanager.TouchManager;

/**
 * Recognises two-finger pinches and reports them to the touch manager as scale steps.
 */
public class PinchGestureHandler {

    private final TouchManager touchManager;
    private final ScaleGestureDetector detector;
    /**
     * True from onScaleBegin until onScaleEnd, so the event that ends the pinch is still reported
     * as part of it.
     */
    private boolean scaling;

    public PinchGestureHandler(Context context, TouchManager touchManager) {
        this.touchManager = touchManager;
        this.detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                scaling = true;
                PinchGestureHandler.this.touchManager.onScaleBegin();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                PinchGestureHandler.this.touchManager.onScale(new ScaleGesture(d.getFocusX(), d.getFocusY(),
                        d.getScaleFactor(), d.getCurrentSpan(), d.getPreviousSpan()));
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                PinchGestureHandler.this.touchManager.onScaleEnd();
                scaling = false;
            }
        });
    }

    /** True when the event belongs to a pinch (the draw handler should not see it). */
    public boolean handleTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // The pointer count also claims two-finger events that come before the detector starts a
        // pinch, when isInProgress is still false.
        return scaling || detector.isInProgress() || event.getPointerCount() > 1;
    }
}
