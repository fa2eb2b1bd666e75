package touchmanager;

import android.view.MotionEvent;

import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;

/**
 * Touch manager of the single-image markup canvas; keeps the contextual popup out of the way
 * while the user draws.
 */
public class SingleTouchManager extends TouchManager {

    private ContextualPopupView popupView;

    public void setPopupView(ContextualPopupView popupView) {
        this.popupView = popupView;
    }

    public ContextualPopupView getPopupView() {
        return popupView;
    }

    @Override
    public void onDrag(MotionEvent current, MotionEvent last, float dx, float dy) {
        if (popupView != null && !isDrawing()) {
            popupView.setAlpha(0.3f);
        }
        super.onDrag(current, last, dx, dy);
    }

    @Override
    public void onTouchUp(MotionEvent e) {
        super.onTouchUp(e);
        if (popupView != null) {
            popupView.setAlpha(1f);
        }
    }
}
