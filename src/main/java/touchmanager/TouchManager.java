package touchmanager;

import android.view.MotionEvent;
import android.view.View;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

import app.annotation.ToolType;
import app.canvas.CanvasModel;
import app.util2.GestureListener;
import hit.HitDetector;
import scaling.ScaleGesture;

/**
 * Turns the gestures recognised by the touch handlers into actions on the markup canvas: taps and
 * drags go to the drawing overlay (with the node under the finger), pans and pinches move and
 * zoom the canvas unless the overlay's drawing takes them.
 */
public class TouchManager {

    protected DaltetroActiveDrawingView activeDrawingView;
    protected HitDetector hitDetector;
    protected CanvasModel viewState;
    protected GestureListener listener;
    private boolean drawing;
    private boolean scrollingEnabled = true;
    private boolean dragStarted;
    private SkitchDomNode dragNode;
    /** The scrolling container of a multi-page (PDF) document; when set, panning scrolls it. */
    protected View scrollView;
    /** The document view the gestures belong to (PDF annotation), or null. */
    protected View documentView;

    public void setActiveDrawingView(DaltetroActiveDrawingView activeDrawingView) {
        this.activeDrawingView = activeDrawingView;
    }

    public void setHitDetector(HitDetector hitDetector) {
        this.hitDetector = hitDetector;
    }

    public void setViewState(CanvasModel viewState) {
        this.viewState = viewState;
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    public View getScrollView() {
        return scrollView;
    }

    public void setDocumentView(View documentView) {
        this.documentView = documentView;
    }

    public View getDocumentView() {
        return documentView;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    /** True while a drag is drawing or moving something. */
    public boolean isDrawing() {
        return drawing;
    }

    /** The top-most node under the view point x, y, or null. */
    protected SkitchDomNode hitNode(float x, float y) {
        if (hitDetector == null || viewState == null || viewState.getDocument() == null) {
            return null;
        }
        hitDetector.setTransform(viewState.getViewToModelTransform());
        return hitDetector.hitTestDocument(viewState.getDocument(), x, y);
    }

    public void onTouchDown(MotionEvent e) {
        drawing = false;
        dragStarted = false;
        dragNode = null;
    }

    public void onTouchUp(MotionEvent e) {
        drawing = false;
        dragStarted = false;
        dragNode = null;
    }

    public void onTap(MotionEvent e) {
        if (viewState == null) {
            return;
        }
        SkitchDomNode node = hitNode(e.getX(), e.getY());
        if (activeDrawingView != null) {
            activeDrawingView.onTap(node, e);
        }
        if (listener != null) {
            listener.onTap(node, e);
        }
    }

    public void onLongPress(MotionEvent e) {
        if (viewState == null) {
            return;
        }
        SkitchDomNode node = hitNode(e.getX(), e.getY());
        if (activeDrawingView != null) {
            activeDrawingView.onLongPress(node, e);
        }
        if (listener != null) {
            listener.onLongPress(node, e);
        }
    }

    /** A drag step; dx, dy is the move from last to current in view pixels. */
    public void onDrag(MotionEvent current, MotionEvent last, float dx, float dy) {
        if (viewState == null) {
            return;
        }
        if (viewState.getCurrentlySelectedTool() == ToolType.PAN) {
            if (scrollingEnabled) {
                if (scrollView != null) {
                    // The pages scroll inside their container: moving the finger down shows what
                    // is above, so the container scrolls the other way.
                    scrollView.scrollBy(Math.round(-dx), Math.round(-dy));
                } else {
                    viewState.translate(dx, dy);
                }
            }
            return;
        }
        if (!dragStarted) {
            dragStarted = true;
            dragNode = hitNode(last.getX(), last.getY());
        }
        drawing = true;
        if (activeDrawingView != null) {
            activeDrawingView.onDrag(current, last, dx, dy, dragNode);
        }
        if (listener != null) {
            listener.onDrag(current, last, dx, dy, dragNode);
        }
    }

    public void onScaleBegin() {
        if (activeDrawingView != null) {
            activeDrawingView.onScaleBegin();
        }
    }

    /** The overlay's drawing takes the pinch if it can; otherwise the canvas zooms. */
    public void onScale(ScaleGesture gesture) {
        if (activeDrawingView != null && activeDrawingView.onScale(gesture)) {
            return;
        }
        if (viewState != null && scrollingEnabled) {
            viewState.zoom(gesture.getScaleFactor(), gesture.getFocusX(), gesture.getFocusY());
        }
    }

    public void onScaleEnd() {
        if (activeDrawingView != null) {
            activeDrawingView.onScaleEnd();
        }
    }
}
