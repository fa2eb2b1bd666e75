package app.util2;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomNode;

/** Receives the touch gestures a touch manager recognises on an annotated document. */
public interface GestureListener {

    /** A tap; node is the node under the touch, or null. */
    void onTap(SkitchDomNode node, MotionEvent e);

    /** A long press; node is the node under the touch, or null. */
    void onLongPress(SkitchDomNode node, MotionEvent e);

    /** A drag step from last to current, moving by (dx, dy); node is the node being dragged, or null. */
    void onDrag(MotionEvent current, MotionEvent last, float dx, float dy, SkitchDomNode node);
}
