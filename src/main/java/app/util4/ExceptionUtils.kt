/*
 * Collects static helpers for block-matrix numerics, atomic request counters, date and status
 * formatting, stream closing, and small Android view, fragment and billing lookups; the object
 * also serves as a float TypeEvaluator. The only mutable state is the sharedText field. The matrix
 * routines share one block layout, visible in copyMatrix: a block starting at row r and column c
 * begins at numCols * r + height * c, where height is the block's row count, and its elements are
 * row-major with the block's width. rankOneUpdate calls blockDotProduct for its column products,
 * and each column it writes reads the columns already written. Other helpers chain the same way:
 * addCapped through saturatedAdd, removeElements through containsElement, the date formatters
 * through isSameYear, and launchTierCarousel through getDefaultTier.
 */
package app.util4

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.animation.TypeEvaluator as Evaluator
import app.auth.CanMoveStatus
import app.auth.NotebookRestrictions
import app.auth.ServiceLevel
import app.tortavex.StyleableAttrs
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.client.BaseAccount
import com.evernote.billing.InternalSKUs
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.tags.TagsListFragment
import linalg.BlockMatrix
import linalg.BlockSubMatrix
import linalg.BlockView
import linalg.DenseMatrix
import linalg.MatrixDims
import linalg.Vector
import payment.ResultStatus
import reflection.Reflection
import reflection.ReflectionMethod
import io.reactivex.plugins.RxJavaPlugins
import util.ApiHelpers
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

object ExceptionUtils : Evaluator<Any> {
    @JvmField
    var sharedText: String? = null

    @JvmStatic
    fun getNotebookFragmentName(): String {
        return NotebookFragment::class.java.name
    }

    // Truncates the time to midnight of the same day.
    @JvmStatic
    fun startOfMinute(time: Long): Long {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND; setting each
        // to its minimum turns, for example, 14:37:12.500 into 00:00:00.000 of the same day in the
        // default time zone.
        calendar.set(11, calendar.getActualMinimum(11))
        calendar.set(12, calendar.getActualMinimum(12))
        calendar.set(13, calendar.getActualMinimum(13))
        calendar.set(14, calendar.getActualMinimum(14))
        return calendar.timeInMillis
    }

    @JvmStatic
    fun startOfCurrentMinute(): Long {
        // Applies the midnight truncation of startOfMinute to the current time, so the result is
        // the start of today.
        return startOfMinute(System.currentTimeMillis())
    }

    /**
     * Returns a new fragment on every call; a null bundle leaves its arguments unset.
     */
    @JvmStatic
    fun createTagsListFragment(args: Bundle?): EvernoteFragment {
        val result = TagsListFragment()
        if (args != null) {
            result.setArguments(args)
        }
        return result
    }

    @JvmStatic
    fun getTagsListFragmentName(): String {
        return TagsListFragment::class.java.name
    }

    /**
     * Returns the launch intent from one of two carousel screens, chosen by the account's
     * useNewTierCarousel flag. A null tier is replaced with getDefaultTier() before either branch
     * runs.
     */
    @JvmStatic
    fun launchTierCarousel(
        baseAccount: BaseAccount,
        activity: Activity?,
        tier: ServiceLevel?,
        trigger: String?
    ): Intent {
        var tier = tier
        if (tier == null) {
            tier = getDefaultTier()
        }
        return if (baseAccount.info.useNewTierCarousel()) {
            NewTierCarouselActivity.buildLaunchIntent(
                baseAccount, activity, true,
                tier, trigger
            )
        } else {
            // The older carousel receives PREMIUM whenever PRO is requested; every other tier
            // passes through unchanged.
            TierCarouselActivity.createLaunchIntent(
                baseAccount, activity, true,
                if (tier == ServiceLevel.PRO) ServiceLevel.PREMIUM else tier, trigger
            )
        }
    }

    /**
     * Returns at the first NaN or infinite element; an empty vector gives false.
     */
    @JvmStatic
    fun hasNonFiniteElement(v: Vector): Boolean {
        val size: Int = v.getNumElements()
        for (i in 0 until size) {
            val value: Double = v.get(i)
            if (value.isNaN() || value.isInfinite()) {
                return true
            }
        }
        return false
    }

    // Dot product of two rows of the block sub-matrix, starting past rowA's diagonal in the first block.
    @JvmStatic
    fun blockDotProduct(
        blockSize: Int,
        A: BlockSubMatrix,
        rowA: Int,
        strideA: Int,
        rowB: Int,
        strideB: Int,
    ): Float {
        val dataA: FloatArray = A.matrix.data
        val colStart: Int = A.col0
        // rowA and rowB are column positions counted from A.col0: the remainder is the position
        // inside a block and the rest gives the block's column start. Example, blockSize 4, col0
        // 0, rowA 6: offsetA is 2 and startRowA is 4.
        val offsetA: Int = rowA % blockSize
        val startRowA: Int = colStart + rowA - offsetA
        val offsetB: Int = rowB % blockSize
        val startRowB: Int = colStart + rowB - offsetB
        var total: Float = 0.0f
        var block: Int = A.row0
        while (block < A.row1) {
            val heightB: Int = Math.min(blockSize, A.row1 - block)
            val blockStart: Int = A.matrix.numCols * block
            // Block-layout start of the block in this block row and the chosen block column, plus
            // the position inside it; each step by a stride then moves down one row of the block.
            val offsetBlockA: Int = heightB * startRowA + blockStart + offsetA
            val offsetBlockB: Int = heightB * startRowB + blockStart + offsetB
            if (block == A.row0) {
                var indexA: Int = (offsetA + 1) * strideA + offsetBlockA
                var indexB: Int = strideB * offsetA + offsetBlockB
                // In the first block, B's entry at row offsetA is taken alone, standing for a 1 in
                // A there; A's entries above that row are skipped and the pairs from row offsetA +
                // 1 to the block's end are summed.
                total = dataA[indexB]
                indexB += strideB
                val end: Int = (heightB - offsetA - 1) * strideA + indexA
                while (indexA != end) {
                    total += dataA[indexA] * dataA[indexB]
                    indexA += strideA
                    indexB += strideB
                }
            } else {
                // Blocks after the first one pair all heightB rows.
                val lengthA: Int = heightB * strideA + offsetBlockA
                var indexA = offsetBlockA
                var indexB = offsetBlockB
                while (indexA != lengthA) {
                    total += dataA[indexA] * dataA[indexB]
                    indexA += strideA
                    indexB += strideB
                }
            }

            block += blockSize
        }
        return total
    }

    /**
     * Returns L(col, row + k) plus the dot product of A's row with L's row col over the columns
     * after row + k up to A's width, so A's entry at row + k counts as 1 and earlier ones as 0.
     * When row + k, shifted by L.col0, reaches L.col1 the result is 0. Example, row 1 and k 2:
     * L(col, 3) plus the sum over c from 4 of A(1, c) * L(col, c).
     */
    @JvmStatic
    fun computeSubdiagonalProduct(
        blockSize: Int,
        A: BlockSubMatrix,
        row: Int,
        L: BlockSubMatrix,
        col: Int,
        k: Int
    ): Float {
        val row2: Int = row + k
        return if (L.col0 + row2 >= L.col1) {
            0.0f
        } else L.get(col, row2) + dotProductRange(
            blockSize, A, row, L, col, row2 + 1, A.col1 - A.col0
        )
    }

    // Dot product of row rowA of A and row rowB of B over the window columns start until end.
    @JvmStatic
    fun dotProductRange(
        blockSize: Int,
        A: BlockSubMatrix,
        rowA: Int,
        B: BlockSubMatrix,
        rowB: Int,
        start: Int,
        end: Int
    ): Float {
        var total = 0.0f
        // An empty range (start >= end) returns 0.0; each column c in the range is read from both
        // windows through get.
        for (c in start until end) {
            total += A.get(rowA, c) * B.get(rowB, c)
        }
        return total
    }

    /**
     * Linear search of InternalSKUs.ALL_SKUS using equals; null returns false without scanning.
     */
    @JvmStatic
    fun isInternalSku(sku: String?): Boolean {
        if (sku == null) {
            return false
        }
        val length = InternalSKUs.ALL_SKUS.size
        for (i in 0 until length) {
            val internalSku: String = InternalSKUs.ALL_SKUS[i]
            if (internalSku.equals(sku)) {
                return true
            }
        }
        return false
    }

    /**
     * Compares the calendar year (field 1, YEAR) of now and of time, both read in the default time
     * zone.
     */
    @JvmStatic
    fun isSameYear(time: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        val nowYear = calendar.get(1)
        calendar.timeInMillis = time
        return nowYear == calendar.get(1)
    }

    /**
     * True for any matrix with a single row or a single column, including 1 x 1.
     */
    @JvmStatic
    fun isVectorShaped(d: MatrixDims): Boolean {
        return d.numCols == 1 || d.numRows == 1
    }

    // Adds A * B into dst block by block; the first block row of A is treated as unit lower triangular.
    @JvmStatic
    fun multiplyBlockMatrices(
        blockLength: Int,
        A: BlockSubMatrix,
        B: BlockSubMatrix,
        dst: BlockSubMatrix,
    ) {
        // commonWidth is the shared inner dimension: A's column count in its window, which is also
        // used as B's block height.
        val commonWidth: Int = A.col1 - A.col0
        var subBlock: Int = A.row0
        while (subBlock < A.row1) {
            val subLength: Int = Math.min(blockLength, A.row1 - subBlock)
            var indexRow: Int = B.col0
            while (indexRow < B.col1) {
                val lengthA: Int = Math.min(blockLength, B.col1 - indexRow)
                // Destination block: its block row is subBlock moved from A's row window into
                // dst's, and its block column is indexRow moved from B's column window into dst's;
                // subLength is the block height the layout multiplies by.
                val indexC: Int = (subBlock - A.row0 + dst.row0) * dst.matrix.numCols
                val indexDst: Int = (indexRow - B.col0 + dst.col0) * subLength + indexC
                var indexCol: Int = A.col0
                while (indexCol < A.col1) {
                    // indexA is A's block at (subBlock, indexCol); indexB is B's block whose row
                    // is A's column indexCol moved into B's row window and whose column is
                    // indexRow.
                    val indexA: Int = indexCol * subLength + A.matrix.numCols * subBlock
                    val indexB: Int = indexRow * commonWidth + (indexCol - A.col0 + B.row0) * B.matrix.numCols
                    if (subBlock == A.row0) {
                        val dataA: FloatArray = A.matrix.data
                        val dataB: FloatArray = B.matrix.data
                        val dataDst: FloatArray = dst.matrix.data
                        for (i in 0 until subLength) {
                            for (j in 0 until lengthA) {
                                // Row i of the first block row: the i < commonWidth case takes B's
                                // row i unchanged, standing for A(i, i) = 1, and the inner sum
                                // uses only A(i, k) for k < i, so A's entries on and above the
                                // diagonal are never read here.
                                var total: Float = if (i < commonWidth) {
                                    dataB[i * lengthA + j + indexB]
                                } else {
                                    0.0f
                                }
                                val end: Int = Math.min(i, commonWidth)
                                for (k in 0 until end) {
                                    total = dataA[i * commonWidth + k + indexA] * dataB[k * lengthA + j + indexB] + total
                                }
                                // += accumulates into dst, so whatever dst holds before the call
                                // is kept and added to.
                                dataDst[i * lengthA + j + indexDst] += total
                            }
                        }
                    } else {
                        // Blocks below the first block row go to c_2.multiplyAddBlock with the same offsets and
                        // sizes.
                        com.davemorrissey.labs.subscaleview.c_2.multiplyAddBlock(
                            A.matrix.data,
                            B.matrix.data,
                            dst.matrix.data,
                            indexA,
                            indexB,
                            indexDst,
                            subLength,
                            commonWidth,
                            lengthA,
                        )
                    }
                    indexCol += blockLength
                }
                indexRow += blockLength
            }
            subBlock += blockLength
        }
    }

    /**
     * Subtracts n from the outstanding request count and returns the new count, retrying when
     * another thread changes the value between get and compareAndSet. Long.MAX_VALUE stands for an
     * unbounded request and is returned without any subtraction.
     */
    @JvmStatic
    fun reduceRequested(requested: AtomicLong, n: Long): Long {
        var current: Long
        var next: Long
        do {
            current = requested.get()
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE
            }
            // Example: requested 5 and n 7 gives -2. That is reported through
            // RxJavaPlugins.onError, and 0 is stored instead.
            next = current - n
            if (next < 0) {
                RxJavaPlugins.onError(
                    IllegalStateException(
                        "More produced than requested: $next"
                    )
                )
                next = 0L
            }
        } while (!requested.compareAndSet(current, next))
        return next
    }

    /**
     * Returns original without every element equal, by Objects.equals so null matches null, to any
     * of elementsToExclude, keeping order; every duplicate of a match is dropped. Null input gives
     * null and no exclusions give a plain copy. Example: [a, b, a, c] minus a gives [b, c].
     */
    @JvmStatic
    fun removeElements(original: Array<Any?>?, vararg elementsToExclude: Any?): Array<Any?>? {
        if (original == null) {
            return null
        }
        if (elementsToExclude.size == 0) {
            return java.util.Arrays.copyOf(original, original.size)
        }
        // The result's runtime element type follows the vararg array's component type, and it
        // starts at full length; resultSize counts the filled slots.
        val result: Array<Any?> =
            java.lang.reflect.Array.newInstance(
                elementsToExclude.javaClass.componentType,
                original.size
            ) as Array<Any?>
        val elementsToExcludeLength = elementsToExclude.size
        var resultSize = 0
        // A single exclusion is compared directly instead of scanning the vararg array for every
        // element.
        if (elementsToExcludeLength == 1) {
            val excludedElement = elementsToExclude[0]
            for (element in original) {
                if (!java.util.Objects.equals(excludedElement, element)) {
                    result[resultSize++] = element
                }
            }
        } else {
            for (element in original) {
                if (!containsElement(elementsToExclude, element)) {
                    result[resultSize++] = element
                }
            }
        }
        // Trims to the kept count only when something was removed; otherwise the full-length array
        // is returned as is.
        return if (resultSize != result.size) Arrays.copyOf(
            result,
            resultSize
        ) else result
    }

    /**
     * Sets the view first, then recurses into each child of a ViewGroup depth first, so the whole
     * subtree ends in the same state.
     */
    @JvmStatic
    fun setEnabledRecursively(v: View, enabled: Boolean) {
        v.isEnabled = enabled
        if (v is ViewGroup) {
            for (i in 0 until v.getChildCount()) {
                setEnabledRecursively(v.getChildAt(i), enabled)
            }
        }
    }

    /**
     * Turns matrix into the identity in block layout: it zeroes the first numElements values, then
     * writes 1.0 on the diagonal one diagonal block at a time. A non-square matrix gets ones on
     * the first min(rows, cols) diagonal positions.
     */
    @JvmStatic
    fun setIdentity(matrix: BlockMatrix) {
        val M: Int = Math.min(matrix.numRows, matrix.numCols)
        Arrays.fill(matrix.data, 0, matrix.numElements, 0.0)
        val blockLength: Int = matrix.blockLength
        var i = 0
        while (i < M) {
            val widthA: Int = Math.min(blockLength, matrix.numRows - i)
            val widthB: Int = Math.min(blockLength, matrix.numCols - i)
            // Diagonal block start is numCols * i + height * i. Example, 5 x 5 with blockLength 2:
            // the last block at i = 4 has height 1 and width 1, so index = 20 + 4 = 24 and
            // data[24] becomes 1.0.
            val index: Int = matrix.numCols * i + widthA * i
            var k = 0
            val len: Int = Math.min(widthA, widthB)
            while (k < len) {
                // widthB * k + k is entry (k, k) inside the block, whose rows are widthB long.
                matrix.data[widthB * k + index + k] = 1.0
                ++k
            }
            i += blockLength
        }
    }

    @JvmStatic
    fun setTextColor(view: TextView, color: Int) {
        view.setTextColor(color)
    }

    @JvmStatic
    fun setTextResource(view: TextView, resId: Int) {
        view.setText(resId)
    }

    // Solves U * x = b in place for an upper triangular N x N row-major U.
    @JvmStatic
    fun backSubstitute(U: FloatArray, b: FloatArray, N: Int) {
        // Works from the last row upward because row i needs the x values of the rows below it,
        // which replace b as they are found. Example, N = 2, U = [2, 1, 0, 4], b = [5, 8]: b[1] =
        // 8 / 4 = 2, then b[0] = (5 - 1 * 2) / 2 = 1.5.
        var i: Int = N - 1
        while (i >= 0) {
            var bii: Float = b[i]
            val indexDiag: Int = N * i + i
            var indexU: Int = indexDiag + 1
            var indexB: Int = i + 1
            while (indexB < N) {
                bii -= U[indexU] * b[indexB]
                indexB++
                indexU++
            }
            // Float division: a zero diagonal entry yields an infinite or NaN value rather than an
            // exception.
            b[i] = bii / U[indexDiag]
            i--
        }
    }

    /**
     * Rethrows the exception held by a failed Result; successes and non-Result values return
     * normally, so throwIfFailed(wrapFailure(e)) throws e.
     */
    @JvmStatic
    fun throwIfFailed(result: Any?) {
        if (result is Result<*>) {
            result.exceptionOrNull()?.let { throw it }
        }
    }

    /**
     * Zeroes every entry strictly above the diagonal when upper is true, or strictly below it
     * otherwise, leaving the diagonal itself untouched. Row and column blocks both step from 0 by
     * blockLength, so the diagonal lies in the blocks whose two starts are equal. Example, 3 x 3
     * upper with blockLength 2: (0, 1) is cleared in the diagonal block, and (0, 2) and (1, 2) in
     * the block to its right.
     */
    @JvmStatic
    fun zeroTriangle(upper: Boolean, m: BlockMatrix) {
        val blockLength: Int = m.blockLength
        var i = 0
        var row = 0
        if (upper) {
            while (i < m.numRows) {
                val heightA: Int = Math.min(blockLength, m.numRows - i)
                row = i
                while (row < m.numCols) {
                    val widthB: Int = Math.min(blockLength, m.numCols - row)
                    val offset: Int = m.numCols * i + heightA * row
                    // In a diagonal block local rows and columns share one origin, so xj > xi is
                    // strictly above the global diagonal; blocks right of the diagonal are cleared
                    // whole.
                    if (row == i) {
                        var xi = 0
                        while (xi < heightA) {
                            for (xj in xi + 1 until widthB) {
                                m.data[widthB * xi + offset + xj] = 0.0
                            }
                            xi++
                        }
                    } else {
                        var xi = 0
                        while (xi < heightA) {
                            for (xj in 0 until widthB) {
                                m.data[widthB * xi + offset + xj] = 0.0
                            }
                            xi++
                        }
                    }
                    row += blockLength
                }
                i += blockLength
            }
        } else {
            while (row < m.numRows) {
                val heightA: Int = Math.min(blockLength, m.numRows - row)
                var col = 0
                // col <= row limits the lower case to blocks on or left of the diagonal.
                while (col <= row) {
                    val widthB: Int = Math.min(blockLength, m.numCols - col)
                    val offset: Int = m.numCols * row + heightA * col
                    if (col == row) {
                        var xi = 0
                        while (xi < heightA) {
                            // min(xi, widthB) clears the columns left of the diagonal in each row,
                            // capped at the block's width.
                            for (xj in 0 until Math.min(xi, widthB)) {
                                m.data[widthB * xi + offset + xj] = 0.0
                            }
                            xi++
                        }
                    } else {
                        var xi = 0
                        while (xi < heightA) {
                            for (xj in 0 until widthB) {
                                m.data[widthB * xi + offset + xj] = 0.0
                            }
                            xi++
                        }
                    }
                    col += blockLength
                }
                row += blockLength
            }
        }
    }

    /**
     * Looks the status up again by CANCELED's code through fromStatus and formats that status's
     * code and memo with an empty result.
     */
    @JvmStatic
    fun getCanceledResultString(): String? {
        val resultStatus = ResultStatus.CANCELED
        val status: ResultStatus = ResultStatus.fromStatus(resultStatus.status)
        return formatResultStatus(status.status, status.memo, "")
    }

    /**
     * Example: status 3, memo m and result r give resultStatus={3};memo={m};result={r}; a null
     * memo or result appears as the text null.
     */
    @JvmStatic
    fun formatResultStatus(
        resultStatus: Int,
        memo: String?,
        result: String?
    ): String? {
        return ("resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result) + "}"
    }

    // Atomically adds b unless the value is already unbounded; returns the previous value.
    @JvmStatic
    fun addCapped(a: AtomicLong, b: Long): Long {
        var p: Long
        var q: Long
        do {
            p = a.get()
            if (p == Long.MAX_VALUE) {
                return Long.MAX_VALUE
            }
            // saturatedAdd keeps an overflowing sum at Long.MAX_VALUE, so the counter can reach
            // but never pass the unbounded marker, and once there the check above leaves it
            // unchanged.
            q = saturatedAdd(p, b)
        } while (!a.compareAndSet(p, q))
        return p
    }

    // Adds the values, capping at Long.MAX_VALUE when the sum turns negative.
    @JvmStatic
    fun saturatedAdd(a: Long, b: Long): Long {
        // For non-negative operands a negative sum can only come from overflow. Example:
        // Long.MAX_VALUE - 1 plus 5 wraps negative and becomes Long.MAX_VALUE.
        val naiveSum = a + b
        return if (naiveSum < 0L) Long.MAX_VALUE else naiveSum
    }

    /**
     * Compares byteCount bytes from each offset and stops at the first difference; a byteCount of
     * 0 or less gives true, and reading past either array's end throws
     * ArrayIndexOutOfBoundsException.
     */
    @JvmStatic
    fun regionMatches(
        a: ByteArray,
        aOffset: Int,
        b: ByteArray,
        bOffset: Int,
        byteCount: Int
    ): Boolean {
        var i = 0
        while (i < byteCount) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false
            }
            i++
        }
        return true
    }

    /**
     * A null context makes the !! throw, and the catch turns that into false like any other
     * exception; otherwise the result is true only when an active network exists, is connected and
     * has the Wi-Fi type.
     */
    @JvmStatic
    fun isWifiConnected(context: Context?): Boolean {
        var info: NetworkInfo? = null
        try {
            val cm =
                context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            info = cm?.activeNetworkInfo
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Both window starts must be multiples of blockLength, and each end must be a multiple too or
     * sit at the matrix edge. Example, blockLength 4 and 10 columns: col1 8 or 10 passes, col1 9
     * fails.
     */
    @JvmStatic
    fun isBlockAligned(blockLength: Int, mat: BlockView): Boolean {
        return (mat.col0 % blockLength == 0 && (mat.row0 % blockLength
                == 0) && (mat.col1 % blockLength == 0 || mat.col1 == mat.matrix.numCols)
                && (mat.row1 % blockLength == 0 || mat.row1 == mat.matrix.numRows))
    }

    /**
     * Missing restrictions or a missing status count as INSUFFICIENT_CONTAINER_PRIVILEGE, so only
     * an explicit CAN_BE_MOVED returns true.
     */
    @JvmStatic
    fun isMovableToContainer(restrictions: NotebookRestrictions): Boolean {
        val canMoveStatus: CanMoveStatus =
            restrictions.getCanMoveToContainerRestrictions()?.getCanMoveToContainer()
                ?: CanMoveStatus.INSUFFICIENT_CONTAINER_PRIVILEGE
        return canMoveStatus === CanMoveStatus.CAN_BE_MOVED
    }

    @JvmStatic
    fun checkOffsetAndCount(arrayLength: Long, offset: Long, byteCount: Long) {
        // Infix or binds tighter than <, and offset or byteCount is negative when either operand
        // is, because the bitwise or keeps a set sign bit. arrayLength - offset < byteCount avoids
        // computing offset + byteCount, which could overflow. Example: size 10, offset 4,
        // byteCount 7 throws because 6 < 7.
        if (offset or byteCount < 0 || offset > arrayLength || arrayLength - offset < byteCount) {
            val sb = StringBuilder()
            sb.append("size=")
            sb.append(arrayLength)
            sb.append(" offset=")
            sb.append(offset)
            sb.append(" byteCount=")
            sb.append(byteCount)
            throw ArrayIndexOutOfBoundsException(sb.toString())
        }
    }

    /**
     * Closes a non-null closeable. With no cause a close failure propagates unchanged; with a
     * cause the close failure is handed, together with cause, to StyleableAttrs.closeFinally
     * instead of being thrown from here.
     */
    @JvmStatic
    fun closeWithSuppressed(closeable: Closeable?, cause: Throwable?) {
        if (closeable != null) {
            if (cause == null) {
                closeable.close()
            } else {
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    StyleableAttrs.closeFinally(cause, closeException)
                }
            }
        }
    }

    /**
     * Only IOException from close is caught, and it is logged without its details; a null stream
     * is ignored and other exceptions propagate.
     */
    @JvmStatic
    fun closeInputStream(is1: InputStream?) {
        if (is1 != null) {
            try {
                is1.close()
            } catch (e: IOException) {
                Log.e("IOUtil", "closeSecure IOException")
            }
        }
    }

    /**
     * Same handling as closeInputStream, applied to an output stream.
     */
    @JvmStatic
    fun closeOutputStream(os: OutputStream?) {
        if (os != null) {
            try {
                os.close()
            } catch (e: IOException) {
                Log.e("IOUtil", "closeSecure IOException")
            }
        }
    }

    /**
     * Fills dst's columns from the columns stored in a and the scale factors in gammas, read in
     * order from index0, one per column. Column 0 becomes -gamma times a's first column with its
     * top entry replaced by 1. Each later column j is -gamma_j times (v_j plus the row's earlier
     * dst columns weighted by tmp), where v_j is 0 above row j, 1 at row j and a's column j below.
     * gammas needs index0 + rows entries and tmp at least rows - 1.
     */
    @JvmStatic
    fun rankOneUpdate(
        blockLength: Int,
        a: BlockSubMatrix,
        dst: BlockSubMatrix,
        tmp: FloatArray,
        gammas: FloatArray,
        index0: Int,
    ) {
        var index = index0
        val dstWidth: Int = dst.col1 - dst.col0
        // This first value scales column 0; each pass of the column loop below takes the next one.
        var gamma0: Float = gammas[index++]
        val dstData: FloatArray = dst.matrix.data
        val aData: FloatArray = a.matrix.data
        var dstBlock: Int = dst.row0
        while (dstBlock < dst.row1) {
            val dstHeight: Int = Math.min(blockLength, dst.row1 - dstBlock)
            val dstStartRow: Int = dstBlock * dst.matrix.numCols
            val indexDst: Int = dstStartRow + dst.col0 * dstHeight
            val indexA: Int = dstBlock * a.matrix.numCols + a.col0 * dstHeight
            // In the top block the first entry is written as -gamma0 alone, standing for an
            // implicit 1 in a there, and the rows below take a's entries; lower block rows have no
            // such entry and scale every row.
            if (dstBlock == dst.row0) {
                dstData[indexDst] = -gamma0
                var index2: Int = indexDst + dstWidth
                var indexA2: Int = indexA + dstWidth
                var ii = 1
                while (ii < dstHeight) {
                    dstData[index2] = aData[indexA2] * -gamma0
                    index2 += dstWidth
                    indexA2 += dstWidth
                    ii++
                }
            } else {
                var indexDst2 = indexDst
                var indexA2 = indexA
                var ii = 0
                while (ii < dstHeight) {
                    dstData[indexDst2] = -gamma0 * aData[indexA2]
                    indexDst2 += dstWidth
                    indexA2 += dstWidth
                    ii++
                }
            }
            dstBlock += blockLength
        }
        // Columns are filled only up to the smaller of dst's width and height; column 0 was
        // already written above.
        val rows: Int = Math.min(dstWidth, dst.row1 - dst.row0)
        var j = 1
        while (j < rows) {
            val widthA: Int = a.col1 - a.col0
            // tmp[i] is blockDotProduct of columns j and i, which takes column i's entry at row j
            // once and then pairs the entries below it. Column j reads dst columns 0 to j - 1
            // through these weights, so j must increase.
            for (i in 0 until j) {
                tmp[i] = blockDotProduct(blockLength, a, j, widthA, i, widthA)
            }
            gamma0 = gammas[index++]
            val dataY: FloatArray = dst.matrix.data
            val dataA: FloatArray = a.matrix.data
            val stride: Int = dst.matrix.numCols
            var i = a.row0
            while (i < a.row1) {
                val subA: Int = Math.min(blockLength, a.row1 - i)
                // idxY2 points to the row's column 0 in dst, idxD to its column j and idxA2 to
                // column j of the same row in a; all three advance one row by widthA.
                var idxY2: Int = dst.col0 * subA + i * stride
                var idxD: Int = idxY2 + j
                var idxA2: Int = a.col0 * subA + a.matrix.numCols * i + j
                if (i == a.row0) {
                    var k = 0
                    while (k < subA) {
                        var total: Float = 0.0f
                        for (m in 0 until j) {
                            total += dataY[idxY2 + m] * tmp[m]
                        }
                        // Within the top block, rows above j take no term from a, row j takes an
                        // implicit 1, and rows below add a's entry.
                        if (k < j) {
                            dataY[idxD] = total * -gamma0
                        } else if (k == j) {
                            dataY[idxD] = (total + 1) * -gamma0
                        } else {
                            dataY[idxD] = (dataA[idxA2] + total) * -gamma0
                        }
                        k++
                        idxD += widthA
                        idxY2 += widthA
                        idxA2 += widthA
                    }
                } else {
                    val max: Int = idxD + subA * widthA
                    while (idxD != max) {
                        var total: Float = 0.0f
                        for (m in 0 until j) {
                            total += dataY[idxY2 + m] * tmp[m]
                        }
                        dataY[idxD] = (dataA[idxA2] + total) * -gamma0
                        idxD += widthA
                        idxY2 += widthA
                        idxA2 += widthA
                    }
                }
                i += blockLength
            }
            ++j
        }
    }

    /**
     * Uses Objects.equals, so a null element matches a null entry; an empty array gives false.
     */
    @JvmStatic
    fun containsElement(
        array: Array<out Any?>,
        element: Any?
    ): Boolean {
        return array.indexOfFirst { java.util.Objects.equals(it, element) } >= 0
    }

    /**
     * Copies a row-major DenseMatrix into dst's block layout; any size mismatch throws
     * IllegalArgumentException before anything is copied.
     */
    @JvmStatic
    fun copyMatrix(src: DenseMatrix, dst: BlockMatrix) {
        if (src.numRows != dst.numRows || src.numCols != dst.numCols) {
            throw IllegalArgumentException("Must be the same size.")
        }
        var row = 0
        while (row < dst.numRows) {
            val heightA: Int = Math.min(dst.blockLength, dst.numRows - row)
            var col = 0
            while (col < dst.numCols) {
                val widthA: Int = Math.min(dst.blockLength, dst.numCols - col)
                // srcOffset is (row, col) in row-major form; dstOffset is the block start numCols
                // * row + height * col, with each block row widthA long. Example, 3 x 3 with
                // blockLength 2: the block at (0, 2) reads from 2 and writes at 0 + 2 * 2 = 4.
                val srcOffset: Int = dst.numCols * row + col
                val dstOffset: Int = dst.numCols * row + heightA * col
                for (i in 0 until heightA) {
                    System.arraycopy(src.data, srcOffset + i * dst.numCols, dst.data, dstOffset + i * widthA, widthA)
                }
                col += dst.blockLength
            }
            row += dst.blockLength
        }
    }

    // Rewrites block-ordered data in place as row-major, using tmp as scratch space.
    @JvmStatic
    fun transposeBlocks(M: Int, N: Int, blockLength: Int, data: DoubleArray, tmp: DoubleArray) {
        // tmp must hold one full block row, at most blockLength rows of N values; a shorter tmp
        // throws IllegalArgumentException before data is touched.
        val minTmpSize: Int = Math.min(blockLength, M) * N
        if (tmp.size < minTmpSize) {
            throw java.lang.IllegalArgumentException("tmp must be at least $minTmpSize long and not ${tmp.size}")
        }
        var by = 0
        while (by < M) {
            val heightA: Int = Math.min(blockLength, M - by)
            val tmpOffset: Int = by * N
            // A block row is contiguous in block layout from by * N, and its row-major form fills
            // the same range, so it is saved in tmp first; copying straight from data would
            // overwrite blocks not yet read.
            System.arraycopy(data, tmpOffset, tmp, 0, heightA * N)
            var bx = 0
            while (bx < N) {
                val widthA: Int = Math.min(blockLength, N - bx)
                // Within the saved block row, the block at column bx starts at heightA * bx with
                // rows widthA long, and each of its rows goes to data at row by + i, column bx.
                // Example, M = N = 3, blockLength 2: the saved row holds [a b c d e f] and the
                // block [e f] at offset 4 lands at indices 2 and 5.
                val offset: Int = heightA * bx
                var i = 0
                var j = tmpOffset + bx
                var k = offset
                while (i < heightA) {
                    System.arraycopy(tmp, k, data, j, widthA)
                    i++
                    j += N
                    k += widthA
                }
                bx += blockLength
            }
            by += blockLength
        }
    }

    /**
     * Returns a failed Result holding exception, typed as Any; throwIfFailed rethrows it.
     */
    @JvmStatic
    fun wrapFailure(exception: Throwable): Any {
        return Result.failure<Any?>(exception)
    }

    /**
     * Uses the system display density rather than any app context, and adds 0.5 before truncating
     * to round positive values to nearest. Example, density 2.0 and 10.3 dp: 20.6 + 0.5 = 21.1,
     * giving 21.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int {
        val displayMetrics = Resources.getSystem().displayMetrics
        return (dp * displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Copies the top-left dst.numRows x dst.numCols region of src into dst; both must share
     * blockLength and src must be at least as large in each dimension, or IllegalArgumentException
     * is thrown.
     */
    @JvmStatic
    fun copyBlockMatrix(src: BlockMatrix, dst: BlockMatrix) {
        val blockLength: Int = src.blockLength
        if (blockLength != dst.blockLength) {
            throw IllegalArgumentException("Block size is different")
        }
        if (src.numRows < dst.numRows) {
            throw IllegalArgumentException("The src has fewer rows than dst")
        }
        if (src.numCols < dst.numCols) {
            throw IllegalArgumentException("The src has fewer columns than dst")
        }
        val rows: Int = Math.min(src.numRows, dst.numRows)
        val cols: Int = Math.min(src.numCols, dst.numCols)
        var i = 0
        while (i < rows) {
            val heightA: Int = Math.min(blockLength, src.numRows - i)
            val heightB: Int = Math.min(blockLength, dst.numRows - i)
            var j = 0
            while (j < cols) {
                val widthA: Int = Math.min(blockLength, src.numCols - j)
                val widthB: Int = Math.min(blockLength, dst.numCols - j)
                // Offsets come from each matrix's own numCols and block height, since the same
                // block sits at different places when sizes differ. Example, blockLength 2, src 4
                // x 4, dst 3 x 3: block (2, 2) starts at 4 * 2 + 2 * 2 = 12 in src and 3 * 2 + 1 *
                // 2 = 8 in dst, and one value is copied.
                val offsetA: Int = src.numCols * i + heightA * j
                val offsetB: Int = dst.numCols * i + heightB * j
                var m = 0
                while (m < heightB) {
                    // Each dst row copies widthB values while src steps by widthA, so the extra
                    // columns of a wider src block are skipped.
                    System.arraycopy(src.data, offsetA + m * widthA, dst.data, offsetB + m * widthB, widthB)
                    m += 1
                }
                j += blockLength
            }
            i += blockLength
        }
    }

    @JvmStatic
    fun formatRelativeDate(
        time: Long,
        yesterday: String,
        patternWithoutHours: String,
        pattern: String
    ): String? {
        val dateFormat: SimpleDateFormat
        // pattern is used for times in the current year and patternWithoutHours for any other
        // year.
        dateFormat = if (isSameYear(time)) {
            SimpleDateFormat(pattern, Locale.getDefault())
        } else {
            SimpleDateFormat(patternWithoutHours, Locale.getDefault())
        }
        var timeString = dateFormat.format(Date(time))
        // time plus one day falling today means time was yesterday, judged in the device's time
        // zone; in both branches each occurrence of 星期 is replaced with 周.
        return if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            // Keeps the formatted text from its first comma on, or all of it when there is no
            // comma, since indexOf gives -1 and maxOf lifts it to 0; the yesterday label goes in
            // front. Example: X, 10:00 with label L gives L, 10:00.
            val timeStrFromIndex =
                timeString.substring(maxOf(timeString.indexOf(","), 0))
            "$yesterday${timeStrFromIndex.replace("星期".toRegex(), "周")}"
        } else(dateFormat.format(
            Date(time)
        )).replace("星期".toRegex(), "周")
    }

    /**
     * Picks patternThisYear for today, pattern for other days of the current year and
     * patternWithoutHours otherwise. When showHour is false only the exact text " HH:mm" is
     * removed, so MM-dd HH:mm becomes MM-dd, while a pattern without that part is used unchanged.
     */
    @JvmStatic
    fun formatDateTime(
        time: Long, showHour: Boolean,
        patternThisYear: String?, patternWithoutHours: String,
        pattern: String
    ): String? {
        var realPattern: String
        if (DateUtils.isToday(time)) {
            realPattern = if (showHour) {
                // For times today patternThisYear must be non-null; a null value throws
                // NullPointerException at either !!.
                patternThisYear!!
            } else {
                patternThisYear?.replace(" HH:mm", "")!!
            }
            return SimpleDateFormat(
                realPattern,
                Locale.getDefault()
            ).format(Date(time))
        } else if (isSameYear(time)) {
            realPattern = if (showHour) {
                pattern
            } else {
                pattern.replace(" HH:mm", "")
            }
            return SimpleDateFormat(
                realPattern,
                Locale.getDefault()
            ).format(Date(time))
        }
        realPattern = if (showHour) {
            patternWithoutHours
        } else {
            patternWithoutHours.replace(" HH:mm", "")
        }
        return SimpleDateFormat(realPattern, Locale.getDefault()).format(
            Date(time)
        )
    }

    @JvmStatic
    fun getCooperationSpaceListFragmentName(): String {
        return CooperationSpaceListFragment::class.java.name
    }

    /**
     * Returns the first group whose groupName equals groupName, or defaultGroup when none does,
     * including for an empty list.
     */
    @JvmStatic
    fun findGroupByName(
        experimentGroups: List<ExperimentGroup>,
        groupName: String,
        defaultGroup: ExperimentGroup,
    ): ExperimentGroup {
        val expGroup: ExperimentGroup? = experimentGroups.firstOrNull { it.groupName == groupName }
        return expGroup ?: defaultGroup
    }

    /**
     * Returns PRO when ApiHelpers.isCurrentAccountEnabled() is true and PREMIUM otherwise, so it
     * does not return null despite its nullable type.
     */
    @JvmStatic
    fun getDefaultTier(): ServiceLevel? {
        return if (ApiHelpers.isCurrentAccountEnabled()) {
            ServiceLevel.PRO
        } else ServiceLevel.PREMIUM
    }

    /**
     * Returns a new fragment on every call, with arguments set only for a non-null bundle.
     */
    @JvmStatic
    fun createNotebookFragment(args: Bundle?): EvernoteFragment {
        val result = NotebookFragment()
        if (args != null) {
            result.setArguments(args)
        }
        return result
    }

    /**
     * Linear interpolation: both values must be Number instances or the casts throw
     * ClassCastException, and the result is a boxed Float. Example: 10 to 20 at fraction 0.25
     * gives 12.5; fractions outside 0 to 1 extrapolate.
     */
    override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any {
        val start = (startValue as Number).toFloat()
        val end = (endValue as Number).toFloat()
        return start + fraction * (end - start)
    }

    /**
     * Appends each element's toString separated by a bare comma, with no prefix or suffix; an
     * empty array appends nothing. Example: [1, a] appends 1,a.
     */
    @JvmStatic
    fun appendJoined(joiner: StringBuilder, elements: Array<out Any>) {
        elements.joinTo(joiner, ",") { it.toString() }
    }

    /**
     * Looks up isProductInternational on android.os.BuildExt by name through Reflection and
     * returns the resolved handle without invoking it.
     */
    @JvmStatic
    fun getProductInternationalMethod(): ReflectionMethod {
        return Reflection.forClass("android.os.BuildExt").method("isProductInternational").resolve()
    }
}
