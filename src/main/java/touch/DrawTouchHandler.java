/*
 * Feeds each event first to a gesture detector for taps and long presses, then tracks drags itself
 * from the last event seen. That last event is a private copy, replaced on each reported step and
 * cleared on UP or CANCEL. Once a drag has begun, taps and long presses are not reported for the
 * rest of that touch. While more than one finger is down, moves are ignored, and the first
 * single-finger move afterwards only sets a new reference point.
 */
package touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import touchmanager.TouchManager;

/**
 * Recognises one-finger taps, long presses and drags and reports them to the touch manager. A
 * drag starts once the finger moved past the touch slop; each step reports the previous and the
 * current event.
 */
public class DrawTouchHandler {

    private final TouchManager touchManager;
    private final GestureDetector detector;
    /**
     * The slop is in pixels scaled for the screen density.
     */
    private final int touchSlop;
    private MotionEvent last;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Set while several fingers are down; the next single-finger move becomes the new reference,
     * so the jump left by a lifted finger is not reported as a drag step.
     */
    private boolean rebase;

    public DrawTouchHandler(Context context, TouchManager touchManager) {
        this.touchManager = touchManager;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!dragging) {
                    DrawTouchHandler.this.touchManager.onTap(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!dragging) {
                    DrawTouchHandler.this.touchManager.onLongPress(e);
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }

    public boolean handleTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                rebase = false;
                downX = event.getX();
                downY = event.getY();
                replaceLast(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // With no DOWN seen since the last UP or CANCEL there is no reference event, so
                // the move is not handled.
                if (last == null) {
                    return false;
                }
                if (event.getPointerCount() > 1) {
                    rebase = true;
                    return false;
                }
                if (rebase) {
                    rebase = false;
                    replaceLast(event);
                    return true;
                }
                // Until the finger has left the slop circle around the down point, moves are
                // swallowed. With a slop of 16, (10, 10) is 14.1 away and ignored, while (12, 12)
                // is 17.0 away and starts the drag. The first step is measured from the down
                // event, so it includes the distance moved within the slop.
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop) {
                    return true;
                }
                dragging = true;
                touchManager.onDrag(event, last, event.getX() - last.getX(), event.getY() - last.getY());
                replaceLast(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On UP, a last step covers any movement since the previous move; CANCEL reports
                // no final step.
                if (dragging && last != null && event.getActionMasked() == MotionEvent.ACTION_UP
                        && (event.getX() != last.getX() || event.getY() != last.getY())) {
                    touchManager.onDrag(event, last, event.getX() - last.getX(), event.getY() - last.getY());
                }
                replaceLast(null);
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    private void replaceLast(MotionEvent event) {
        if (last != null) {
            last.recycle();
        }
        // The system may reuse the event after dispatch, so a copy is kept and the previous copy
        // is recycled.
        last = event != null ? MotionEvent.obtain(event) : null;
    }
}
