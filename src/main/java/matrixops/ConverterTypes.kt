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
}
