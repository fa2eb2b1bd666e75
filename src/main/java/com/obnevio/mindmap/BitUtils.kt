/*
 * Collects standalone top-level helpers that share no state: integer bit-flag tests and edits,
 * dense and blocked matrix routines, a SQLite migration of the remote_notebooks table, cursor
 * mapping for workspaces, Base64 encoding, mind-map mode preferences and ENML wrapping, and small
 * RxJava, coroutine, logging and view helpers. The blocked-matrix routines share one layout. Each
 * block row of up to blockLength rows takes numCols times its height consecutive values, and
 * inside it each block is stored row-major with its own width, so block (row0, col0) begins at
 * row0 * numCols + col0 * height. The mind-map mode helpers call hasOutlinePermission, which reads
 * the current account tier, so stored modes are filtered by tier on both write and read. The
 * file-level JvmName exposes these functions to Java as static methods of BitUtils.
 */
@file:JvmName("BitUtils")

package com.obnevio.mindmap

import tier.AccountTier
import android.content.Context
import android.database.Cursor
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.a_2
import androidx.sqlite.db.SupportSQLiteDatabase
import app.util.LogHelper
import app.remote.getIntOrNull
import app.util.CommonUtils
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.client.RestrictionsMapper
import com.evernote.database.dao.DimensionUtil
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.utils.ObneVioPrefs
import io.reactivex.internal.disposables.DisposableHelper as DisposableState
import workspace.WorkspaceType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.ProtocolViolationException
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.math.min
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith
import linalg.BlockSubMatrix
import linalg.BlockView
import linalg.BlockedMatrix
import linalg.BlockedMatrixBuffer
import linalg.DenseMatrix
import linalg.DenseMatrix2
import linalg.Vector
import logging.Logger2 as AppLogger
import matrixops.BitmapCompressor
import matrixops.ConverterTypes
import org.jetbrains.anko.AnkoLogger
import permission.MindMapPermission
import io.reactivex.plugins.RxJavaPlugins
import com.evernote.android.room.entity.Workspace

/**
 * Returns true only when every mask in bits is fully set in this value. With 0b0110 and bits
 * 0b0010 and 0b0100 it is true, and adding 0b0001 makes it false. A mask of 0 always passes, and
 * calling it with no arguments gives true.
 */
fun Int.hasAllFlags(vararg bits: Int): Boolean {
    bits.forEach { bit ->
        if (this and bit != bit) return false
    }
    return true
}

/**
 * Returns true if any element of this matrix is NaN or infinite
 */
fun DenseMatrix2.containsNaNOrInfinite(): Boolean {
    // Scans by flat element index, so it covers every stored element regardless of shape and stops
    // at the first NaN or infinity.
    for (i in 0 until numElements) {
        val value = get(i)
        if (value.isNaN() || value.isInfinite()) return true
    }
    return false
}

/**
 * Sums a[i] * b[i] over the length of a only, so b must have at least as many elements; two empty
 * vectors give 0.0.
 */
fun dotProduct(a: Vector, b: Vector): Double {
    var result = 0.0

    for (i in 0 until a.numElements) {
        result += a[i] * b[i]
    }

    return result
}

/**
 * True as soon as one mask is wholly set in this value. A mask of several bits counts only if all
 * its bits are set, so 6.hasAnyFlag(5) is false. A mask of 0 always matches, and calling it with
 * no arguments gives false.
 */
fun Int.hasAnyFlag(vararg bits: Int): Boolean {
    bits.forEach { bit ->
        if (this and bit == bit) return true
    }
    return false
}

/**
 * Sets every given bit, so 0b0001 with bits 0b0100 and 0b0010 gives 0b0111; with no arguments this
 * is returned unchanged.
 */
fun Int.orFlags(vararg bits: Int): Int {
    var result = this
    bits.forEach { bit ->
        result = result or bit
    }
    return result
}

/**
 * Clears every given bit by and-ing with its complement, so 0b0111.clearFlags(0b0010) gives
 * 0b0101; bits that were not set stay clear.
 */
fun Int.clearFlags(vararg bits: Int): Int {
    var result = this
    bits.forEach { bit ->
        result = result and bit.inv()
    }
    return result
}

/**
 * Scales by the display density and adds 0.5 before truncating, which rounds positive results to
 * the nearest pixel. For example, 10 dp at density 2.625 is 26.25 + 0.5 = 26.75, giving 26.
 * Negative results are truncated toward zero after the shift rather than rounded symmetrically.
 */
fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()


/**
 * Returns a rows x cols matrix. A null m gives a new one from ConverterTypes.createDenseMatrix.
 * Otherwise m itself is returned after its shape is checked and it is passed to
 * ConverterTypes.zeroMatrix. A shape mismatch throws IllegalArgumentException from require before
 * m is touched.
 */
fun checkMatrixSize(m: DenseMatrix?, rows: Int, cols: Int): DenseMatrix {
    return if (m == null) {
        ConverterTypes.createDenseMatrix(rows, cols)
    } else {
        require((rows == m.numRows) && (cols == m.numCols)) { "Input is not $rows x $cols matrix" }

        ConverterTypes.zeroMatrix(m)

        m
    }
}

/**
 * Zeros the elements below the diagonal, creating the matrix if it is null.
 */
fun reshapeAndZero(input: DenseMatrix?, rows: Int, cols: Int): DenseMatrix {
    // A null input yields a fresh DenseMatrix of the requested size, while a non-null one must
    // match that size or require throws before anything is written.
    return if (input == null) {
        DenseMatrix(rows, cols)
    } else {
        require((rows == input.numRows) && (cols == input.numCols)) { "Input is not $rows x $cols matrix" }

        // data is read as row-major, so row r starts at r * numCols and its first min(r, numCols)
        // entries lie left of the diagonal. For a 3 x 3 matrix, row 0 clears nothing, row 1 clears
        // index 3 and row 2 clears indices 6 and 7. The diagonal and everything above it are kept.
        for (row in 0 until input.numRows) {
            val start = row * input.numCols
            val end = min(row, input.numCols) + start

            for (index in start until end) {
                input.data[index] = 0.0
            }
        }
        input
    }
}

/**
 * Returns true if the submatrix is block aligned
 */
fun isBlockAligned(blockSize: Int, submatrix: BlockSubMatrix): Boolean {
    // Start indices must sit on block boundaries, while an end may also be the matrix edge,
    // because the last block row or column can be shorter. With blockSize 4 in a 10-column matrix,
    // columns 4 to 10 are aligned but columns 4 to 6 are not.
    return submatrix.colStart % blockSize == 0 &&
            submatrix.rowStart % blockSize == 0 &&
            (submatrix.colEnd % blockSize == 0 || submatrix.colEnd == submatrix.matrix.numCols) &&
            (submatrix.rowEnd % blockSize == 0 || submatrix.rowEnd == submatrix.matrix.numRows)
}

/**
 * Copies a row-major matrix into a block matrix of the same size.
 */
fun copyBlockMatrix(src: BlockedMatrixBuffer, dst: BlockedMatrix) {
    // The size check comes first, so a mismatch throws before any data is copied.
    if (src.numRows != dst.numRows || src.numCols != dst.numCols)
        throw IllegalArgumentException("Must be the same size.")

    // Each pass handles one block row of height h; the last one is shorter when numRows is not a
    // multiple of blockLength.
    for (blockRow in 0 until dst.numRows step dst.blockLength) {
        val h = min(dst.blockLength, dst.numRows - blockRow)

        for (blockCol in 0 until dst.numCols step dst.blockLength) {
            val w = min(dst.blockLength, dst.numCols - blockCol)

            // In the destination, each earlier block of this block row holds h * blockLength
            // values, so this block starts blockCol * h after the block row start. In the
            // row-major source, the same element is just blockCol further along the first row.
            // Example: numCols 10, blockLength 4 and block (0, 4) give startDst 16 and startSrc 4.
            val startDst = blockRow * dst.numCols + blockCol * h
            val startSrc = blockRow * dst.numCols + blockCol

            var offsetDst = startDst
            var offsetSrc = startSrc

            // Each source row segment of width w lands contiguously in the destination block,
            // while the source offset jumps a full matrix row ahead.
            for (row in 0 until h) {
                System.arraycopy(src.data, offsetSrc, dst.data, offsetDst, w)
                offsetDst += w
                offsetSrc += dst.numCols
            }
        }
    }
}

/**
 * Copies the blocks of src that overlap dst into dst.
 */
fun copyBlockMatrixTo(src: BlockedMatrix, dst: BlockedMatrix) {
    // Both matrices must share blockLength so their block boundaries line up, and src must be at
    // least as large in both directions; the extra rows and columns of src are ignored.
    val blockLength = src.blockLength
    if (blockLength != dst.blockLength)
        throw IllegalArgumentException("Block size is different")
    if (src.numRows < dst.numRows)
        throw IllegalArgumentException("The src has fewer rows than dst")
    if (src.numCols < dst.numCols)
        throw IllegalArgumentException("The src has fewer columns than dst")

    // Because of the checks above, these minimums equal dst's size, and they bound the walk over
    // dst's blocks.
    val numRows = Math.min(src.numRows, dst.numRows)
    val numCols = Math.min(src.numCols, dst.numCols)

    var r = 0

    while (r < numRows) {
        // Source and destination blocks can differ in height and width at the edge of dst. With
        // blockLength 4, src 10 columns wide and dst 6 columns wide, the block at c = 4 is 4 wide
        // in src but 2 wide in dst.
        val heightSrc = Math.min(blockLength, src.numRows - r)
        val heightDst = Math.min(blockLength, dst.numRows - r)

        var indexRow = r * src.numCols

        var c = 0

        while (c < numCols) {
            val widthSrc = Math.min(blockLength, src.numCols - c)
            val widthDst = Math.min(blockLength, dst.numCols - c)

            // Each matrix uses its own block height to find where the block starts, since in src
            // the block row may be taller than in dst.
            val idxSrc = indexRow + c * heightSrc
            val idxDst = r * dst.numCols + c * heightDst

            var indexSrc = idxSrc
            var indexdst = idxDst

            // Copies only the first widthDst values of each src block row, then steps by the full
            // src block width to reach the next one; src rows beyond heightDst are skipped.
            for (i in 0 until heightDst) {
                System.arraycopy(src.data, indexSrc, dst.data, indexdst, widthDst)
                indexSrc += widthSrc
                indexdst += widthDst
            }

            c += blockLength
        }

        r += blockLength
    }
}

/**
 * Rearranges a row-major array into block format in place, using tmp as scratch space.
 */
fun convertRowMajorToBlock(numRows: Int, numCols: Int, blockLength: Int, data: FloatArray, tmp: FloatArray) {
    // tmp must hold one full block row (at most blockLength rows of numCols values), because each
    // block row is staged there before being rewritten.
    val minLength = Math.min(blockLength, numRows) * numCols
    if (tmp.size < minLength) {
        throw IllegalArgumentException("tmp must be at least $minLength long and not ${tmp.size}")
    }

    // Works in place because each block row occupies the same range in both layouts. Copying it to
    // tmp first frees that range to be overwritten block by block without losing unread values.
    for (i in 0 until numRows step blockLength) {
        val blockHeight = Math.min(blockLength, numRows - i)
        val indexSrc = i * numCols

        System.arraycopy(data, indexSrc, tmp, 0, blockHeight * numCols)

        for (j in 0 until numCols step blockLength) {
            val blockWidth = Math.min(blockLength, numCols - j)

            // Reading from tmp starts at column j with stride numCols. Writing starts blockHeight
            // * j into the block row, where the earlier blocks of total width j end, and advances
            // by blockWidth. With numCols 10, blockLength 4 and the block at j = 4, the write
            // begins at offset 16.
            var indexTmp = j
            var indexDst = indexSrc + blockHeight * j

            for (k in 0 until blockHeight) {
                System.arraycopy(tmp, indexTmp, data, indexDst, blockWidth)
                indexTmp += numCols
                indexDst += blockWidth
            }
        }
    }
}

/**
 * Copies a numRows x numCols region from src into dst.
 */
fun copySubmatrix(
    src: BlockedMatrixBuffer, srcRow: Int, srcCol: Int,
    dst: BlockedMatrixBuffer, dstRow: Int, dstCol: Int,
    numRows: Int, numCols: Int
) {
    // Each row is moved as one contiguous run starting at getIndex, so the numCols values
    // following that index must belong to the same row in both buffers.
    for (i in 0 until numRows) {
        val indexSrc = src.getIndex(i + srcRow, srcCol)
        val indexDst = dst.getIndex(i + dstRow, dstCol)
        System.arraycopy(src.data, indexSrc, dst.data, indexDst, numCols)
    }
}

/**
 * Zeros elements that are outside lower or upper triangular segment.
 *
 * @param P (Input + Output) Matrix whose submatrices will be zeroed.
 */
fun zeroTriangularBlocks(upper: Boolean, P: BlockedMatrix) {

    val blockLength = P.blockLength

    // With upper true, the entries above the diagonal are cleared and the lower triangle is kept.
    // With upper false, the entries below the diagonal are cleared and the upper triangle is kept.
    if (upper) {
        for (row0 in 0 until P.numRows step blockLength) {
            val h = Math.min(blockLength, P.numRows - row0)

            // Starting col0 at row0 visits the diagonal block and every block to its right in this
            // block row.
            for (col0 in row0 until P.numCols step blockLength) {
                val w = Math.min(blockLength, P.numCols - col0)

                // Start of the block in the blocked layout: earlier block rows take numCols * row0
                // values, and earlier blocks in this block row take h * col0.
                val idx0 = h * col0 + P.numCols * row0

                // Inside a diagonal block, only entries whose local column is greater than the
                // local row are cleared; blocks to its right are cleared whole. Each element index
                // comes from LogHelper.multiplyAdd over the block width, local row, block start
                // and local column.
                if (row0 == col0) {
                    for (ih in 0 until h) {
                        for (ik in ih + 1 until w) {
                            P.data[LogHelper.multiplyAdd(w, ih, idx0, ik)] = 0f
                        }
                    }
                } else {
                    for (ih in 0 until h) {
                        for (ik in 0 until w) {
                            P.data[LogHelper.multiplyAdd(w, ih, idx0, ik)] = 0f
                        }
                    }
                }
            }
        }

    } else {
        for (row0 in 0 until P.numRows step blockLength) {
            val h = Math.min(blockLength, P.numRows - row0)

            // The inclusive range 0..row0 visits every block left of the diagonal plus the
            // diagonal block itself. Since row0 and col0 both step by blockLength, row0 == col0
            // identifies the diagonal block.
            for (col0 in 0..row0 step blockLength) {
                val w = Math.min(blockLength, P.numCols - col0)

                val idx0 = h * col0 + P.numCols * row0

                if (row0 == col0) {
                    for (ih in 0 until h) {
                        // In the diagonal block, only local columns before the local row are
                        // cleared, capped at w for a narrower edge block.
                        for (ik in 0 until Math.min(ih, w)) {
                            P.data[LogHelper.multiplyAdd(w, ih, idx0, ik)] = 0f
                        }
                    }
                } else {
                    for (ih in 0 until h) {
                        for (ik in 0 until w) {
                            P.data[LogHelper.multiplyAdd(w, ih, idx0, ik)] = 0f
                        }
                    }
                }
            }
        }
    }
}

fun setIdentity(matrix: BlockedMatrix) {
    // Only min(numRows, numCols) diagonal entries exist, so a non-square matrix gets ones on its
    // leading square part.
    val min = Math.min(matrix.numRows, matrix.numCols)

    // Clearing everything first leaves the diagonal writes below as the only non-zero values.
    Arrays.fill(matrix.data, 0, matrix.numElements, 0f)

    //set diagonal to ones
    val blockLength = matrix.blockLength
    // Diagonal blocks sit at (i, i). For a 10 x 10 matrix with blockLength 4 they start at i = 0,
    // 4 and 8, and the last one is 2 x 2.
    for (i in 0 until min step blockLength) {
        val h = Math.min(blockLength, matrix.numRows - i)
        val w = Math.min(blockLength, matrix.numCols - i)

        // Start of block (i, i) in the blocked layout: i full rows of numCols values, plus i
        // columns at this block row's height.
        val blockOffset = i * h + i * matrix.numCols

        val minW = Math.min(h, w)

        // Sets minW diagonal entries of the block through LogHelper.multiplyAdd, which covers edge
        // blocks that are not square.
        for (j in 0 until minW) {
            matrix.data[LogHelper.multiplyAdd(j, w, blockOffset, j)] = 1f
        }
    }
}

/**
 * Multiplies the block aligned submatrices a and b into c.
 */
fun multiplyBlocks(blockLength: Int, a: BlockView, b: BlockView, c: BlockView) {
    // Shapes and alignment are checked before any write, so a bad call throws RuntimeException and
    // leaves c unchanged.
    val aRows = a.rowCount()
    val aCols = a.colCount()
    val bRows = b.rowCount()
    val bCols = b.colCount()
    val cRows = c.rowCount()
    val cCols = c.colCount()

    if (aRows != cRows)
        throw RuntimeException("Mismatch A and C rows")
    if (bCols != cCols)
        throw RuntimeException("Mismatch B and C columns")
    if (aCols != bRows)
        throw RuntimeException("Mismatch A columns and B rows")

    // Alignment matters because the loops below step whole blocks from each start and compute
    // block offsets from the block layout.
    if (!isBlockAligned(blockLength, a))
        throw RuntimeException("Sub-Matrix A is not block aligned")
    if (!isBlockAligned(blockLength, b))
        throw RuntimeException("Sub-Matrix B is not block aligned")
    if (!isBlockAligned(blockLength, c))
        throw RuntimeException("Sub-Matrix C is not block aligned")

    val a2 = a.matrix
    val b2 = b.matrix
    val c2 = c.matrix

    // outer region
    var outerA0 = a.rowStart

    // Each pair of an A block row and a B block column defines one block of C. The shared
    // dimension is then walked block by block, and each pair of A and B blocks goes to
    // BitmapCompressor.multiplyBlock with its offsets and sizes.
    while (outerA0 < a.rowEnd) {
        val outerAH = Math.min(blockLength, a.rowEnd - outerA0)

        var outerBW = b.colStart

        while (outerBW < b.colEnd) {
            val outerBW_ = Math.min(blockLength, b.colEnd - outerBW)

            // C rows follow A rows, shifted from a's start to c's start, which is why a and c must
            // have equal row counts.
            val outerC0_ = outerA0 - a.rowStart + c.rowStart
            val blockC = outerC0_ * c2.numCols
            // outerC0 is the C offset passed to every kernel call for this C block.
            val outerC0 = a_2.h(outerBW - b.colStart, c.colStart, outerAH, blockC)

            // inner region
            var outerShared0 = a.colStart
            while (outerShared0 < a.colEnd) {
                val outerShared0_ = Math.min(blockLength, a.colEnd - outerShared0)

                // compute inner matrix multiplication
                val a0 = outerShared0 * outerAH + a2.numCols * outerA0
                // a0 is A's block at (outerA0, outerShared0). b0 is B's block at the matching row,
                // shifted into b's range, and column outerBW, using the shared block's height as
                // the block row height.
                val b0 = outerBW * outerShared0_ +
                        (outerShared0 - a.colStart + b.rowStart) * b2.numCols

                BitmapCompressor.multiplyBlock(
                    a2.data, b2.data, c2.data, a0, b0, outerC0,
                    outerAH, outerShared0_, outerBW_
                )

                outerShared0 += blockLength
            }

            outerBW += blockLength
        }

        outerA0 += blockLength
    }
}

/**
 * Subtracts the product of the transpose of a and b from c, block by block.
 */
fun multiplyBlocksSubtract(blockLength: Int, a: BlockView, b: BlockView, c: BlockView) {
    // Computes c minus the transpose of a times b. Columns of a index rows of c, and rows of a
    // form the shared dimension. Unlike multiplyBlocks, it checks neither shapes nor alignment, so
    // callers must pass compatible, block-aligned views.
    val a2 = a.matrix
    val b2 = b.matrix
    val c2 = c.matrix

    // outer region
    var outerA0 = a.colStart
    // Each A block column gives one block row of C; outerAW is its width and also the number of C
    // rows written.
    while (outerA0 < a.colEnd) {
        val outerAW = Math.min(blockLength, a.colEnd - outerA0)

        var outerBW = b.colStart

        while (outerBW < b.colEnd) {
            val outerBW_ = Math.min(blockLength, b.colEnd - outerBW)

            // C rows follow A columns, shifted from a's column start to c's row start.
            val outerC0_ = outerA0 - a.colStart + c.rowStart
            val blockC = outerC0_ * c2.numCols
            val outerC0 = a_2.h(outerBW - b.colStart, c.colStart, outerAW, blockC)

            // inner region
            var outerShared0 = a.rowStart
            while (outerShared0 < a.rowEnd) {
                val outerShared0_ = Math.min(blockLength, a.rowEnd - outerShared0)

                // compute inner matrix multiplication
                val a0 = outerA0 * outerShared0_ +
                        a2.numCols * outerShared0
                // Row of B matching this shared block, moved from a's row range into b's.
                val b0 = outerShared0 - a.rowStart + b.rowStart

                // Start of the B block at that row and column outerBW; its block row height is the
                // shared block height.
                val b1 = outerBW * outerShared0_ + b0 * b2.numCols

                val dataA = a2.data
                val dataB = b2.data
                val dataC = c2.data

                var offsetA = 0
                var offsetC = outerC0

                // Each offsetA picks one column of the A block, which is one row of the C block.
                // valA walks down that column with stride outerAW, and each A value scales one row
                // of the B block that is subtracted from that C row.
                while (offsetA < outerAW) {
                    var valA = a0 + offsetA
                    val endA = valA + outerAW * outerShared0_
                    // idxB is not reset inside the valA loop, so it runs through the B block's
                    // rows in order. With outerAW 2, outerShared0_ 3 and outerBW_ 4, the column at
                    // offsetA 0 reads A at a0, a0 + 2 and a0 + 4, and B rows from b1, b1 + 4 and
                    // b1 + 8.
                    var idxB = b1

                    while (valA != endA) {
                        val vA = dataA[valA]

                        val endB = idxB + outerBW_
                        var idxC = offsetC

                        while (idxB != endB) {
                            dataC[idxC] -= dataB[idxB] * vA
                            idxB++
                            idxC++
                        }

                        valA += outerAW
                    }

                    // Moves to the next A column and the next C row, which lies outerBW_ further
                    // on.
                    offsetA++
                    offsetC += outerBW_
                }

                outerShared0 += blockLength
            }

            outerBW += blockLength
        }

        outerA0 += blockLength
    }
}

/**
 * Stores the product of the transpose of a and b in c, block by block.
 */
fun multiplyBlocksAccumulate(blockLength: Int, a: BlockView, b: BlockView, c: BlockView) {
    // Same traversal as multiplyBlocksSubtract, but the result replaces c instead of being
    // subtracted from it. No shape or alignment checks are made here either.
    val a2 = a.matrix
    val b2 = b.matrix
    val c2 = c.matrix

    // outer region
    var outerA0 = a.colStart

    while (outerA0 < a.colEnd) {
        val outerAW = Math.min(blockLength, a.colEnd - outerA0)

        var outerBW = b.colStart

        while (outerBW < b.colEnd) {
            val outerBW_ = Math.min(blockLength, b.colEnd - outerBW)

            val outerC0_ = outerA0 - a.colStart + c.rowStart
            val blockC = outerC0_ * c2.numCols
            val outerC0 = a_2.h(outerBW - b.colStart, c.colStart, outerAW, blockC)

            // inner region
            var outerShared0 = a.rowStart
            // Marks the first shared block for this C block. Its products are written rather than
            // added, so earlier contents of c do not carry into the result.
            var firstInner = true

            while (outerShared0 < a.rowEnd) {
                val outerShared0_ = Math.min(blockLength, a.rowEnd - outerShared0)

                // compute inner matrix multiplication
                val a0 = outerA0 * outerShared0_ +
                        a2.numCols * outerShared0

                val b0 = outerShared0 - a.rowStart + b.rowStart

                val b1 =  outerBW * outerShared0_ + b0 * b2.numCols

                // Only the first shared block is computed inline. Each later one goes to
                // BitmapCompressor.multiplyBlockTransposed, with the shared block height passed
                // before the A block width.
                if (firstInner) {
                    firstInner = false
                    val dataA = a2.data
                    val dataB = b2.data
                    val dataC = c2.data
                    var offsetA = 0
                    var offsetC = outerC0

                    while (offsetA < outerAW) {
                        var valA = a0 + offsetA
                        val endA = valA + outerAW * outerShared0_
                        var idxB = b1
                        while (valA != endA) {
                            val vA = dataA[valA]
                            val endB = idxB + outerBW_
                            var idxC = offsetC

                            // the first row of b overwrites c, the following rows add to it
                            if (idxB == b1) {
                                while (idxB != endB) {
                                    dataC[idxC] = dataB[idxB] * vA
                                    idxB++
                                    idxC++
                                }
                            } else {
                                while (idxB != endB) {
                                    val prev = dataC[idxC]
                                    dataC[idxC] = prev + dataB[idxB] * vA
                                    idxB++
                                    idxC++
                                }
                            }

                            valA += outerAW
                        }
                        offsetA++
                        offsetC += outerBW_
                    }
                } else {
                    // Receives the same a0, b1 and outerC0 offsets the inline loop would use.
                    BitmapCompressor.multiplyBlockTransposed(
                        a2.data, b2.data, c2.data, a0, b1,
                        outerC0, outerShared0_, outerAW, outerBW_
                    )
                }

                outerShared0 += blockLength
            }

            outerBW += blockLength
        }

        outerA0 += blockLength
    }
}

/**
 * Rebuilds remote_notebooks in one transaction. Missing values are patched, the table is renamed,
 * recreated with NOT NULL and default constraints, and refilled, and its indexes and triggers are
 * recreated. endTransaction in finally rolls everything back unless every statement ran and
 * setTransactionSuccessful was reached.
 */
fun SupportSQLiteDatabase.migrateRemoteNotebooks() {
    beginTransaction() // need to rename, create, and index all.
    try {
        // Rows without a guid are dropped, since guid becomes the NOT NULL primary key of the new
        // table.
        execSQL("DELETE FROM remote_notebooks WHERE guid IS NULL")
        // Nulls are replaced by 0 before copying because the new columns are NOT NULL. SQLite
        // rejects an explicit NULL in such a column even when it has a DEFAULT.
        execSQL("UPDATE remote_notebooks SET note_count = 0 WHERE note_count IS NULL")
        execSQL("UPDATE remote_notebooks SET permissions = 0 WHERE permissions IS NULL")
        execSQL("UPDATE remote_notebooks SET dirty = 0 WHERE dirty IS NULL")
        execSQL("UPDATE remote_notebooks SET subscription_settings = 0 WHERE subscription_settings IS NULL")
        execSQL("UPDATE remote_notebooks SET are_subscription_settings_dirty = 0 WHERE are_subscription_settings_dirty IS NULL")
        execSQL("UPDATE remote_notebooks SET needs_catch_up = 0 WHERE needs_catch_up IS NULL")
        execSQL("UPDATE remote_notebooks SET note_count = 0 WHERE note_count IS NULL")
        execSQL("UPDATE remote_notebooks SET nb_order = 0 WHERE nb_order IS NULL")
        execSQL("UPDATE remote_notebooks SET linked_update_count = 0 WHERE linked_update_count IS NULL")
        execSQL("UPDATE remote_notebooks SET published_to_business = 0 WHERE published_to_business IS NULL")
        execSQL("UPDATE remote_notebooks SET share_name_dirty = 0 WHERE share_name_dirty IS NULL")
        execSQL("UPDATE remote_notebooks SET stack_dirty = 0 WHERE stack_dirty IS NULL")
        execSQL("UPDATE remote_notebooks SET downloaded = 0 WHERE downloaded IS NULL")
        execSQL("UPDATE remote_notebooks SET notebook_usn = 0 WHERE notebook_usn IS NULL")
        execSQL("UPDATE remote_notebooks SET workspace_association_dirty = 0 WHERE workspace_association_dirty IS NULL")
        // The old data is kept under a new name until the copy below has succeeded.
        execSQL("ALTER TABLE remote_notebooks RENAME TO remote_notebooks_old")
        execSQL("""CREATE TABLE remote_notebooks (
    guid TEXT NOT NULL,
    usn INTEGER NOT NULL,
    share_name TEXT DEFAULT NULL,
    user_name TEXT DEFAULT NULL,
    shard_id TEXT DEFAULT NULL,
    share_key TEXT DEFAULT NULL,
    uri TEXT DEFAULT NULL,
    uploaded INTEGER NOT NULL DEFAULT 0,
    sync_mode INTEGER NOT NULL DEFAULT 0,
    notebook_guid TEXT DEFAULT NULL,
    notestore_url TEXT DEFAULT NULL,
    web_prefix_url TEXT DEFAULT NULL,
    stack TEXT DEFAULT NULL,
    dirty INTEGER NOT NULL DEFAULT 0,
    permissions INTEGER NOT NULL DEFAULT 0,
    business_id INTEGER DEFAULT NULL,
    subscription_settings INTEGER NOT NULL DEFAULT 0,
    are_subscription_settings_dirty INTEGER NOT NULL DEFAULT 0,
    share_id INTEGER DEFAULT NULL,
    user_id INTEGER DEFAULT 0,
    needs_catch_up INTEGER NOT NULL DEFAULT 0,
    note_count INTEGER NOT NULL DEFAULT 0,
    nb_order INTEGER NOT NULL DEFAULT 0,
    linked_update_count INTEGER NOT NULL DEFAULT 0,
    contact TEXT DEFAULT NULL,
    user_last_updated INTEGER DEFAULT 0,
    published_to_business INTEGER NOT NULL DEFAULT 0,
    share_name_dirty INTEGER NOT NULL DEFAULT 0,
    stack_dirty INTEGER NOT NULL DEFAULT 0,
    downloaded INTEGER NOT NULL DEFAULT 0,
    name_string_group TEXT DEFAULT NULL,
    name_num_val INTEGER DEFAULT 0,
    stack_string_group TEXT DEFAULT NULL,
    stack_num_val INTEGER DEFAULT 0,
    remote_source INTEGER NOT NULL,
    notebook_usn INTEGER NOT NULL DEFAULT 0,
    service_created INTEGER DEFAULT 0,
    service_updated INTEGER DEFAULT 0,
    workspace_association_dirty INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (guid)
);""")
        // SELECT * copies by position, so the old table's columns must match the new definition in
        // order and number.
        execSQL("INSERT INTO remote_notebooks SELECT * FROM remote_notebooks_old")
        execSQL("DROP TABLE remote_notebooks_old")
        // Indexes are created after the bulk insert. The share_name index sorts by name group,
        // numeric value, then name, using the LOCALIZED and UNICODE collations that Android
        // registers for SQLite.
        execSQL("CREATE INDEX index_remote_notebooks_notebook_guid ON remote_notebooks (notebook_guid);")
        execSQL("""CREATE INDEX index_remote_notebooks_share_name ON remote_notebooks (
    name_string_group COLLATE LOCALIZED ASC,
    name_num_val ASC,
    share_name COLLATE LOCALIZED ASC,
    share_name COLLATE UNICODE ASC
);""")
        // Triggers with the old names are dropped, so only the newly named triggers below fill the
        // grouping columns.
        execSQL("DROP TRIGGER IF EXISTS remote_notebooks_insert_name_string_group")
        execSQL("DROP TRIGGER IF EXISTS remote_notebooks_update_name_string_group")
        // After each insert, name_string_group is looked up in string_grouping_lookup by the first
        // character of share_name, falling back to that character upper-cased. name_num_val takes
        // share_name * 1, which SQLite evaluates from any leading number, so '12 Recipes' gives 12
        // and a name without one gives 0. The stack columns are filled the same way from stack.
        execSQL("""
                CREATE TRIGGER trigger_remote_notebooks_insert_name_string_group
                AFTER INSERT ON remote_notebooks
                FOR EACH ROW

                BEGIN
                    UPDATE remote_notebooks
SET name_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.share_name, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET name_string_group = UPPER(substr(NEW.share_name, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND name_string_group IS NULL);

UPDATE remote_notebooks
SET name_num_val = NEW.share_name * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_num_val = NEW.stack * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.stack, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND stack_string_group IS NULL);
                END;
            """.trimIndent())
        // Recomputes the same columns when share_name changes; a change to stack alone does not
        // fire it. Its own UPDATE statements touch only the derived columns, so they do not set it
        // off again.
        execSQL("""
                CREATE TRIGGER trigger_remote_notebooks_update_name_string_group
                AFTER UPDATE OF share_name ON remote_notebooks
                FOR EACH ROW

                BEGIN
                    UPDATE remote_notebooks
SET name_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.share_name, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET name_string_group = UPPER(substr(NEW.share_name, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND name_string_group IS NULL);

UPDATE remote_notebooks
SET name_num_val = NEW.share_name * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_num_val = NEW.stack * 1
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = (
        SELECT group_char
        FROM string_grouping_lookup
        WHERE start_char = substr(NEW.stack, 1, 1)
)
WHERE remote_notebooks.guid = NEW.guid;

UPDATE remote_notebooks
SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))
WHERE (remote_notebooks.guid = NEW.guid AND stack_string_group IS NULL);
                END;
            """.trimIndent())
        // Reached only if every statement above succeeded; otherwise the exception skips it and
        // the rollback follows.
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}

/**
 * Builds a Workspace from the cursor's current row by column name, so the cursor must already be
 * positioned on a row. Flag columns count as true only when they hold exactly 1. A workspace_type
 * with no WorkspaceType match throws NullPointerException through the !! operator.
 */
fun Cursor.workspaceFromCursor(): Workspace {
    return Workspace(
            getString(getColumnIndex("guid")),
            getIntOrNull("contact_id"),
            getString(getColumnIndex("name")),
            getString(getColumnIndex("backing_notebook_guid")),
            getLong(getColumnIndex("service_created")),
            getLong(getColumnIndex("service_updated")),
            getIntOrNull("user_id"),
            getInt(getColumnIndex("usn")),
            getInt(getColumnIndex("sharing_update_counter")),
            RestrictionsMapper.fromFlags(getInt(getColumnIndex("workspace_restrictions"))),
            DimensionUtil.fromFlags(getInt(getColumnIndex("notebook_restrictions"))),
            workspaceUpdateCount = getInt(getColumnIndex("workspace_update_count")),
            needsCatchUp = getInt(getColumnIndex("needs_catch_up")) == 1,
            isDirty = getInt(getColumnIndex("is_dirty")) == 1,
            descriptionText = getString(getColumnIndex("description_text")),
            workspaceType = WorkspaceType.findByValue(getInt(getColumnIndex("workspace_type")))!!
    )
}

/**
 * Base64 encodes the specified bytes using no flags
 *
 * @param bytes the bytes to be encoded
 * @return base64 encoded String
 */
fun encodeBase64(bytes: ByteArray?): String? {
    // Null input gives null instead of throwing. Base64.DEFAULT pads the output and inserts
    // newlines, including one at the end, so the result is not a single line.
    return if (bytes != null) {
        Base64.encodeToString(bytes, Base64.DEFAULT)
    } else null
}

/**
 * Base64 encodes the specified bytes using the URL_SAFE and NO_WRAP flags
 *
 * @param bytes the bytes to be encoded
 * @return base64 url safe encoded String
 */
fun encodeBase64UrlSafe(bytes: ByteArray?): String? {
    // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the result on one line,
    // while '=' padding is kept. Null gives null.
    return if (bytes != null) {
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP)
    } else null
}

fun hasOutlinePermission(): Boolean {
    // Reads the tier of the current account from the app-wide account manager on every call.
    val accountType = AppComponents.accountManager().account.accountType
    var pe = 0
    // Only PRO adds the outline bit. PREMIUM and PRO both add the export and notebook bits, which
    // do not affect the result, so the function is true for PRO and false for every other tier.
    if (accountType == AccountTier.PRO) {
        pe = pe or MindMapPermission.PERMISSION_OUTLINE.value
    }
    if (accountType === AccountTier.PREMIUM
            || accountType === AccountTier.PRO) {
        pe = pe or (MindMapPermission.PERMISSION_EXPORT_IMG.value or MindMapPermission.PERMISSION_NOTEBOOK_DIR.value)
    }

    return pe and MindMapPermission.PERMISSION_OUTLINE.value == MindMapPermission.PERMISSION_OUTLINE.value
}

/**
 * Stores the mode per user under a key that includes userId. Nothing is written when account or
 * userId is null, or when OUTLINE is requested without outline permission, so a non-PRO account
 * cannot persist OUTLINE.
 */
fun saveMindMapMode(context: Context, account: BaseAccount?, userId: String?, mode: MindMapMode2) {
    account ?: return
    userId ?: return
    if (!hasOutlinePermission() && mode == MindMapMode2.OUTLINE) {
        return
    }
    ObneVioPrefs.putInt(context, "MindMapModeKey_$userId", mode.value)
}

fun getMindMapMode(context: Context, account: BaseAccount?, userId: String?): MindMapMode2 {
    account ?: return MindMapMode2.MIND
    // Without a user id there is no stored value to read, so the tier decides: OUTLINE with
    // outline permission, MIND otherwise.
    userId ?: return if (hasOutlinePermission()) MindMapMode2.OUTLINE else MindMapMode2.MIND
    if (hasOutlinePermission()) {
        // -1 is the fallback when nothing has been saved for this user, and it selects OUTLINE
        // here. A stored 0 reads back as MIND, and any other value as OUTLINE.
        val dateValue = ObneVioPrefs.getInt3(context, "MindMapModeKey_$userId", -1)
        return when {
            dateValue == -1 -> {
                if (hasOutlinePermission()) MindMapMode2.OUTLINE else MindMapMode2.MIND
            }
            dateValue == 0 -> {
                MindMapMode2.MIND
            }
            else -> {
                MindMapMode2.OUTLINE
            }
        }

    }
    // Without outline permission the result is MIND, whatever was saved earlier.
    return if (hasOutlinePermission()) MindMapMode2.OUTLINE else MindMapMode2.MIND
}


fun defaultMindMapJson(): String {
    // Builds a single root node with id "1", named by the localized untitled_mindmap string from
    // the application context; the string is inserted as it is.
    val head =
            """
        {"id":"1","name":"${Evernote.getAppContext().getString(R.string.untitled_mindmap)}"}
    """.trimIndent()
    return wrapInEnNote(head)
}

/**
 * Wraps text in an ENML document whose only content is a center element hidden with display:none,
 * so the note body carries the text without showing it. trimIndent strips the template's common
 * indentation, so the XML declaration begins the string.
 */
fun wrapInEnNote(text: String): String {
    return """
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$text</center>
             </en-note>
            """.trimIndent()
}

fun logMindMap(msg: String) {
    // Logging happens only when billing is disabled and the shared logger accepts level 4.
    if (!Evernote.isBillingEnabled()) {
        val logger = AppLogger.shared
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[SCAN_PEN] - mind map log :$msg")
        }
    }
}

/**
 * Plain add on the composite; if the composite is already disposed, CompositeDisposable disposes
 * the argument instead of keeping it.
 */
public fun CompositeDisposable.plusAssignDisposable(disposable: Disposable){
    this.add(disposable)
}

public fun AnkoLogger.logError(message: Any?, throwable: Throwable?){
      // Uses the AnkoLogger tag and writes only when Log.isLoggable allows ERROR for it; a null
      // message is written as the text null.
      val tag = loggerTag
      if(Log.isLoggable(tag, Log.ERROR)){
          Log.e(tag, message?.toString() ?: "null", throwable)
      }
}
/**
 * Installs next only if the reference is still empty, and returns whether next was stored. If the
 * reference is already taken, next is disposed at once and false is returned.
 */
public fun AtomicReference<Disposable>.setOnce(next: Disposable, observerClass: Class<*>): Boolean {
    Objects.requireNonNull(next, "next is null")
    if (!this.compareAndSet(null, next)) {
        next.dispose()
        // A holder that already carries the DISPOSED marker refusing a late Disposable is not a
        // second subscription, so the protocol error is raised only for any other occupant.
        if (this.get() !== DisposableState.DISPOSED) {
            errorMultipleSubscription(observerClass)
        }
        return false
    }
    return true
}

fun errorMultipleSubscription(observerClass: Class<*>) {
    // Builds the message around the class name with CommonUtils.concatFive and hands the
    // ProtocolViolationException to RxJavaPlugins.onError instead of throwing it to the caller.
    val className = observerClass.name
    RxJavaPlugins.onError(
            ProtocolViolationException(CommonUtils.concatFive("It is not allowed to subscribe with a(n) ", className, " multiple times. Please create a fresh instance of ",
                    className, " and subscribe that to the target source instead.")))
}

/**
 * Creates the coroutine without its interceptor, then wraps it with intercepted() so it starts
 * through the interceptor of the completion's context. It is resumed with Unit through
 * resumeCancellableWith, which passes the cause to onCancellation when cancellation applies. Any
 * throwable during start-up reaches completion as a failure instead of propagating to the caller.
 */
@OptIn(InternalCoroutinesApi::class)
fun <R, T> (suspend (R) -> T).startCoroutineCatching(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((Throwable) -> Unit)? = null
) = try {
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
} catch (e: Throwable) {
    // a failure while starting is delivered to the completion
    completion.resumeWith(Result.failure(e))
}

/**
 * Resumes an already created continuation with Unit through its interceptor. A throwable raised
 * there is reported to fatalCompletion, which must be an AbstractCoroutine, or the cast throws
 * ClassCastException inside the catch block.
 */
@OptIn(InternalCoroutinesApi::class)
fun Continuation<Unit>.resumeWithCatching(fatalCompletion: Continuation<*>) = try {
    intercepted().resumeCancellableWith(Result.success(Unit), null)
} catch (e: Throwable) {
    // a failure while starting is delivered to the completion
    (fatalCompletion as AbstractCoroutine<*>).resumeWith(Result.failure(e))
}

/**
 * Resolves the colour resource through the view's own resources; an unknown id throws
 * Resources.NotFoundException.
 */
fun TextView.setTextColorRes(colorRes: Int) {
    this.setTextColor(context.resources.getColor(colorRes))
}

/**
 * Same colour lookup as setTextColorRes, applied to the view background.
 */
fun View.setBackgroundColorRes(colorRes: Int) {
    this.setBackgroundColor(context.resources.getColor(colorRes))
}
