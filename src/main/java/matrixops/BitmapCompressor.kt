package matrixops

/**
 * Inner kernels of the block-matrix products in com.obnevio.mindmap.BitUtils: one block of C
 * gains the product of one block of A and one block of B. Blocks are stored row by row starting
 * at the given offsets.
 */
object BitmapCompressor {

    /** C (heightA x widthC) += A (heightA x widthA) * B (widthA x widthC). */
    @JvmStatic
    fun multiplyBlock(
        dataA: FloatArray, dataB: FloatArray, dataC: FloatArray,
        indexA: Int, indexB: Int, indexC: Int,
        heightA: Int, widthA: Int, widthC: Int
    ) {
        for (i in 0 until heightA) {
            for (k in 0 until widthA) {
                val valA = dataA[i * widthA + k + indexA]
                var b = k * widthC + indexB
                var c = i * widthC + indexC
                val end = c + widthC
                while (c != end) {
                    dataC[c++] += valA * dataB[b++]
                }
            }
        }
    }

    /** C (widthA x widthC) += transpose(A (heightA x widthA)) * B (heightA x widthC). */
    @JvmStatic
    fun multiplyBlockTransposed(
        dataA: FloatArray, dataB: FloatArray, dataC: FloatArray,
        indexA: Int, indexB: Int, indexC: Int,
        heightA: Int, widthA: Int, widthC: Int
    ) {
        for (i in 0 until widthA) {
            for (k in 0 until heightA) {
                val valA = dataA[k * widthA + i + indexA]
                var b = k * widthC + indexB
                var c = i * widthC + indexC
                val end = c + widthC
                while (c != end) {
                    dataC[c++] += valA * dataB[b++]
                }
            }
        }
    }

    /** A rows x cols blocked matrix of zeros. */
    @JvmStatic
    fun createMatrix(numRows: Int, numCols: Int): linalg.BlockedMatrix = linalg.BlockedMatrix(numRows, numCols)

    /** Sets every element of the matrix to zero. */
    @JvmStatic
    fun resetMatrix(matrix: linalg.BlockedMatrix) {
        java.util.Arrays.fill(matrix.data, 0, matrix.numRows * matrix.numCols, 0f)
    }
}
