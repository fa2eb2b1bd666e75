package app.math.tridiag;

import java.util.Random;

import linalg.DenseMatrix;
import numeric.DoubleOps;
import work.DoubleWorkBuffer;

/**
 * Symmetric tridiagonal matrix held as a main diagonal and an off diagonal array,
 * on which a bulge is chased down with plane rotations.
 */
public class DoubleTridiagSolver {

    // when not null, every rotation is also applied to the rows of this matrix
    protected DenseMatrix matrix;

    // size of the matrix
    protected int size;

    // main diagonal
    protected double[] diagonal;
    // off diagonal elements
    protected double[] offDiagonal;

    // where the initial bulge is
    protected int start;

    // corresponding end bulge
    protected int end;

    protected int activeCount;

    /**
     * Fixed seed, so any values drawn from it repeat on every run.
     */
    protected Random random = new Random(0x34671e);

    protected DoubleWorkBuffer workspace = new DoubleWorkBuffer();

    protected int[] indexBuffer = new int[1];

    // a bulge is a non-zero element that appears in the matrix
    private double bulge;
    private double cosine, sine;
    private double cosSq, sinSq, cosSin;

    protected int rotationCount;
    protected int splitCount;
    protected int iterations;

    /**
     * Sets cosine, sine and their products from (top, left). It divides by the larger magnitude,
     * so |t2| <= 1 and norm stays within [1, 2]. Example: top=3, left=4 gives t2=0.75,
     * norm=1.5625, k=1.25, sine=0.8, cosine=0.6. If both are zero, the result is NaN.
     */
    private void computeRotation(double top, double left) {
        if (Math.abs(left) > Math.abs(top)) {
            // avoid divide by zero
            double t2 = top / left;
            double norm = t2 * t2 + 1;
            double k = Math.sqrt(norm);

            // The squares and the product come straight from norm rather than from squaring cosine
            // and sine.
            sinSq = 1 / norm;
            cosSq = t2 * t2 / norm;
            cosSin = t2 / norm;
            sine = 1 / k;
            cosine = t2 / k;

        } else {
            // avoid divide by zero
            double t2 = left / top;
            double norm = t2 * t2 + 1;
            double k = Math.sqrt(norm);

            cosSq = 1 / norm;
            sinSq = t2 * t2 / norm;
            cosSin = t2 / norm;
            cosine = 1 / k;
            sine = t2 / k;
        }
    }

    /**
     * Reuses ret when it holds at least size entries, otherwise allocates. Only the first size
     * entries are written.
     */
    public double[] getDiagonalCopy(double[] ret) {
        if (ret == null || ret.length < size) {
            ret = new double[size];
        }
        System.arraycopy(diagonal, 0, ret, 0, size);
        return ret;
    }

    /**
     * Returns the diagonal elements of the symmetric tridiagonal matrix.
     *
     * @param ret If not null the results are written into this array.
     * @return The diagonal elements
     */
    public double[] copyDiagonal(double[] ret) {
        if (ret == null || ret.length < size) {
            ret = new double[size];
        }
        System.arraycopy(diagonal, 0, ret, 0, size);
        return ret;
    }

    /**
     * Returns the off diagonal elements of the symmetric tridiagonal matrix.
     *
     * @param ret If not null the results are written into this array.
     * @return The off diagonal elements
     */
    public double[] getOffDiagonalCopy(double[] ret) {
        // There are size - 1 off diagonal entries, so size must be at least 1.
        if (ret == null || ret.length < size - 1) {
            ret = new double[size - 1];
        }
        System.arraycopy(offDiagonal, 0, ret, 0, size - 1);
        return ret;
    }

    /**
     * Resets for the given size and then uses the provided arrays as the tridiagonal matrix.
     *
     * @param diag main diagonal
     * @param off  side diagonal
     * @param N    number of elements in main diagonal.
     */
    public void setTridiagonal(double[] diag, double[] off, int N) {
        // reset nulls the arrays, so it must run before they are assigned.
        reset(N);
        // The arrays are used as given, so rotations change the caller's arrays.
        this.diagonal = diag;
        this.offDiagonal = off;
    }

    /**
     * Applies a rotation at {@link #start} and chases the resulting bulge down to {@link #end}.
     * If implicitLamda is true lambda is the rotation angle, otherwise it is the shift.
     */
    protected void chaseBulge(double lambda, boolean implicitLamda) {
        // Requires end > start. M == 1 is a lone 2x2 block where a single rotation creates no
        // bulge.
        int M = end - start;
        if (M == 1) {
            double x1 = diagonal[start];
            double y1 = diagonal[start + 1];

            double p1 = offDiagonal[start];
            double u = (x1 - lambda);
            if (implicitLamda) {
                cosine = Math.cos(lambda);
                sine = Math.sin(lambda);
                cosSq = cosine * cosine;
                sinSq = sine * sine;
                cosSin = cosine * sine;
            } else {
                computeRotation(u, p1);
            }
            // The 2x2 similarity transform. x1, y1 and p1 were read first because these writes
            // overwrite them.
            diagonal[start] = cosSq * x1 + 2.0 * cosSin * p1 + sinSq * y1;
            diagonal[start + 1] = cosSq * y1 - 2.0 * cosSin * p1 + sinSq * x1;
            offDiagonal[start] =
                DoubleOps.mapValue(y1, x1, cosSin, (cosSq - sinSq) * p1);

            if (matrix != null) {
                applyRotation(start, start + 1, cosine, sine);
            }
            return;
        }
        double x1 = diagonal[start];
        double y1 = diagonal[start + 1];

        double p1 = offDiagonal[start];
        double p2 = offDiagonal[start + 1];
        double u = (x1 - lambda);
        if (implicitLamda) {
            cosine = Math.cos(lambda);
            sine = Math.sin(lambda);
            cosSq = cosine * cosine;
            sinSq = sine * sine;
            cosSin = cosine * sine;
        } else {
            computeRotation(u, p1);
        }

        diagonal[start] = cosSq * x1 + 2.0 * cosSin * p1 + sinSq * y1;
        diagonal[start + 1] = cosSq * y1 - 2.0 * cosSin * p1 + sinSq * x1;
        offDiagonal[start] = DoubleOps.mapValue(y1, x1, cosSin, (cosSq - sinSq) * p1);
        // The first rotation splits offDiagonal[start + 1] into this scaled part and a bulge just
        // outside the band.
        offDiagonal[start + 1] = cosine * offDiagonal[start + 1];
        bulge = sine * p2;

        if (matrix != null)
            applyRotation(start, start + 1, cosine, sine);

        // chase the bulge down to the bottom of the matrix
        for (int i = start; i < end - 2 && bulge != 0; i++) {
            // Each pass rotates rows i+1 and i+2 so that the bulge is folded into offDiagonal[i],
            // and a new bulge appears one row lower. The loop stops early once the bulge is
            // exactly zero.
            double xx = diagonal[i + 1];
            double yy = diagonal[i + 2];
            p1 = offDiagonal[i];
            p2 = offDiagonal[i + 1];
            double p3 = offDiagonal[i + 2];

            computeRotation(p1, bulge);

            diagonal[i + 1] = cosSq * xx + 2.0 * cosSin * p2 + sinSq * yy;
            diagonal[i + 2] = cosSq * yy - 2.0 * cosSin * p2 + sinSq * xx;

            offDiagonal[i] = cosine * p1 + sine * bulge;
            offDiagonal[i + 1] = DoubleOps.mapValue(yy, xx, cosSin, (cosSq - sinSq) * p2);
            offDiagonal[i + 2] = cosine * p3;
            bulge = sine * p3;

            if (matrix != null)
                applyRotation(i + 1, i + 2, cosine, sine);
        }

        // since the bulge can become zero at any time make this a special case
        if (bulge != 0) {
            // handle the last two elements in the tridiagonal
            double xx = diagonal[end - 1];
            double yy = diagonal[end];
            // No element lies beyond end, so this rotation folds the bulge away without making a
            // new one.
            p1 = offDiagonal[end - 2];
            p2 = offDiagonal[end - 1];

            computeRotation(p1, bulge);

            diagonal[end - 1] = cosSq * xx + 2.0 * cosSin * p2 + sinSq * yy;
            diagonal[end] = cosSq * yy - 2.0 * cosSin * p2 + sinSq * xx;
            offDiagonal[end - 2] = cosine * p1 + sine * bulge;
            offDiagonal[end - 1] = DoubleOps.mapValue(yy, xx, cosSin, (cosSq - sinSq) * p2);

            if (matrix != null)
                applyRotation(end - 1, end, cosine, sine);
        }

    }

    /**
     * Resets the internal data structure for the provided size of the matrix
     *
     * @param N Size of the matrix.
     */
    public void reset(int N) {
        this.size = N;

        // Until setTridiagonal or the swap methods supply arrays, the accessors and chaseBulge
        // have nothing to work on.
        diagonal = null;
        offDiagonal = null;

        if (indexBuffer.length < N) {
            indexBuffer = new int[N];
        }

        activeCount = 0;
        start = 0;
        // end is the last index; N=5 gives end=4.
        end = N - 1;
        rotationCount = 0;
        splitCount = 0;
        iterations = 0;

        // Rotations are not applied to any matrix until one is assigned again.
        matrix = null;
    }

    /**
     * Returns the previous array, possibly null after reset, so buffers can be exchanged without
     * copying.
     */
    public double[] swapDiagonal(double[] d) {
        double[] ret = this.diagonal;
        diagonal = d;
        return ret;
    }

    public double[] swapOffDiagonal(double[] e) {
        double[] ret = this.offDiagonal;
        offDiagonal = e;
        return ret;
    }

    /**
     *
     * @param r1 Row i
     * @param r2 Row j
     * @param c cosine
     * @param s  sine
     */
    protected void applyRotation(int r1, int r2, double c, double s) {
        // matrix.data is row major with rows of length size. Example: size 4, rows 1 and 2 cover
        // indexes 4..7 and 8..11. The local end hides the field.
        int index1 = r1 * size;
        int end = index1 + size;
        int index2 = r2 * size;

        while (index1 < end) {
            double x = matrix.data[index1];
            double y = matrix.data[index2];

            matrix.data[index1] = c * x + s * y;
            matrix.data[index2] = -s * x + c * y;

            index1++;
            index2++;
        }
    }
}
