package scaling;

/**
 * One step of a two-finger pinch on the markup canvas: the focal point in view coordinates, the
 * scale change since the previous step, and the finger span.
 */
public class ScaleGesture {

    private final float focusX;
    private final float focusY;
    private final float scaleFactor;
    private final float span;
    private final float previousSpan;

    public ScaleGesture(float focusX, float focusY, float scaleFactor, float span, float previousSpan) {
        this.focusX = focusX;
        this.focusY = focusY;
        this.scaleFactor = scaleFactor;
        this.span = span;
        this.previousSpan = previousSpan;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /** Ratio of this step's span to the previous one (1 means no change). */
    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getSpan() {
        return span;
    }

    public float getPreviousSpan() {
        return previousSpan;
    }
}
