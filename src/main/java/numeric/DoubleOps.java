package numeric;

/** Small double arithmetic helpers of the tridiagonal solvers. */
public final class DoubleOps {

    private DoubleOps() {
    }

    /** c + b * (value - a): a linear map of value (e.g. the rotated off-diagonal of a Givens step). */
    public static double mapValue(double value, double a, double b, double c) {
        return c + b * (value - a);
    }
}
