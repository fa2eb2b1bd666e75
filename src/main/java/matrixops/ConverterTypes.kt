package matrixops

import linalg.DenseMatrix
import java.util.Arrays

/** Creating and clearing the dense matrices of com.obnevio.mindmap.BitUtils. */
object ConverterTypes {

    /** A rows x cols matrix of zeros. */
    @JvmStatic
    fun createDenseMatrix(rows: Int, cols: Int): DenseMatrix = DenseMatrix(rows, cols)

    /** Sets every element of the matrix to zero. */
    @JvmStatic
    fun zeroMatrix(m: DenseMatrix) {
        Arrays.fill(m.data, 0, m.numRows * m.numCols, 0.0)
    }

    /** The largest absolute value among the vector's elements (0 for an empty vector). */
    @JvmStatic
    fun maxAbsElement(x: linalg.Vector): Double {
        var max = 0.0
        for (i in 0 until x.numElements) {
            val v = Math.abs(x.get(i))
            if (v > max) {
                max = v
            }
        }
        return max
    }

    /** The same back-substitution on single-precision blocks (linalg.BlockedMatrix data). */
    @JvmStatic
    fun solveTriangularBlock(dataT: FloatArray, dataB: FloatArray, n: Int, width: Int, cols: Int,
                             tStart: Int, bStart: Int) {
        for (i in 0 until width) {
            for (k in n - 1 downTo 0) {
                val index = arrays.IndexMath.offset(k, width, bStart, i)
                var sum = dataB[index]
                for (j in k + 1 until n) {
                    sum -= dataT[arrays.IndexMath.offset(k, cols, tStart, j)] * dataB[arrays.IndexMath.offset(j, width, bStart, i)]
                }
                dataB[index] = sum / dataT[arrays.IndexMath.offset(k, cols, tStart, k)]
            }
        }
    }

    /**
     * Solves T * X = B in place for one block of B's columns by back substitution: T is the upper
     * triangular n x n block at tStart (rows of length cols), B the n x width block at bStart
     * (rows of length width).
     */
    @JvmStatic
    fun solveTriangularBlock(dataT: DoubleArray, dataB: DoubleArray, n: Int, width: Int, cols: Int,
                             tStart: Int, bStart: Int) {
        for (i in 0 until width) {
            for (k in n - 1 downTo 0) {
                val index = arrays.IndexMath.offset(k, width, bStart, i)
                var sum = dataB[index]
                for (j in k + 1 until n) {
                    sum -= dataT[arrays.IndexMath.offset(k, cols, tStart, j)] * dataB[arrays.IndexMath.offset(j, width, bStart, i)]
                }
                dataB[index] = sum / dataT[arrays.IndexMath.offset(k, cols, tStart, k)]
            }
        }
    }
}
