package touch;

import android.view.MotionEvent;

import touchmanager.TouchManager;

/**
 * Tells the touch manager where a touch sequence starts and ends, before the gesture handlers
 * look at the event.
 */
public class TouchEventRouter {

    private TouchManager touchManager;

    public void setTouchManager(TouchManager touchManager) {
        this.touchManager = touchManager;
    }

    /** Returns true when the event started or ended a touch sequence. */
    public boolean handleTouchEvent(MotionEvent event) {
        if (touchManager == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchManager.onTouchDown(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchManager.onTouchUp(event);
                return true;
            default:
                return false;
        }
    }
}
