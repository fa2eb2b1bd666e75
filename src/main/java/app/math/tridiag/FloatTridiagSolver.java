package app.math.tridiag;

import java.util.Random;

import linalg.DenseMatrix2;
import numeric.FloatOps;
import work.FloatWorkBuffer;

/**
 * Symmetric tridiagonal matrix held as a main diagonal and an off diagonal array,
 * on which a bulge is chased down with plane rotations.
 */
public class FloatTridiagSolver {

    // when not null, every rotation is also applied to the rows of this matrix
    protected DenseMatrix2 matrix;

    // size of the matrix
    protected int size;

    // main diagonal
    protected float[] diagonal;
    // off diagonal elements
    protected float[] offDiagonal;

    // where the initial bulge is
    protected int start;

    // corresponding end bulge
    protected int end;

    protected int activeCount;

    protected Random random = new Random(0x34671e);

    protected FloatWorkBuffer workspace = new FloatWorkBuffer();

    protected int[] indexBuffer = new int[1];

    // a bulge is a non-zero element that appears in the matrix
    private float bulge;
    private float cosine, sine;
    private float cosSq, sinSq, cosSin;

    protected int rotationCount;
    protected int splitCount;
    protected int iterations;

    /**
     * Float version of the rotation setup. Dividing by the larger magnitude keeps norm within [1,
     * 2]. Example: top=3, left=4 gives sine=0.8, cosine=0.6. Both zero gives NaN.
     */
    private void computeRotation(float top, float left) {
        if (Math.abs(left) > Math.abs(top)) {
            // avoid divide by zero
            float t2 = top / left;
            float norm = t2 * t2 + 1;
            float k = (float) Math.sqrt(norm);

            // The squares and the product are derived from norm, not by squaring the float cosine
            // and sine.
            sinSq = 1 / norm;
            cosSq = t2 * t2 / norm;
            cosSin = t2 / norm;
            sine = 1 / k;
            cosine = t2 / k;

        } else {
            // avoid divide by zero
            float t2 = left / top;
            float norm = t2 * t2 + 1;
            float k = (float) Math.sqrt(norm);

            cosSq = 1 / norm;
            sinSq = t2 * t2 / norm;
            cosSin = t2 / norm;
            cosine = 1 / k;
            sine = t2 / k;
        }
    }

    /**
     * Reuses ret when it has room for size entries, otherwise allocates a new array.
     */
    public float[] getDiagonalCopy(float[] ret) {
        if (ret == null || ret.length < size) {
            ret = new float[size];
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
    public float[] copyDiagonal(float[] ret) {
        if (ret == null || ret.length < size) {
            ret = new float[size];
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
    public float[] getOffDiagonalCopy(float[] ret) {
        // The off diagonal holds size - 1 entries, so size must be at least 1.
        if (ret == null || ret.length < size - 1) {
            ret = new float[size - 1];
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
    public void setTridiagonal(float[] diag, float[] off, int N) {
        // reset clears the arrays, so it has to come before the assignment.
        reset(N);
        // Not copied: chaseBulge rewrites the caller's arrays in place.
        this.diagonal = diag;
        this.offDiagonal = off;
    }

    /**
     * Applies a rotation at {@link #start} and chases the resulting bulge down to {@link #end}.
     * If implicitLamda is true lambda is the rotation angle, otherwise it is the shift.
     */
    protected void chaseBulge(float lambda, boolean implicitLamda) {
        // Requires end > start. With M == 1 only one rotation is applied and no bulge is chased.
        int M = end - start;
        if (M == 1) {
            float x1 = diagonal[start];
            float y1 = diagonal[start + 1];

            float p1 = offDiagonal[start];
            float u = (x1 - lambda);
            if (implicitLamda) {
                cosine = (float) Math.cos(lambda);
                sine = (float) Math.sin(lambda);
                cosSq = cosine * cosine;
                sinSq = sine * sine;
                cosSin = cosine * sine;
            } else {
                computeRotation(u, p1);
            }
            // All three inputs were read before these writes, since the writes replace them.
            diagonal[start] = cosSq * x1 + 2.0f * cosSin * p1 + sinSq * y1;
            diagonal[start + 1] = cosSq * y1 - 2.0f * cosSin * p1 + sinSq * x1;
            offDiagonal[start] =
                FloatOps.mapValue(y1, x1, cosSin, (cosSq - sinSq) * p1);

            if (matrix != null) {
                applyRotation(start, start + 1, cosine, sine);
            }
            return;
        }
        float x1 = diagonal[start];
        float y1 = diagonal[start + 1];

        float p1 = offDiagonal[start];
        float p2 = offDiagonal[start + 1];
        float u = (x1 - lambda);
        if (implicitLamda) {
            cosine = (float) Math.cos(lambda);
            sine = (float) Math.sin(lambda);
            cosSq = cosine * cosine;
            sinSq = sine * sine;
            cosSin = cosine * sine;
        } else {
            computeRotation(u, p1);
        }

        diagonal[start] = cosSq * x1 + 2.0f * cosSin * p1 + sinSq * y1;
        diagonal[start + 1] = cosSq * y1 - 2.0f * cosSin * p1 + sinSq * x1;
        offDiagonal[start] = FloatOps.mapValue(y1, x1, cosSin, (cosSq - sinSq) * p1);
        // The rotation leaves a scaled copy here and pushes the rest into the bulge below the
        // band.
        offDiagonal[start + 1] = cosine * offDiagonal[start + 1];
        bulge = sine * p2;

        if (matrix != null)
            applyRotation(start, start + 1, cosine, sine);

        // chase the bulge down to the bottom of the matrix
        for (int i = start; i < end - 2 && bulge != 0; i++) {
            // Moves the bulge one row down per pass with a rotation of rows i+1 and i+2. It ends
            // early if the bulge underflows to exactly zero.
            float xx = diagonal[i + 1];
            float yy = diagonal[i + 2];
            p1 = offDiagonal[i];
            p2 = offDiagonal[i + 1];
            float p3 = offDiagonal[i + 2];

            computeRotation(p1, bulge);

            diagonal[i + 1] = cosSq * xx + 2.0f * cosSin * p2 + sinSq * yy;
            diagonal[i + 2] = cosSq * yy - 2.0f * cosSin * p2 + sinSq * xx;

            offDiagonal[i] = cosine * p1 + sine * bulge;
            offDiagonal[i + 1] = FloatOps.mapValue(yy, xx, cosSin, (cosSq - sinSq) * p2);
            offDiagonal[i + 2] = cosine * p3;
            bulge = sine * p3;

            if (matrix != null)
                applyRotation(i + 1, i + 2, cosine, sine);
        }

        // since the bulge can become zero at any time make this a special case
        if (bulge != 0) {
            // handle the last two elements in the tridiagonal
            float xx = diagonal[end - 1];
            float yy = diagonal[end];
            // With no row past end, this last rotation removes the bulge without creating another.
            p1 = offDiagonal[end - 2];
            p2 = offDiagonal[end - 1];

            computeRotation(p1, bulge);

            diagonal[end - 1] = cosSq * xx + 2.0f * cosSin * p2 + sinSq * yy;
            diagonal[end] = cosSq * yy - 2.0f * cosSin * p2 + sinSq * xx;
            offDiagonal[end - 2] = cosine * p1 + sine * bulge;
            offDiagonal[end - 1] = FloatOps.mapValue(yy, xx, cosSin, (cosSq - sinSq) * p2);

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

        // The arrays stay null until setTridiagonal or a swap provides them.
        diagonal = null;
        offDiagonal = null;

        if (indexBuffer.length < N) {
            indexBuffer = new int[N];
        }

        activeCount = 0;
        start = 0;
        // Index of the last row; N=5 gives 4.
        end = N - 1;
        rotationCount = 0;
        splitCount = 0;
        iterations = 0;

        // Rotation tracking is off until a matrix is set again.
        matrix = null;
    }

    /**
     * Hands back the old array, which is null after reset, so callers can recycle buffers.
     */
    public float[] swapDiagonal(float[] d) {
        float[] ret = this.diagonal;
        diagonal = d;
        return ret;
    }

    public float[] swapOffDiagonal(float[] e) {
        float[] ret = this.offDiagonal;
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
    protected void applyRotation(int r1, int r2, float c, float s) {
        // Rows are contiguous in matrix.data with length size, so row r starts at r * size. The
        // local end shadows the field.
        int index1 = r1 * size;
        int end = index1 + size;
        int index2 = r2 * size;

        while (index1 < end) {
            float x = matrix.data[index1];
            float y = matrix.data[index2];

            matrix.data[index1] = c * x + s * y;
            matrix.data[index2] = -s * x + c * y;

            index1++;
            index2++;
        }
    }
}
