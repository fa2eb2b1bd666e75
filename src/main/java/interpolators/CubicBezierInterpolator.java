/*
 * Maps animation progress x to eased output by treating the curve as two polynomials x(t) and y(t)
 * in a parameter t: getInterpolation solves x(t) = x for t, then returns y(t). The two static
 * helpers give one coordinate and its slope; the control-point fields are fixed at construction.
 */
package interpolators;

import android.view.animation.Interpolator;

/**
 * An easing curve given by the two control points of a cubic Bezier from (0,0) to (1,1), as in
 * CSS's cubic-bezier(x1, y1, x2, y2).
 */
public class CubicBezierInterpolator implements Interpolator {

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        this((float) x1, (float) y1, (float) x2, (float) y2);
    }

    /**
     * One coordinate of the curve whose ends are 0 and 1; with x1=y1=1/3 and x2=y2=2/3, t=0.5
     * gives 0.375*(1/3+2/3)+0.125 = 0.5, a straight line.
     */
    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    private static float bezierSlope(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * p1 + 6 * u * t * (p2 - p1) + 3 * t * t * (1 - p2);
    }

    @Override
    public float getInterpolation(float x) {
        if (x <= 0f) {
            return 0f;
        }
        if (x >= 1f) {
            return 1f;
        }
        // find t with bezierX(t) = x: Newton steps, then bisection if they do not settle
        float t = x;
        for (int i = 0; i < 8; i++) {
            float err = bezier(t, x1, x2) - x;
            if (Math.abs(err) < 1e-5f) {
                return bezier(t, y1, y2);
            }
            float slope = bezierSlope(t, x1, x2);
            // A near-flat slope would make the Newton step huge, so the search drops to bisection
            // instead.
            if (Math.abs(slope) < 1e-6f) {
                break;
            }
            t -= err / slope;
        }
        // Restarts at t = x because Newton may have left [0, 1]; 30 halvings shrink the bracket to
        // 2^-30, and y is taken at the last t even without meeting the tolerance.
        float lo = 0f;
        float hi = 1f;
        t = x;
        for (int i = 0; i < 30; i++) {
            float v = bezier(t, x1, x2);
            if (Math.abs(v - x) < 1e-5f) {
                break;
            }
            if (v < x) {
                lo = t;
            } else {
                hi = t;
            }
            t = (lo + hi) / 2f;
        }
        return bezier(t, y1, y2);
    }
}
