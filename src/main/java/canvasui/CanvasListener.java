package canvasui;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;

/**
 * What the markup screen hears from its canvas and its tool bar: node selection, touches and drags
 * on the canvas, and the tool bar being shown or hidden.
 */
public interface CanvasListener {

    /** A node was selected (null: the selection was cleared). */
    void onNodeSelected(SkitchDomNode node, MotionEvent motionEvent);

    /** The canvas was touched; node is the node under the touch, or null. */
    void onCanvasTouched(SkitchDomNode node, MotionEvent motionEvent);

    /** A drag step on the canvas by (distanceX, distanceY); node is the dragged node, or null. */
    void onCanvasDrag(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY,
            SkitchDomNode node);

    /** The tool bar became visible. */
    void onToolbarShown(CanvasConfigCollapsibleContainer toolbar);

    /** The tool bar was hidden. */
    void onToolbarHidden(CanvasConfigCollapsibleContainer toolbar);
}
