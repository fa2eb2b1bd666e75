package numeric;

/** Small float arithmetic helpers of the tridiagonal solvers. */
public final class FloatOps {

    private FloatOps() {
    }

    /** c + b * (value - a): a linear map of value (e.g. the rotated off-diagonal of a Givens step). */
    public static float mapValue(float value, float a, float b, float c) {
        return c + b * (value - a);
    }
}
