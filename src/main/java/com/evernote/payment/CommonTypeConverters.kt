/*
 * Gathers unrelated static helpers in one object: event forwarding to Tracker, file-extension
 * classification and bitmap format choice, an account-state check, serialized Rx observer
 * signalling, and float kernels for Householder reflections and triangular solves. Dense buffers
 * hold row-major data, while blocked buffers store each tile (at most blockLength square)
 * contiguously, tile after tile along a tile row, and copyBlockedMatrix and
 * solveTriangularSubBlock both derive offsets from that layout. solveTriangularBlocked and its
 * reverse variant visit the diagonal tiles in turn, solve each through solveTriangularSubBlock,
 * then update the remaining row tiles with multiplyBlocks or multiplyBlocksSubtract before moving
 * on. The three Rx helpers share one AtomicInteger and one AtomicThrowable per observer, so only
 * the thread that takes the counter from zero signals it. The file-level suppression lets this
 * code call kotlinx.coroutines internals such as startUndispatchedOrReturn.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.evernote.payment

import com.evernote.client.BaseAccount as Account
import android.graphics.Bitmap
import arrays.IndexMath
import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.mindmap.multiplyBlocks
import com.obnevio.mindmap.multiplyBlocksSubtract
import io.reactivex.internal.util.AtomicThrowable
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturn
import linalg.BlockMatrix
import linalg.BlockView
import linalg.BlockedMatrixBuffer
import linalg.DenseMatrix
import linalg.Vector
import matrixops.BitmapCompressor
import matrixops.ConverterTypes
import io.reactivex.Observer as ObserverCompat
import io.reactivex.plugins.RxJavaPlugins
import util.ApiHelpers
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

object CommonTypeConverters {

    @JvmField
    var maxRetries = 2

    @JvmField
    var retryDelaySeconds = 15

    @JvmField
    var cacheLimitMillis = 1_500

    @JvmField
    var timeoutSeconds = 60

    @JvmField
    var thresholdMillis = 375

    /**
     * The editor's text selection: the alternative behaviour (ComposerUtils.createSelector) is used
     * from platform level [minLevel] on, and only in [mode] 2; mode 1 keeps the default one.
     */
    @JvmField
    var minLevel = android.os.Build.VERSION_CODES.N

    @JvmField
    var mode = 1

    /**
     * If this array is passed to obtainStyledAttributes, indices into the returned TypedArray
     * follow positions here, so reordering or inserting entries shifts every index that readers
     * use; it holds 7 ids.
     */
    @JvmField
    val vpiStyleableAttrs = intArrayOf(R.attr.vpi_orientation, R.attr.vpi_rtl, R.attr.vpi_slide_mode, R.attr.vpi_slider_checked_color, R.attr.vpi_slider_normal_color, R.attr.vpi_slider_radius, R.attr.vpi_style)
    /**
     * Same positional rule; the 17 ids are in alphabetical order of attribute name, so index 0 is
     * lottie_autoPlay and index 16 is lottie_url.
     */
    @JvmField
    val lottieStyleableAttrs = intArrayOf(R.attr.lottie_autoPlay, R.attr.lottie_cacheComposition, R.attr.lottie_colorFilter, R.attr.lottie_enableMergePathsForKitKatAndAbove, R.attr.lottie_fallbackRes, R.attr.lottie_fileName, R.attr.lottie_ignoreDisabledSystemAnimations, R.attr.lottie_imageAssetsFolder, R.attr.lottie_loop, R.attr.lottie_progress, R.attr.lottie_rawRes, R.attr.lottie_renderMode, R.attr.lottie_repeatCount, R.attr.lottie_repeatMode, R.attr.lottie_scale, R.attr.lottie_speed, R.attr.lottie_url)

    /**
     * Delegates to Tracker with the fourth argument fixed to null; only category is non-null in
     * this signature.
     */
    @JvmStatic
    fun trackEvent(category: String, action: String?, label: String?) {
        Tracker.trackEvent(category, action, label, null)
    }

    /**
     * Like trackEvent but passes a params map through, and here category may also be null.
     */
    @JvmStatic
    fun trackEventWithParams(category: String?, action: String?, label: String?, params: Map<String, Any>?) {
        Tracker.trackEventWithParams(category, action, label, null, params)
    }

    /**
     * Either allocates a new numRows x numCols buffer or reuses the caller's one after handing it
     * to resetMatrix, so a supplied buffer is changed in place and the same instance comes back.
     */
    @JvmStatic
    fun ensureMatrixSize(matrix: BlockedMatrixBuffer?, numRows: Int, numCols: Int): BlockedMatrixBuffer =
        when (matrix) {
            null -> BitmapCompressor.createMatrix(numRows, numCols)
            else -> {
                // A size mismatch throws instead of resizing, so callers must allocate a correctly
                // sized buffer themselves.
                if (numRows != matrix.numRows || numCols != matrix.numCols)
                    throw IllegalArgumentException("Input is not $numRows x $numCols matrix")
                BitmapCompressor.resetMatrix(matrix)
                matrix
            }
        }

    /**
     * Zeroes every element strictly below the diagonal of a row-major buffer in place; with null
     * it returns a new buffer that this loop never touches.
     */
    @JvmStatic
    fun zeroLowerTriangle(matrix: BlockedMatrixBuffer?, numRows: Int, numCols: Int): BlockedMatrixBuffer =
        when (matrix) {
            null -> linalg.BlockedMatrixBuffer(numRows, numCols)
            else -> {
                if (numRows != matrix.numRows || numCols != matrix.numCols)
                    throw IllegalArgumentException("Input is not $numRows x $numCols matrix")

                for (row in 0 until matrix.numRows) {
                    // Row r covers data[r*numCols, r*numCols + min(r, numCols)): in a 3x2 matrix,
                    // row 0 clears nothing, row 1 clears index 2, and row 2 clears indices 4 and
                    // 5, where min stops at the row width.
                    var index = row * matrix.numCols
                    var indexEnd = index + Math.min(row, matrix.numCols)
                    while (index < indexEnd) {
                        matrix.data[index++] = 0.0f
                    }
                }
                matrix
            }
        }

    /**
     * Divides values[start, end) by gamma in place, accumulates the squared norm of the scaled
     * entries, and returns that norm carrying the sign of values[start]; for [-3, 4] and gamma 1
     * the result is -5, and for [3, 4] it is 5.
     */
    @JvmStatic
    fun normalizeHouseholderVector(start: Int, end: Int, values: FloatArray, gamma: Float): Float {
        var norm2 = 0.0f
        for (i in start until end) {
            values[i] = values[i] / gamma
            norm2 += values[i] * values[i]
        }
        // The square root is taken in double and narrowed back to float, while the sum itself was
        // accumulated in float.
        val top = Math.sqrt(norm2.toDouble()).toFloat()

        // If the value is negative flip the sign
        return if (values[start] < 0) -top else top
    }

    /**
     * Same computation on u shifted by offsetU: with offsetU 10 and start 2 it scales u[12] onward
     * and takes the sign from u[12].
     */
    @JvmStatic
    fun normalizeHouseholderVectorAt(start: Int, end: Int, u: FloatArray, offsetU: Int, gamma: Float): Float {
        var norm2 = 0.0f
        for (i in start until end) {
            val index = offsetU + i
            u[index] = u[index] / gamma
            norm2 += u[index] * u[index]
        }
        val top = Math.sqrt(norm2.toDouble()).toFloat()
        // Handle negative.  See normalizeHouseholderVector
        return if (u[offsetU + start] < 0) -top else top
    }

    /**
     * Converts a tiled matrix into row-major form, reusing B when its size matches (otherwise it
     * throws) and allocating a new DenseMatrix when B is null.
     */
    @JvmStatic
    fun copyBlockedMatrix(A: BlockMatrix, B: DenseMatrix?): DenseMatrix {
        val out = B?.also {
            if (B.numRows != A.numRows || B.numCols != A.numCols)
                throw IllegalArgumentException("Must be the same size.")
        } ?: DenseMatrix(A.numRows, A.numCols)

        var y0 = 0
        while (y0 < A.numRows) {
            // y1 and x1 are the height and width of the current tile, smaller than blockLength
            // only in the last tile row or column.
            val y1 = Math.min(A.blockLength, A.numRows - y0)
            var x0 = 0
            while (x0 < A.numCols) {
                val x1 = Math.min(A.blockLength, A.numCols - x0)
                // A tile row starts at y0*numCols, and each earlier tile in it takes y1 rows of
                // its own width, so the tile at x0 starts y1*x0 further on. For a 3x3 matrix with
                // blockLength 2, the tile at (0,2) starts at 0 + 2*2 = 4, and the tile at (2,2)
                // starts at 6 + 1*2 = 8.
                var indexA = y0 * A.numCols + y1 * x0
                var indexB = out.numCols * y0 + x0
                for (row in 0 until y1) {
                    // Within a tile the rows are packed x1 apart, so indexA steps by x1 while the
                    // destination steps by a whole row of out.
                    System.arraycopy(A.data, indexA, out.data, indexB, x1)
                    indexA += x1
                    indexB += out.numCols
                }
                x0 += A.blockLength
            }
            y0 += A.blockLength
        }

        return out
    }

    /**
     * Returns the largest |array[i]| for i in [offset, offset+length); for [-3, 2] this is 3.
     * Because max starts at -1, a length of 0 returns -1, and NaN entries never pass the
     * comparison, so an all-NaN range also gives -1.
     */
    @JvmStatic
    fun maxAbsValue(array: FloatArray, offset: Int, length: Int): Float {
        var max = -1f
        val end = offset + length
        for (i in offset until end) {
            var v = array[i]
            if (v < 0) v = -v
            if (v > max) max = v
        }
        return max
    }

    @JvmStatic
    fun toCompressFormat(file: File): Bitmap.CompressFormat {
        // The extension is the text after the last dot, or empty when there is none; empty or any
        // unlisted extension throws, unlike compressFormatFor, which falls back to JPEG.
        val extension = file.extension.lowercase(Locale.getDefault())

        return when (extension) {
            "jpeg", "jpg" -> Bitmap.CompressFormat.JPEG
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> Bitmap.CompressFormat.WEBP
            else -> throw IllegalArgumentException("Unsupported compress format for \"$extension\"")
        }
    }

    /**
     * Name of the source an AI task list came from, for tracking: the entry name of the source's
     * icon resource, or the number itself when it names no resource (0: none).
     */
    @JvmStatic
    fun getSourceName(source: Int): String {
        // 0 short-circuits to "none" before any resource lookup is made.
        if (source == 0) {
            return "none"
        }
        // An id that names no resource makes getResourceEntryName throw NotFoundException, which
        // is caught so the number itself is returned as decimal text, for example 42 becomes "42".
        return try {
            com.evernote.Evernote.getEvernoteApplicationContext().resources.getResourceEntryName(source)
        } catch (e: android.content.res.Resources.NotFoundException) {
            source.toString()
        }
    }

    @JvmStatic
    fun toCategoryLabel(category: Int?): String {
        return when (category) {
            2 -> "Inspiration"
            1 -> "Outline"
            else -> "ToDo"
        }
    }

    @JvmStatic
    fun toUserId(account: Account): Int {
        // The id is negated only when both checks hold; for example userId 5 becomes -5, and
        // otherwise it is returned unchanged.
        return if (account.isLinkedAccount() && account.usesNegativeId()) -account.userId else account.userId
    }

    /**
     * Compares the extension against each listed document type's extension, ignoring case, and
     * returns on the first match; no trimming or dot removal happens here. Kotlin's nullable
     * equals makes a null extension match only an entry whose extension is also null.
     */
    @JvmStatic
    fun isDocumentExtension(extension: String?): Boolean {
        for (validExt in androidx.appcompat.view.menu.a_2.documentTypes()) {
            if (extension.equals(androidx.appcompat.view.menu.a_2.documentExtension(validExt), true)) {
                return true
            }
        }
        return false
    }

    /**
     * Check if a charSequence is null or length = 0
     */
    @JvmStatic
    fun isNullOrEmpty(sequence: CharSequence?): Boolean {
        return sequence == null || sequence.isEmpty()
    }

    /**
     * Same loop pattern as isDocumentExtension over the listed audio types, with the same
     * case-insensitive and null rules.
     */
    @JvmStatic
    fun isAudioExtension(extension: String?): Boolean {
        for (validExt in androidx.appcompat.view.a_2.audioTypes()) {
            if (extension.equals(androidx.appcompat.view.a_2.audioExtension(validExt), true)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true only when none of the image, audio, document or text checks match; they run in
     * that order and stop at the first one that matches.
     */
    @JvmStatic
    fun isUnknownExtension(fileExtension: String): Boolean {
        return if (isImageExtension(fileExtension)) {
            false
        } else if (isAudioExtension(fileExtension)) {
            false
        } else if (isDocumentExtension(fileExtension)) {
            false
        } else !isTextExtension(fileExtension)
    }

    /** Programs and installers: never handed on (opened in another app or exported). */
    private val blockedExtensions = setOf("apk", "exe", "msi", "bat", "cmd", "com", "scr", "dll", "jar", "sh", "bin", "dmg", "app", "vbs")

    /** Archives: kept as attachments, but not exported as materials (their content is not known). */
    private val restrictedExtensions = setOf("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz")

    /** The format to write an image back in: that of its file (PNG, WEBP), JPEG for any other. */
    @JvmStatic
    fun compressFormatFor(file: File): Bitmap.CompressFormat =
        when (file.extension.lowercase(Locale.ROOT)) {
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> @Suppress("DEPRECATION") Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }

    /**
     * The input is normalized by trimming, dropping one leading dot and lowercasing in the root
     * locale, so " .EXE" matches "exe"; null gives false.
     */
    @JvmStatic
    fun isBlockedExtension(extension: String?): Boolean =
        extension != null && blockedExtensions.contains(extension.trim().removePrefix(".").lowercase(Locale.ROOT))

    /**
     * Same normalization as isBlockedExtension; only one leading dot is removed and the rest is
     * kept, so ".tar.gz" becomes "tar.gz", which is not in the set, and returns false.
     */
    @JvmStatic
    fun isRestrictedExtension(extension: String?): Boolean =
        extension != null && restrictedExtensions.contains(extension.trim().removePrefix(".").lowercase(Locale.ROOT))

    /** A file of a kind the app does not know (no image, audio, document or text type). */
    @JvmStatic
    fun isUnsupportedExtension(extension: String?): Boolean = isUnknownExtension(extension?.trim()?.removePrefix(".") ?: "")

    /** The file's type is blocked: unknown to the app, or a program. */
    @JvmStatic
    fun isBlockedFileType(extension: String?): Boolean = isUnsupportedExtension(extension) || isBlockedExtension(extension)

    /**
     * Returns on the first listed image type whose extension equals the input, ignoring case.
     */
    @JvmStatic
    fun isImageExtension(extension: String?): Boolean {
        for (validExt in androidx.appcompat.widget.a_2.imageTypes()) {
            if (extension.equals(androidx.appcompat.widget.a_2.imageExtension(validExt), true)) {
                return true
            }
        }
        return false
    }

    /**
     * Same loop shape, over the entries listed by b_2.videoTypes with their b_2.videoExtension
     * values.
     */
    @JvmStatic
    fun isTextExtension(extension: String?): Boolean {
        for (validExt in androidx.appcompat.widget.b_2.videoTypes()) {
            if (extension.equals(androidx.appcompat.widget.b_2.videoExtension(validExt), true)) {
                return true
            }
        }
        return false
    }

    /**
     * Computes the Euclidean norm as max * sqrt(sum((x/max)^2)), so squaring large entries cannot
     * overflow. For [3e200, 4e200], max is 4e200, the scaled entries give 0.5625 + 1 = 1.5625, and
     * the result is 1.25 * 4e200 = 5e200.
     */
    @JvmStatic
    fun vectorNorm(x: Vector): Double {
        // Elements are scaled by the largest magnitude before squaring
        val max = ConverterTypes.maxAbsElement(x)
        // A zero maximum returns 0 at once, which keeps the loop from dividing 0 by 0.
        if (max == 0.0) return 0.0

        var norm = 0.0
        for (y in 0 until x.numElements) {
            val element = x.get(y) / max
            norm += element * element
        }
        return Math.sqrt(norm) * max
    }

    /**
     * Only the caller that moves wip from 0 sends the terminal event. If an emitNextSerialized
     * call is inside onNext, the increment here makes its later decrement nonzero, so that thread
     * delivers onComplete or the stored error instead.
     */
    @JvmStatic
    fun drainAndComplete(observer: ObserverCompat<*>, wip: AtomicInteger, errors: AtomicThrowable) {
        if (wip.getAndIncrement() == 0) {
            // AtomicThrowable.terminate returns any collected error and marks the holder
            // terminated, so later addThrowable calls fail.
            val ex = errors.terminate()
            if (ex == null) {
                observer.onComplete()
            } else {
                observer.onError(ex)
            }
        }
    }

    @JvmStatic
    fun emitErrorSerialized(observer: ObserverCompat<*>, t: Throwable, wip: AtomicInteger, errors: AtomicThrowable) {
        // Once the holder is terminated the error cannot be stored and goes to
        // RxJavaPlugins.onError, so the observer receives at most one terminal signal.
        if (errors.addThrowable(t)) {
            if (wip.getAndIncrement() == 0) {
                observer.onError(errors.terminate())
            }
        } else {
            RxJavaPlugins.onError(t)
        }
    }

    @JvmStatic
    fun <T> emitNextSerialized(observer: ObserverCompat<in T>, t: T, wip: AtomicInteger, errors: AtomicThrowable) {
        // The compare-and-set from 0 to 1 admits one emitter at a time; a call that finds wip
        // nonzero returns without emitting, and its item is not queued.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            observer.onNext(t)
            // A nonzero result means a terminal call incremented wip during onNext, so this thread
            // delivers the outcome it recorded.
            if (wip.decrementAndGet() != 0) {
                val ex = errors.terminate()
                if (ex != null) {
                    observer.onError(ex)
                } else {
                    observer.onComplete()
                }
            }
        }
    }

    /**
     * For each row i from row0 down, computes d = A(i, x0..x1) · u_k(x0..x1) and adds -gamma * d *
     * u_k[j] to each column j in [x0, x1), which multiplies those rows on the right by (I - gamma
     * u uᵀ) restricted to the columns.
     */
    @JvmStatic
    fun applyReflectionRows(A: BlockedMatrixBuffer, u_k: FloatArray, gamma: Float, row0: Int, x0: Int, x1: Int) {

        // For the rows below the Householder
        for (i in row0 until A.numRows) {
            var indexA = i * A.numCols + x0
            val end = indexA + (x1 - x0)
            // Compute the dot product between the householder vector and the the row
            var dot = 0.0f
            // u_k is indexed by column, so indexU starts at x0 to stay aligned with the first
            // column read from A.
            var indexU = x0
            while (indexA < end) {
                dot += A.data[indexA++] * u_k[indexU++]
            }
            // Scale it
            dot *= -gamma

            // Add to each value in the row in this block
            indexA = i * A.numCols + x0
            for (j in x0 until x1) {
                A.data[indexA++] += dot * u_k[j]
            }
        }
    }

    /**
     * Applies a Householder transform to a matrix in a blocked matrix buffer.
     *
     *
     * A set of internal data is passed in via tempData.
     */
    @JvmStatic
    fun applyHouseholderBlock(
        // input matrix that is being adjusted
        A: BlockedMatrixBuffer,
        // householder vector
        u_k: FloatArray,

        gamma: Float,
        x0: Int, row0: Int, x1: Int,

    // local data structures
    tempData: FloatArray
    ) {
        // sum j{0:end} over A(j,k)*u(j)
        // compute an entire row
        for (j in x0 until A.numCols) {
            // Initializing from row row0 avoids a separate zeroing pass; tempData must hold at
            // least numCols entries, and entries before x0 are left as they were.
            tempData[j] = u_k[row0] * A.data[row0 * A.numCols + j]
        }
        // After this loop tempData[j] holds the sum of u_k[i] * A(i, j) over rows i in [row0, x1)
        // for each column j from x0 to the end.
        for (i in row0 + 1 until x1) {
            var indexA = i * A.numCols + x0
            val u_i = u_k[i]
            for (j in x0 until A.numCols) {
                tempData[j] += A.data[indexA++] * u_i
            }
        }

        // Scale so that it doesn't need to be done inside the below loop
        for (j in x0 until A.numCols) {
            // Scaling by gamma once per column removes one multiplication from every element
            // update below.
            tempData[j] *= gamma
        }

        // = A(j,k)-gamma*u(j)*sum subtracted from each row j
        for (i in row0 until x1) {
            val u_i = u_k[i]
            var indexA = i * A.numCols + x0
            for (j in x0 until A.numCols) {
                A.data[indexA++] -= tempData[j] * u_i
            }
        }
    }

    /**
     * With inputIsR false, the work passes to solveTriangularBlockedReverse; otherwise T must be
     * dof x dof, where dof is the number of rows in B. Diagonal tiles are then visited forward
     * when rowMajor is true and backward otherwise, each solved and then used to update the next
     * row tile of B.
     */
    @JvmStatic
    fun solveTriangularBlocked(blockLength: Int, inputIsR: Boolean, T: BlockView, B: BlockView, rowMajor: Boolean) {
        if (!inputIsR) {
            solveTriangularBlockedReverse(blockLength, T, B, rowMajor)
            return
        }
        val dof = B.row1 - B.row0
        if (T.columnCount() != dof) {
            throw IllegalArgumentException("Number of columns in R must be equal to the number of rows in B")
        }
        if (T.rowCount() != dof) {
            throw IllegalArgumentException("Number of rows in R must be equal to the number of rows in B")
        }
        val _Ab = BlockView(B.matrix)
        val Ai = BlockView(T.matrix)
        val Aj = BlockView(B.matrix)
        var i0: Int
        val inc: Int
        if (rowMajor) {
            i0 = 0
            inc = blockLength
        } else {
            // The backward walk starts at the last tile: dof 5 with blockLength 2 gives 4, a
            // one-row tile. When dof is an exact multiple, 4 - 0 = 4 would lie past the end, so it
            // steps back one tile to 2.
            i0 = dof - dof % blockLength
            if (i0 == dof && dof >= blockLength) {
                i0 -= blockLength
            }
            inc = -blockLength
        }
        while (if (rowMajor) i0 < dof else i0 >= 0) {
            // i1 is the tile size, smaller than blockLength only for a final partial tile.
            val i1 = Math.min(blockLength, dof - i0)
            // Ai is set to the diagonal tile of T at i0, and Aj to the same rows of B across all
            // of B's columns.
            Ai.col0 = T.col0 + i0
            Ai.col1 = Ai.col0 + i1
            Ai.row0 = T.row0 + i0
            Ai.row1 = Ai.row0 + i1
            Aj.col0 = B.col0
            Aj.col1 = B.col1
            Aj.row0 = B.row0 + i0
            Aj.row1 = Aj.row0 + i1

            // solve the triangular system inside the block
            solveTriangularSubBlock(blockLength, true, Ai, Aj, rowMajor, false)
            // The update is skipped when no tiles remain in the direction of travel: past T.row1
            // going forward, or at row 0 going backward.
            var canceled = if (rowMajor) Ai.row1 >= T.row1 else Ai.row0 <= 0
            if (!canceled) {
                if (rowMajor) {
                    // Forward: Ai moves to the next column tile of T while keeping rows from
                    // T.row0 up to the end of the tile just solved; Aj is widened back to B.row0,
                    // and _Ab is the next row tile of B.
                    Ai.col0 = Ai.col1
                    Ai.col1 = Math.min(Ai.col0 + blockLength, T.col1)
                    Ai.row0 = T.row0
                    Aj.row0 = B.row0
                    _Ab.row0 = Aj.row1
                    _Ab.row1 = Math.min(_Ab.row0 + blockLength, B.row1)
                } else {
                    // Backward: Ai becomes the row tile above, with columns running to T.col1; Aj
                    // runs to B.row1, and _Ab is the row tile of B just above Aj.
                    Ai.row1 = Ai.row0
                    Ai.row0 = Ai.row1 - blockLength
                    Ai.col1 = T.col1
                    Aj.row1 = B.row1
                    _Ab.row0 = Aj.row0 - blockLength
                    _Ab.row1 = Aj.row0
                }

                // Now update the lower rows
                var j0 = B.col0
                // B's columns are processed one tile width at a time, and Aj and _Ab always cover
                // the same columns.
                while (j0 < B.col1) {
                    Aj.col0 = j0
                    j0 += blockLength
                    Aj.col1 = Math.min(j0, B.col1)
                    _Ab.col0 = Aj.col0
                    _Ab.col1 = Aj.col1
                    if (rowMajor) {
                        multiplyBlocksSubtract(blockLength, Ai, Aj, _Ab)
                    } else {
                        multiplyBlocks(blockLength, Ai, Aj, _Ab)
                    }
                }
            }

            i0 += inc
        }
    }

    /**
     * Solves, in place in B, the triangular system formed by one diagonal tile of T, using forward
     * substitution (k ascending) or backward substitution (k descending) depending on inputIsR and
     * rowMajor, and dividing by each diagonal element of T.
     */
    @JvmStatic
    fun solveTriangularSubBlock(
        blockLength: Int,
        inputIsR: Boolean,
        T: BlockView,
        B: BlockView,
        rowMajor: Boolean,
        _do_inner: Boolean,
    ) {

        val n = T.row1 - T.row0
        // T may not span more than one tile, since all offsets below are computed inside a single
        // tile.
        if (n > blockLength) {
            throw IllegalArgumentException("T can be at most the size of a block")
        }
        // rows and cols are the dimensions of the tile holding T's top-left corner, clipped at the
        // matrix edge: with 5 rows, blockLength 2 and row0 4, rows is 1.
        val rows = Math.min(blockLength, T.matrix.numRows - T.row0)
        val cols = Math.min(blockLength, T.matrix.numCols - T.col0)
        // This uses the same tile layout as copyBlockedMatrix: the tile row starts at
        // row0*numCols, and the tile at col0 lies col0*rows further on.
        val T_start = T.row0 * T.matrix.numCols + T.col0 * rows // start of the inner triangular block
        val dataT = T.matrix.data
        val dataB = B.matrix.data
        // This path accepts only inputIsR and rowMajor both false, and it walks B in row tiles of
        // up to blockLength rows.
        if (_do_inner) {
            if (inputIsR || rowMajor) {
                throw IllegalArgumentException("Operation not yet supported")
            }
            var j0 = B.row0
            while (j0 < B.row1) {
                val j1 = Math.min(B.row1, j0 + blockLength)
                val N = j1 - j0
                var B_start = j0 * B.matrix.numCols
                B_start += B.col0 * N
                for (i in 0 until N) {
                    for (k in 0 until rows) {
                        // Element k of row i in B's tile is read with stride rows; for k = 2, the
                        // loop subtracts T[k*rows]*B[index-2] + T[k*rows+1]*B[index-1] before
                        // dividing by dataT[stop], which is T(k, k).
                        val index = i * rows + B_start + k
                        var sum = dataB[index]
                        var indexT = k * rows + T_start
                        val stop = indexT + k
                        var indexB = index - k
                        while (indexT != stop) {
                            sum -= dataT[indexT] * dataB[indexB]
                            indexT++
                            indexB++
                        }
                        dataB[index] = sum / dataT[stop]
                    }
                }
                j0 = j1
            }
            return
        }
        // Outside the inner path, T and B must cover the same number of rows.
        if (n != B.row1 - B.row0) {
            throw IllegalArgumentException("T and B must have the same number of rows.")
        }
        if (inputIsR) {
            // Forward substitution: each unknown k subtracts the terms with smaller indices, with
            // positions taken from IndexMath.offset using stride N for B and n for T.
            if (rowMajor) {
                var j0 = B.col0
                while (j0 < B.col1) {
                    val B_start = n * j0 + B.row0 * B.matrix.numCols
                    val j1 = Math.min(B.col1, j0 + blockLength)
                    val N = j1 - j0
                    for (i in 0 until N) {
                        for (k in 0 until n) {
                            val index = IndexMath.offset(k, N, B_start, i)
                            var sum = dataB[index]
                            for (indexT in 0 until k) {
                                sum -= dataT[IndexMath.offset(indexT, n, T_start, k)] * dataB[IndexMath.offset(indexT, N, B_start, i)]
                            }
                            dataB[index] = sum / dataT[IndexMath.offset(k, n, T_start, k)]
                        }
                    }
                    j0 = j1
                }
            } else {
                var j0 = B.col0
                while (j0 < B.col1) {
                    val B_start = n * j0 + B.row0 * B.matrix.numCols
                    val j1 = Math.min(B.col1, j0 + blockLength)
                    val N = j1 - j0
                    for (i in 0 until N) {
                        // Backward substitution: k runs from n-1 down, subtracting the terms for
                        // indices above k.
                        for (k in n - 1 downTo 0) {
                            val index = IndexMath.offset(k, N, B_start, i)
                            var sum = dataB[index]
                            for (indexT in k + 1 until n) {
                                sum -= dataT[IndexMath.offset(k, n, T_start, indexT)] * dataB[IndexMath.offset(indexT, N, B_start, i)]
                            }
                            dataB[index] = sum / dataT[IndexMath.offset(k, n, T_start, k)]
                        }
                    }
                    j0 = j1
                }
            }
            return
        }
        if (rowMajor) {
            var j0 = B.col0
            while (j0 < B.col1) {
                // Within B's tile row starting at B.row0, with height n, the tile at column j0
                // begins n*j0 further on.
                val B_start = n * j0 + B.row0 * B.matrix.numCols
                val j1 = Math.min(B.col1, j0 + blockLength)
                val N = j1 - j0
                for (i in 0 until N) {
                    for (k in n - 1 downTo 0) {
                        val index = IndexMath.offset(k, N, B_start, i)
                        var sum = dataB[index]
                        for (indexT in k + 1 until n) {
                            // Unlike the inputIsR branches, T is addressed here with stride cols,
                            // the clipped width of its tile.
                            sum -= dataT[IndexMath.offset(indexT, cols, T_start, k)] * dataB[IndexMath.offset(indexT, N, B_start, i)]
                        }
                        dataB[index] = sum / dataT[IndexMath.offset(k, cols, T_start, k)]
                    }
                }
                j0 = j1
            }
        } else {
            var j0 = B.col0
            while (j0 < B.col1) {
                val B_start = n * j0 + B.row0 * B.matrix.numCols
                val j1 = Math.min(B.col1, j0 + blockLength)
                // Each column tile of B is delegated to ConverterTypes.solveTriangularBlock with n
                // rows, width j1 - j0 and T stride cols.
                ConverterTypes.solveTriangularBlock(dataT, dataB, n, j1 - j0, cols, T_start, B_start)
                j0 = j1
            }
        }
    }

    /**
     * Mirrors solveTriangularBlocked with the directions swapped: rowMajor walks the diagonal
     * tiles backward and the other case forward, always calling solveTriangularSubBlock with
     * inputIsR false; this variant makes no size checks of its own.
     */
    @JvmStatic
    fun solveTriangularBlockedReverse(blockLength: Int, T: BlockView, B: BlockView, rowMajor: Boolean) {
        val _Ab = BlockView(B.matrix)
        val Ai = BlockView(T.matrix)
        val Aj = BlockView(B.matrix)
        val dof = B.row1 - B.row0
        var i0: Int
        val inc: Int
        if (rowMajor) {
            // The same last-tile start as in solveTriangularBlocked, stepping back one tile when
            // dof is an exact multiple of blockLength.
            i0 = dof - dof % blockLength
            if (i0 == dof && dof >= blockLength) {
                i0 -= blockLength
            }
            inc = -blockLength
        } else {
            i0 = 0
            inc = blockLength
        }
        while (if (rowMajor) i0 >= 0 else i0 < dof) {
            val i1 = Math.min(blockLength, dof - i0)
            Ai.col0 = T.col0 + i0
            Ai.col1 = Ai.col0 + i1
            Ai.row0 = T.row0 + i0
            Ai.row1 = Ai.row0 + i1
            Aj.col0 = B.col0
            Aj.col1 = B.col1
            Aj.row0 = B.row0 + i0
            Aj.row1 = Aj.row0 + i1

            // Solve the inner triangular system.
            solveTriangularSubBlock(blockLength, false, Ai, Aj, rowMajor, false)
            // The walk ends backward when the tile begins at row 0 or earlier, and forward once it
            // reaches T.row1.
            var canceled = if (rowMajor) Ai.row0 <= 0 else Ai.row1 >= T.row1
            if (!canceled) {
                if (rowMajor) {
                    // Backward: Ai moves one column tile left, with rows running to T.row1; _Ab is
                    // the row tile of B just above Aj.
                    Ai.col1 = Ai.col0
                    Ai.col0 = Ai.col1 - blockLength
                    Ai.row1 = T.row1
                    Aj.row1 = B.row1
                    _Ab.row0 = Aj.row0 - blockLength
                    _Ab.row1 = Aj.row0
                } else {
                    // Forward: Ai becomes the next row tile, with columns starting at T.col0; Aj
                    // widens back to B.row0, and _Ab is the next row tile of B.
                    Ai.row0 = Ai.row1
                    Ai.row1 = Math.min(Ai.row0 + blockLength, T.row1)
                    Ai.col0 = T.col0
                    Aj.row0 = B.row0
                    _Ab.row0 = Aj.row1
                    _Ab.row1 = Math.min(_Ab.row0 + blockLength, B.row1)
                }

                // Now update the other rows
                var j0 = B.col0
                while (j0 < B.col1) {
                    Aj.col0 = j0
                    j0 += blockLength
                    Aj.col1 = Math.min(j0, B.col1)
                    _Ab.col0 = Aj.col0
                    _Ab.col1 = Aj.col1
                    if (rowMajor) {
                        multiplyBlocksSubtract(blockLength, Ai, Aj, _Ab)
                    } else {
                        multiplyBlocks(blockLength, Ai, Aj, _Ab)
                    }
                }
            }

            // i0 moves one tile forward or back according to the sign chosen above.
            i0 += inc
        }
    }

    /**
     * method for starting coroutine and directly evaluating its body up until suspension point.
     * (The served kotlinx.coroutines holds this step as startUndispatchedOrReturn: the block runs
     * undispatched; a thrown error or a result completes the scope, a suspension is handed back.)
     */
    @JvmStatic
    internal fun <R, T> ScopeCoroutine<T>.startCoroutineUndispatched(receiver: R, block: suspend R.() -> T): Any? =
        startUndispatchedOrReturn(receiver, block)

    @JvmStatic
    fun isAccountReady(): Boolean {
        // Returns true only when the account manager, its current account and that account's
        // accountInfo are all non-null, ApiHelpers reports the account enabled, and the account is
        // not deactivated. The || chain short-circuits, so later calls are skipped once an earlier
        // check fails, and accountManager() is called again for each check.
        return !(AppComponents.accountManager() == null || AppComponents.accountManager().currentAccount() == null ||
                AppComponents.accountManager().currentAccount().accountInfo() == null || !ApiHelpers.isCurrentAccountEnabled() ||
                AppComponents.accountManager().currentAccount().isDeactivated())
    }
}
