package compression

import linalg.DenseMatrix2

/**
 * Small dense-matrix kernels used by the block solvers: a triangular solve within one block and
 * the largest absolute element of a matrix.
 */
object BitmapCompressor {

    /**
     * Solves L * X = B in place for one block: L is lower triangular, m x m, stored row by row
     * with row stride strideL from offsetL; B is m x n, stored row by row from offsetB.
     */
    @JvmStatic
    fun solveLower(L: FloatArray, B: FloatArray, m: Int, n: Int, strideL: Int, offsetL: Int, offsetB: Int) {
        for (j in 0 until n) {
            for (i in 0 until m) {
                var sum = B[offsetB + i * n + j]
                for (k in 0 until i) {
                    sum -= L[offsetL + i * strideL + k] * B[offsetB + k * n + j]
                }
                B[offsetB + i * n + j] = sum / L[offsetL + i * strideL + i]
            }
        }
    }

    /** Largest absolute value among the matrix's elements; 0 for an empty matrix. */
    @JvmStatic
    fun elementMaxAbs(matrix: DenseMatrix2): Float {
        var max = 0.0f
        val size = matrix.getNumElements()
        for (i in 0 until size) {
            val value = Math.abs(matrix.get(i))
            if (value > max) {
                max = value
            }
        }
        return max
    }
}
