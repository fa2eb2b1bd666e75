/*
 * Gathers unrelated helpers behind one class: the instance methods implement three interfaces
 * (turning a Status into an exception, tracking a finished task, and picking an editing tool for a
 * drawing node), while the companion holds static functions. Those classify HTTP and WebDAV
 * methods, map errors, write usn_state rows, convert notebook restrictions to and from a bit
 * field, convert dp to pixels, simplify locales and hash strings. The matrix routines work in
 * place on blocked storage, where each block is stored contiguously row by row.
 * blockTriangularSolve passes lower systems to blockLowerSolve, and both alternate
 * solveTriangularBlock on diagonal blocks with block multiplies that reduce the next block.
 */
package com.evernote.database.dao

import com.evernote.client.BaseAccount as Account
import account.AccountModule
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.skitchkit.models.SkitchDomArrow
import com.evernote.skitchkit.models.SkitchDomEllipse
import com.evernote.skitchkit.models.SkitchDomLine
import com.evernote.skitchkit.models.SkitchDomNode
import com.evernote.skitchkit.models.SkitchDomPolygon
import com.evernote.skitchkit.models.SkitchDomStamp
import com.evernote.skitchkit.models.SkitchDomText
import com.evernote.skitchkit.models.SkitchDomVector
import com.evernote.skitchkit.views.active.ActiveDrawing
import com.evernote.skitchkit.views.active.ActiveDrawingFactory
import com.evernote.skitchkit.views.active.ArrowTool
import com.evernote.skitchkit.views.active.EllipseTool
import com.evernote.skitchkit.views.active.FreehandTool
import com.evernote.skitchkit.views.active.LineTool
import com.evernote.skitchkit.views.active.PolygonEditTool
import com.evernote.skitchkit.views.active.StampTool
import com.evernote.skitchkit.views.active.TextTool
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.obnevio.mindmap.isBlockAligned
import compression.BitmapCompressor
import errors.ApiError
import errors.ApiSecurityError
import linalg.BlockSubMatrix
import linalg.BlockedMatrix
import linalg.BlockedMatrixBuffer
import linalg.DenseMatrix2
import logging.Logger2 as Logger
import app.auth.CanMoveRestrictions
import app.auth.CanMoveStatus
import app.auth.NotebookRestrictions
import services.ServiceLocator
import status.ExceptionConverter
import tasks.TaskTrackable
import app.util2.Utils
import transform.ViewTransform
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import kotlin.math.sqrt

/**
 * The class holds no state, and each override is independent of the others and of the companion
 * helpers.
 */
class DimensionUtil : ActiveDrawingFactory, ExceptionConverter, TaskTrackable {

    override fun toException(status: Status): Exception {
        // hasResolution picks the subtype, so callers that catch ResolvableApiException can start
        // its resolution; every other status becomes a plain ApiException.
        return if (status.hasResolution()) ResolvableApiException(status) else ApiException(status)
    }

    override fun onTaskFinished() {
        // Every finished task sends the same fixed category, label and action, with null as the
        // last argument.
        Tracker.trackEvent("task", " ", "task_finishes", null)
    }

    /**
     * Maps a drawing node to the editing tool for its type and passes the view transform along; a
     * null node or an unmatched node type gives null. The checks run top to bottom and the first
     * match wins, so if one node class extends another, the earlier check decides which tool is
     * built.
     */
    override fun createActiveDrawing(node: SkitchDomNode?, transform: ViewTransform?, x: Float, y: Float): ActiveDrawing? {
        if (node == null) {
            return null
        }
        if (node is SkitchDomArrow) {
            return ArrowTool(node, transform)
        }
        if (node is SkitchDomPolygon) {
            return PolygonEditTool(node, transform)
        }
        if (node is SkitchDomEllipse) {
            return EllipseTool(node, transform)
        }
        if (node is SkitchDomLine) {
            return LineTool(node, transform)
        }
        if (node is SkitchDomVector) {
            return FreehandTool(node, transform)
        }
        if (node is SkitchDomStamp) {
            return StampTool(node, transform)
        }
        return if (node is SkitchDomText) TextTool(node, transform) else null
    }

    companion object {
        /**
         * Every method except exactly GET and HEAD counts as a write. The comparison is
         * case-sensitive, so "get", OPTIONS or PROPFIND all count as writes here.
         */
        @JvmStatic
        fun isWriteMethod(method: String) =
                "GET" != method && "HEAD" != method

        /**
         * Increments a trailing "(n)" counter or starts one: "Report (3)" becomes "Report (4)",
         * "Report(9)" becomes "Report(10)" since no space is required, and "Report" becomes
         * "Report (1)". A counter too large for Int makes toInt throw. That failure is logged and
         * the name falls through to the appended " (1)", so "A (99999999999)" becomes "A
         * (99999999999) (1)".
         */
        @JvmStatic
        fun String.nextOrderedString(): String {
            // The $ anchor limits the match to a parenthesised run of digits at the very end, so a
            // "(2)" in the middle of a name is left alone and the replace below touches only that
            // one match.
            val regex = Regex("\\((\\d+)\\)\$", RegexOption.IGNORE_CASE)
            regex.find(this)?.let { matchResult ->
                if (matchResult.groupValues.size == 2) {
                    try {
                        // Everything before the counter is kept as is, including any space, and
                        // only the number inside the parentheses changes.
                        return regex.replace(this, "(${matchResult.groupValues[1].toInt()+1})")
                    } catch (t: Throwable) {
                        // The failure is only logged; control continues to the fallback below.
                        Logger.log(6, null, t, null)
                    }
                }
            }
            return "$this (1)"
        }

        /**
         * The check matches the exact class name, so only a GeneralSecurityException itself
         * becomes ApiSecurityError. Its subclasses have other names and become plain ApiError.
         */
        @JvmStatic
        fun wrapThrowable(e: Throwable): ApiError =
                if (e.javaClass.name == "java.security.GeneralSecurityException") {
                    ApiSecurityError(e)
                } else {
                    ApiError(e)
                }

        /**
         * Codes 4 and 5 are the only ones mapped to the security subtype; every other code,
         * including zero and negatives, gives a plain ApiError.
         */
        @JvmStatic
        fun createErrorForCode(errorCode: Int): ApiError =
                when (errorCode) {
                    4, 5 -> ApiSecurityError(errorCode)
                    else -> ApiError(errorCode)
                }

        @JvmStatic
        fun getSystemProperty(key: String): String? =
            com.evernote.util.CrashReporter.getSystemProperty(key)


        /**
         * Both security log helpers prefix the caller's tag with the same fixed text, so their
         * lines share one tag family; this one logs at INFO and the next one at ERROR.
         */
        @JvmStatic
        fun logSecurityInfo(tag: String, message: String) {
            Log.i("SecurityComp10105310: $tag", message)
        }

        @JvmStatic
        fun logSecurityError(tag: String, message: String) {
            Log.e("SecurityComp10105310: $tag", message)
        }

        /**
         * Exact, case-sensitive match on five verbs. Unlike isWriteMethod, methods such as OPTIONS
         * or PROPPATCH do not count as modifying here.
         */
        @JvmStatic
        fun isModifyingMethod(method: String): Boolean {
            return method == "POST" || method == "PATCH" || method == "PUT"
                    || method == "DELETE" || method == "MOVE"
        }

        /**
         * A separate set for WebDAV writes. It includes PROPPATCH and REPORT but not DELETE or
         * MOVE, and a null method gives false because each literal is the receiver of equals.
         */
        @JvmStatic
        fun isWebDavWriteMethod(method: String?): Boolean {
            return ("POST" == method
                    || "PUT" == method
                    || "PATCH" == method
                    || "PROPPATCH" == method
                    || "REPORT" == method)
        }

        /**
         * The per-account object graph registered with the account (null when it has none).
         * serviceLocator and context are unused: the account manager keeps the graphs.
         */
        @JvmStatic
        fun getComponent(serviceLocator: ServiceLocator, context: Context, account: BaseAccount): Any? =
            com.evernote.util.AppComponents.accountManager().componentOf(account)

        /**
         * Reaches the account registry through the locator's AccountModule and reads the state
         * keyed by the account. The cast to Map<Any, T> is unchecked, so a wrong T fails only
         * where the caller uses the value; an account with no entry gives null.
         */
        @JvmStatic
        fun <T> getAccountValue(serviceLocator: ServiceLocator, context: Context, account: Any): T? {
            return (serviceLocator.getComponent(context, AccountModule::class.java)
                .accountRegistry().accountStates() as Map<Any, T>)[account]
        }

        /**
         * The block fills in the column values. The update has no where clause, so every row of
         * usn_state receives them. SQLiteDatabase.update throws if the block leaves the values
         * empty.
         */
        @JvmStatic
        fun updateUsnState(database: SQLiteDatabase, block: (ContentValues) -> Unit) {
            val values = ContentValues()
            block(values)
            database.update("usn_state", values, null, null)
        }

        /**
         * Same write as updateUsnState, but against the account's own database. An account without
         * a helper raises IOException before the block runs, and reading writableDatabase may open
         * or create the database.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun updateAccountUsnState(account: BaseAccount, block: (ContentValues) -> Unit) {
            val helper: SQLiteOpenHelper = account.database
                ?: throw IOException("no database for account " + account.getUserId())
            val writableDatabase = helper.writableDatabase
            val values = ContentValues()
            block(values)
            writableDatabase.update("usn_state", values, null, null)
        }

        /**
         * Builds the most restrictive set used here: every "no" flag is true except reading and
         * emailing notes, and moving is refused for insufficient entity privilege. Passed through
         * restrictionsToFlags it gives 50331127, which is every bit from 1 to 4194304 except 8 and
         * 512, plus 8388608 and 33554432.
         */
        @JvmStatic
        fun defaultRestrictions(): NotebookRestrictions {
            return NotebookRestrictions().apply {
                isNoCreateNotes = true
                isNoCreateSharedNotebooks = true
                isNoCreateTags = true
                isNoEmailNotes = false
                isNoExpungeNotebook = true
                isNoExpungeNotes = true
                isNoExpungeTags = true
                isNoPublishToBusinessLibrary = true
                isNoPublishToPublic = true
                isNoReadNotes = false
                isNoSendMessageToRecipients = true
                isNoSetDefaultNotebook = true
                isNoSetNotebookStack = true
                isNoSetParentTag = true
                isNoSetInMyList = true
                isNoShareNotes = true
                isNoUpdateNotebook = true
                isNoUpdateNotes = true
                isNoUpdateTags = true
                isNoRenameNotebook = true
                isNoSetReminderNotifyInApp = true
                isNoSetReminderNotifyEmail = true
                isNoSetRecipientSettingsStack = true
                isNoCanMoveNote = true
                canMoveToContainerRestrictions = CanMoveRestrictions().apply {
                    canMoveToContainer = CanMoveStatus.INSUFFICIENT_ENTITY_PRIVILEGE
                }
            }

        }

        /**
         * Decodes one bit per restriction. Because infix and binds tighter than ==, each test "bit
         * == flags and bit" is true only when that bit is set, so 0 yields no restrictions and a
         * movable note. Example: flags 512 sets isNoReadNotes and, through it, isNoEmailNotes,
         * while every other flag stays false.
         */
        @JvmStatic
        fun restrictionsFromFlags(flags: Int): NotebookRestrictions {
            return NotebookRestrictions().apply {
                isNoCreateNotes = 1 == flags and 1
                isNoCreateSharedNotebooks = 2 == flags and 2
                isNoCreateTags = 4 == flags and 4
                // bit 8 is not read: "no email notes" follows "no read notes"
                isNoExpungeNotebook = 16 == flags and 16
                isNoExpungeNotes = 32 == flags and 32
                isNoExpungeTags = 64 == flags and 64
                isNoPublishToBusinessLibrary = 128 == flags and 128
                isNoPublishToPublic = 256 == flags and 256
                isNoReadNotes = 512 == flags and 512
                isNoSendMessageToRecipients = 1024 == flags and 1024
                isNoSetDefaultNotebook = 2048 == flags and 2048
                isNoSetNotebookStack = 4096 == flags and 4096
                isNoSetParentTag = 8192 == flags and 8192
                isNoShareNotes = 16384 == flags and 16384
                isNoUpdateNotebook = 32768 == flags and 32768
                isNoUpdateNotes = 65536 == flags and 65536
                isNoUpdateTags = 131072 == flags and 131072
                // This must run after isNoReadNotes is set above, because it copies that value;
                // moved earlier, it would copy the default instead.
                isNoEmailNotes = this.isNoReadNotes
                isNoRenameNotebook = 262144 == flags and 262144
                isNoSetInMyList = 524288 == flags and 524288
                isNoSetReminderNotifyEmail = 1048576 == flags and 1048576
                isNoSetReminderNotifyInApp = 2097152 == flags and 2097152
                isNoSetRecipientSettingsStack = 4194304 == flags and 4194304
                canMoveToContainerRestrictions = CanMoveRestrictions().apply {
                    // Bit 8388608 marks moving as restricted and bit 16777216 picks the reason.
                    // With the first bit clear the result is CAN_BE_MOVED, whatever the second bit
                    // holds. 8388608 alone gives INSUFFICIENT_ENTITY_PRIVILEGE, and both bits
                    // together give INSUFFICIENT_CONTAINER_PRIVILEGE.
                    if (8388608 != flags and 8388608) {
                        // default
                        canMoveToContainer = CanMoveStatus.CAN_BE_MOVED
                    } else if (16777216 == flags and 16777216) {
                        canMoveToContainer = CanMoveStatus.INSUFFICIENT_CONTAINER_PRIVILEGE
                    } else {
                        canMoveToContainer = CanMoveStatus.INSUFFICIENT_ENTITY_PRIVILEGE
                    }
                }
                // This is separate from the container status above; isMoveNoteAllowed reads the
                // same bit as 1 shl 25.
                isNoCanMoveNote = 33554432 == flags and 33554432
            }
        }

        /**
         * Inverse of restrictionsFromFlags, one bit per property, except that bit 8 comes from
         * isNoEmailNotes while decoding ignores that bit. A round trip can therefore change the
         * value: 8 alone decodes to no restrictions, and 512 decodes with isNoEmailNotes set and
         * re-encodes as 520.
         */
        @JvmStatic
        fun restrictionsToFlags(restrictions: NotebookRestrictions): Int {
            var flags = when (restrictions.isNoCreateNotes) {
                true -> 1
                else -> 0
            }
            if (restrictions.isNoCreateSharedNotebooks) {
                flags = flags or 2
            }
            if (restrictions.isNoCreateTags) {
                flags = flags or 4
            }
            if (restrictions.isNoEmailNotes) {
                flags = flags or 8
            }
            if (restrictions.isNoExpungeNotebook) {
                flags = flags or 16
            }
            if (restrictions.isNoExpungeNotes) {
                flags = flags or 32
            }
            if (restrictions.isNoExpungeTags) {
                flags = flags or 64
            }
            if (restrictions.isNoPublishToBusinessLibrary) {
                flags = flags or 128
            }
            if (restrictions.isNoPublishToPublic) {
                flags = flags or 256
            }
            if (restrictions.isNoReadNotes) {
                flags = flags or 512
            }
            if (restrictions.isNoSendMessageToRecipients) {
                flags = flags or 1024
            }
            if (restrictions.isNoSetDefaultNotebook) {
                flags = flags or 2048
            }
            if (restrictions.isNoSetNotebookStack) {
                flags = flags or 4096
            }
            if (restrictions.isNoSetParentTag) {
                flags = flags or 8192
            }
            if (restrictions.isNoShareNotes) {
                flags = flags or 16384
            }
            if (restrictions.isNoUpdateNotebook) {
                flags = flags or 32768
            }
            if (restrictions.isNoUpdateNotes) {
                flags = flags or 65536
            }
            if (restrictions.isNoUpdateTags) {
                flags = flags or 131072
            }
            if (restrictions.isNoRenameNotebook) {
                flags = flags or 262144
            }
            if (restrictions.isNoSetInMyList) {
                flags = flags or 524288
            }
            if (restrictions.isNoSetReminderNotifyEmail) {
                flags = flags or 1048576
            }
            if (restrictions.isNoSetReminderNotifyInApp) {
                flags = flags or 2097152
            }
            if (restrictions.isNoSetRecipientSettingsStack) {
                flags = flags or 4194304
            }
            // A null move restriction, CAN_BE_MOVED or any other status leaves both move bits
            // clear, and that decodes back to CAN_BE_MOVED.
            val canMoveRestrictions = restrictions.canMoveToContainerRestrictions
            if (null != canMoveRestrictions) {
                flags = when (canMoveRestrictions.canMoveToContainer) {
                    // Container privilege sets both bits so that the decoder's second test selects
                    // it; entity privilege sets only the marker bit.
                    CanMoveStatus.INSUFFICIENT_CONTAINER_PRIVILEGE -> {
                        flags or 8388608 or 16777216
                    }
                    CanMoveStatus.INSUFFICIENT_ENTITY_PRIVILEGE -> flags or 8388608
                    else -> flags
                }
            }
            if (restrictions.isNoCanMoveNote) {
                flags = flags or 33554432
            }
            return flags
        }

        /**
         * 1 shl 25 is 33554432, the isNoCanMoveNote bit written by restrictionsToFlags. No other
         * bit affects the answer, including the container move bits: 8388608 gives true, 33554432
         * gives false.
         */
        @JvmStatic
        fun isMoveNoteAllowed(restrictionsFlag: Int): Boolean {
            return (restrictionsFlag and (1 shl 25)) == 0
        }

        /**
         * Null restrictions deny. Otherwise both creating and updating must be allowed, and either
         * restriction alone makes the result false.
         */
        @JvmStatic
        fun canCreateOrUpdateNotes(restrictions: NotebookRestrictions?): Boolean {
            return if (restrictions == null) {
                false
            } else {
                !restrictions.isNoCreateNotes && !restrictions.isNoUpdateNotes
            }
        }

        /** Same as [dpToPixels]. */
        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Int = dpToPixels(context, dp)

        /** Same as [dpToPixels], for a whole number of dp. */
        @JvmStatic
        fun dpToPx(context: Context, dp: Int): Int = dpToPixels(context, dp.toFloat())

        /** Same as [dpToPixels]. */
        @JvmStatic
        fun dpToPixel(context: Context, dp: Float): Int = dpToPixels(context, dp)

        /** Same as [dpToPixels]. */
        @JvmStatic
        fun toPx(context: Context, dp: Float): Int = dpToPixels(context, dp)

        /** Same as [restrictionsToFlags]; null gives 0 (no restriction). */
        @JvmStatic
        fun toFlags(restrictions: NotebookRestrictions?): Int =
            if (restrictions == null) 0 else restrictionsToFlags(restrictions)

        /** Same as [toFlags]: the permissions value stored for a remote notebook. */
        @JvmStatic
        fun toPermissions(restrictions: NotebookRestrictions?): Int = toFlags(restrictions)

        /** Same as [restrictionsFromFlags]. */
        @JvmStatic
        fun fromFlags(flags: Int): NotebookRestrictions = restrictionsFromFlags(flags)

        /** Same as [restrictionsFromFlags]: the restrictions of a stored permissions value. */
        @JvmStatic
        fun toRestrictions(flags: Int?): NotebookRestrictions = restrictionsFromFlags(flags ?: 0)

        /** Same as [canCreateOrUpdateNotes]. */
        @JvmStatic
        fun canCreateNote(restrictions: NotebookRestrictions?): Boolean = canCreateOrUpdateNotes(restrictions)

        /** A business notebook: only those may be published to the business library. */
        @JvmStatic
        fun isBusiness(restrictions: NotebookRestrictions?): Boolean =
                restrictions != null && !restrictions.isNoPublishToBusinessLibrary

        /** Notes may be created and updated under these restrictions (null denies). */
        @JvmStatic
        fun isWritable(restrictions: NotebookRestrictions?): Boolean = canCreateOrUpdateNotes(restrictions)

        /** Notes may be created and updated under these restriction flags. */
        @JvmStatic
        fun isWritable(flags: Int): Boolean = canCreateOrUpdateNotes(restrictionsFromFlags(flags))

        /** The next name of a series: "Name" -> "Name (1)", "Name (3)" -> "Name (4)". */
        @JvmStatic
        fun makeUniqueName(name: String?): String = (name ?: "").nextOrderedString()

        /** Same as [makeUniqueName]; null is treated as the empty name. */
        @JvmStatic
        fun nextName(name: String?): String = (name ?: "").nextOrderedString()

        /**
         * Multiplies by the display density and adds 0.5 before the truncating toInt, which rounds
         * positive results to the nearest pixel. For example, 10 dp at density 2.625 is 26.25 +
         * 0.5, so 26, and 1.5 dp at density 3 is 4.5 + 0.5, so 5. Negative results truncate toward
         * zero after the shift, so -10 dp at 2.625 gives -25.
         */
        @JvmStatic
        fun dpToPixels(context: Context, dp: Float): Int {
            val density = context.resources.displayMetrics.density
            return (dp * density + 0.5f).toInt()
        }

        /**
         * Reduces a locale to its language code, keeping a region or script only for Portuguese
         * and Chinese. The branches are tried in order, so a Portuguese locale never reaches the
         * XA check. Examples: en_US gives "en", pt_BR stays "pt_BR", and pt or pt_AO gives
         * "pt_PT".
         */
        @JvmStatic
        fun Locale.simplifiedEvernoteLocale(): String {
            return when {
                language == Locale("pt").language -> {
                    if ("BR" == country) {
                        language + "_" + country
                    } else {
                        language + "_" + "PT"
                    }
                }
                language == "nb" -> {
                    // Norwegian Bokmål is reported as "no"
                    "no"
                }
                "XA" == country -> {
                    // A locale with country XA keeps its full string, so both language and country
                    // survive.
                    toString()
                }
                // With a script, Hant gives zh_TW and any other script gives zh_CN. Without a
                // script, only an exact zh_CN match stays simplified; plain zh, zh_SG and zh_HK
                // all give zh_TW.
                language == Locale.CHINESE.language -> {
                    if (script.isNotEmpty()) {
                        if (script.equals("hant", ignoreCase = true)) {
                            Locale.TRADITIONAL_CHINESE.toString()
                        } else {
                            Locale.SIMPLIFIED_CHINESE.toString()
                        }
                    } else {
                        if (this == Locale.SIMPLIFIED_CHINESE) {
                            Locale.SIMPLIFIED_CHINESE.toString()
                        } else {
                            Locale.TRADITIONAL_CHINESE.toString()
                        }
                    }
                }
                else -> {
                    language
                }
            }
        }

        /**
         * Blank input, as Utils.isBlank judges it, gives null, and so does any exception from the
         * digest or the encoding. Otherwise the UTF-8 bytes are hashed and each of the 20 digest
         * bytes becomes two lowercase hex digits, 40 characters in all.
         */
        @JvmStatic
        fun sha1Hex(str: String?): String? {
            return try {
                if (Utils.isBlank(str)) {
                    null
                } else {
                    val md = MessageDigest.getInstance("SHA-1")
                    md.update(str!!.toByteArray(charset("UTF-8")))
                    val raw = md.digest()
                    val sb = StringBuilder()
                    for (i in raw.indices) {
                        // %02x prints a negative Byte as its unsigned value, so -1 becomes "ff"
                        // rather than a signed value, and the zero padding turns 5 into "05".
                        sb.append(String.format("%02x", raw[i]))
                    }
                    sb.toString()
                }
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Copies a blocked matrix into a row-major matrix and returns the results.
         *
         * @param src The source matrix
         * @param dst Optional storage for copied matrix. Must be the same size. Can be null.
         * @return The copied matrix
         */
        @JvmStatic
        fun copyBlockMatrix(src: BlockedMatrix, dst: BlockedMatrixBuffer?): BlockedMatrixBuffer {
            // Without dst, a new buffer of the source's shape is allocated. With dst, the check
            // below throws IllegalArgumentException on any size mismatch before anything is
            // copied.
            val ret = dst ?: BlockedMatrixBuffer(src.numRows, src.numCols)
            require(ret.numRows == src.numRows && ret.numCols == src.numCols) {
                "Must be the same size."
            }
            run {
                var i = 0
                while (i < src.numRows) {
                    // Source blocks are blockLength square, except along the bottom and right
                    // edges, where they shrink to the rows or columns that remain.
                    val blockrow = Math.min(src.blockLength, src.numRows - i)
                    var j = 0
                    while (j < src.numCols) {
                        val blockcol = Math.min(src.blockLength, src.numCols - j)
                        // In the blocked layout a block row of height blockrow starts at i *
                        // numCols, and each block in it is stored contiguously row by row, so the
                        // block at column j starts j * blockrow further on. Example for 3x3 with
                        // blockLength 2: the blocks start at 0 (2x2), 4 (2x1), 6 (1x2) and 8
                        // (1x1).
                        var srcIndex = j * blockrow + i * src.numCols
                        var dstIndex = i * ret.numCols + j
                        for (k in 0 until blockrow) {
                            // Each copy moves one block row of blockcol contiguous values into the
                            // matching row of the row-major destination, whose next row lies
                            // numCols further on.
                            System.arraycopy(src.data, srcIndex, ret.data, dstIndex, blockcol)
                            srcIndex += blockcol
                            dstIndex += ret.numCols
                        }
                        j += src.blockLength
                    }
                    i += src.blockLength
                }
            }
            return ret
        }

        /**
         * Applies the product of the block aligned sub-matrices a and b to the sub-matrix c,
         * one block at a time.
         *
         * @param blockSize Size of an inner block in a matrix.
         * @param a Left side matrix.
         * @param b Right side matrix.
         * @param c Submatrix inside the output matrix.
         */
        @JvmStatic
        fun multiplyBlockSubmatrices(blockSize: Int, a: BlockSubMatrix, b: BlockSubMatrix, c: BlockSubMatrix) {
            val a_r = a.getRows()
            val a_c = a.getCols()

            val b_r = b.getRows()
            val b_c = b.getCols()

            val c_r = c.getRows()
            val c_c = c.getCols()

            // The shapes must agree as for C = A * B, and every view must start on a block
            // boundary. Any violation throws RuntimeException before data is touched.
            if (a_r != c_r) throw RuntimeException("Mismatch A and C rows")
            if (b_c != c_c) throw RuntimeException("Mismatch B and C columns")
            if (a_c != b_r) throw RuntimeException("Mismatch A columns and B rows")

            if (!isBlockAligned(blockSize, a)) throw RuntimeException("Sub-Matrix A is not block aligned")
            if (!isBlockAligned(blockSize, b)) throw RuntimeException("Sub-Matrix B is not block aligned")
            if (!isBlockAligned(blockSize, c)) throw RuntimeException("Sub-Matrix C is not block aligned")

            // Walks C one block at a time: a block row of A, then a block column of B, then each
            // block of the shared inner dimension. blockMultMinus subtracts every partial product,
            // so C ends up as its old value minus A times B rather than being overwritten.
            var ac_row = a.row0
            while (ac_row < a.row1) {
                val heightA = Math.min(blockSize, a.row1 - ac_row)

                var bc_col = b.col0
                while (bc_col < b.col1) {
                    val widthB = Math.min(blockSize, b.col1 - bc_col)

                    // C's block row matches A's block row, shifted from A's start to C's start;
                    // blockIndex then adds the block's column start times the block height.
                    val rowOffsetC = (ac_row - a.row0 + c.row0) * c.original.numCols
                    val indexSubMatrixC = blockIndex(bc_col - b.col0, c.col0, heightA, rowOffsetC)

                    var ab_col = a.col0
                    while (ab_col < a.col1) {
                        val blockCols = Math.min(blockSize, a.col1 - ab_col)

                        // The A block at (ac_row, ab_col) starts ac_row * numCols in, plus ab_col
                        // times its height heightA. B's matching block is blockCols tall, because
                        // A's inner block width is B's block height, so its column start is
                        // multiplied by blockCols.
                        val indexA = ab_col * heightA + ac_row * a.original.numCols
                        val indexB = bc_col * blockCols + (ab_col - a.col0 + b.row0) * b.original.numCols

                        blockMultMinus(a.original.data, b.original.data, c.original.data,
                                indexA, indexB, indexSubMatrixC, heightA, blockCols, widthB)
                        ab_col += blockSize
                    }
                    bc_col += blockSize
                }
                ac_row += blockSize
            }
        }

        /**
         * Block aligned multiplication inside sub-matrices that subtracts the product:
         * sub/c = sub/c - sub/a<sup>T</sup>*sub/b.
         *
         * @param blockSize Size of an inner block in a matrix.
         * @param a Left side matrix, used transposed.
         * @param b Right side matrix.
         * @param c Submatrix inside the output matrix.
         */
        @JvmStatic
        fun subtractBlockProduct(blockSize: Int, a: BlockSubMatrix, b: BlockSubMatrix, c: BlockSubMatrix) {

            // Because A is used transposed, A's column blocks index C's rows and A's row blocks
            // form the inner dimension. The function does no shape or alignment checks of its own.
            var ac_row = a.col0
            while (ac_row < a.col1) {
                val heightA = Math.min(blockSize, a.col1 - ac_row)

                var bc_col = b.col0
                while (bc_col < b.col1) {
                    val widthB = Math.min(blockSize, b.col1 - bc_col)

                    val rowOffsetC = (ac_row - a.col0 + c.row0) * c.original.numCols
                    val indexSubMatrixC = blockIndex(bc_col - b.col0, c.col0, heightA, rowOffsetC)

                    var ab_col = a.row0
                    while (ab_col < a.row1) {
                        val blockCols = Math.min(blockSize, a.row1 - ab_col)

                        // The A block at rows ab_col and columns ac_row is blockCols tall and
                        // heightA wide, so it starts at ab_col * numCols + ac_row * blockCols.
                        val indexA = ac_row * blockCols + ab_col * a.original.numCols
                        val indexB = bc_col * blockCols + (ab_col - a.row0 + b.row0) * b.original.numCols

                        val dataA = a.original.data
                        val dataB = b.original.data
                        val dataC = c.original.data

                        // For each row rowA of the C block, idxA steps by heightA down column rowA
                        // of the A block, which is row rowA of A transposed. idxB runs through the
                        // B block row by row without a reset, so the k-th A value pairs with B row
                        // k. Example with heightA 2 and blockCols 3: rowA 0 reads A offsets 0, 2
                        // and 4.
                        var rowA = 0
                        var idxC = indexSubMatrixC
                        while (rowA < heightA) {
                            var idxA = rowA + indexA
                            val stopA = heightA * blockCols + idxA
                            var idxB = indexB
                            while (idxA != stopA) {
                                val valueA = dataA[idxA]
                                val stopB = idxB + widthB
                                var idxCInner = idxC
                                while (idxB != stopB) {
                                    dataC[idxCInner] -= dataB[idxB] * valueA
                                    idxCInner++
                                    idxB++
                                }
                                idxA += heightA
                            }
                            rowA++
                            idxC += widthB
                        }
                        ab_col += blockSize
                    }
                    bc_col += blockSize
                }
                ac_row += blockSize
            }
        }

        /**
         * Block aligned multiplication inside sub-matrices: sub/c = sub/a<sup>T</sup>*sub/b.
         * The first block row of a overwrites c, the following ones are combined into it.
         *
         * @param blockSize Size of an inner block in a matrix.
         * @param a Left side matrix, used transposed.
         * @param b Right side matrix.
         * @param c Submatrix inside the output matrix.
         */
        @JvmStatic
        fun multiplyBlockAccumulate(blockSize: Int, a: BlockSubMatrix, b: BlockSubMatrix, c: BlockSubMatrix) {
            // Same traversal as subtractBlockProduct, but the first inner block writes into C and
            // later inner blocks add to it, so whatever C held before is discarded.
            var ac_row = a.col0
            while (ac_row < a.col1) {
                val heightA = Math.min(blockSize, a.col1 - ac_row)

                var bc_col = b.col0
                while (bc_col < b.col1) {
                    val widthB = Math.min(blockSize, b.col1 - bc_col)

                    val rowOffsetC = (ac_row - a.col0 + c.row0) * c.original.numCols
                    val indexSubMatrixC = blockIndex(bc_col - b.col0, c.col0, heightA, rowOffsetC)

                    var ab_col = a.row0
                    while (ab_col < a.row1) {
                        val blockCols = Math.min(blockSize, a.row1 - ab_col)

                        val indexA = ac_row * blockCols + ab_col * a.original.numCols
                        val indexB = bc_col * blockCols + (ab_col - a.row0 + b.row0) * b.original.numCols

                        // Only the first inner block, where ab_col == a.row0, may overwrite C;
                        // every later one goes through blockMultPlusTransA, which adds. Example
                        // with A two blocks tall: this branch sets C = A0^T * B0, and the next
                        // pass adds A1^T * B1.
                        if (ab_col == a.row0) {
                            val dataA = a.original.data
                            val dataB = b.original.data
                            val dataC = c.original.data

                            var rowA = 0
                            var idxC = indexSubMatrixC
                            while (rowA < heightA) {
                                var idxA = rowA + indexA
                                val stopA = heightA * blockCols + idxA
                                var idxB = indexB
                                while (idxA != stopA) {
                                    val valueA = dataA[idxA]
                                    val stopB = idxB + widthB
                                    var idxCInner = idxC
                                    // idxB equals indexB only for the first A value of the row, k
                                    // = 0. That pass assigns the C row, and each following k adds
                                    // to it.
                                    if (idxB == indexB) {
                                        while (idxB != stopB) {
                                            dataC[idxCInner] = dataB[idxB] * valueA
                                            idxCInner++
                                            idxB++
                                        }
                                    } else {
                                        while (idxB != stopB) {
                                            dataC[idxCInner] = dataB[idxB] * valueA + dataC[idxCInner]
                                            idxCInner++
                                            idxB++
                                        }
                                    }
                                    idxA += heightA
                                }
                                rowA++
                                idxC += widthB
                            }
                        } else {
                            // The arguments are passed as (blockCols, heightA) because here the A
                            // block is blockCols tall and heightA wide, which matches the helper's
                            // heightA x widthA block.
                            blockMultPlusTransA(a.original.data, b.original.data, c.original.data,
                                    indexA, indexB, indexSubMatrixC, blockCols, heightA, widthB)
                        }
                        ab_col += blockSize
                    }
                    bc_col += blockSize
                }
                ac_row += blockSize
            }
        }

        /**
         * Block solver for triangular systems of equations. B is overwritten with the solution.
         *
         * @param blockWidth block width size
         * @param isUpper true if T is upper triangular
         * @param t triangular matrix
         * @param b Right-side of equation.  Overwritten with the solution X
         * @param transT true if T is transposed.
         */
        @JvmStatic
        fun blockTriangularSolve(blockWidth: Int, isUpper: Boolean, t: BlockSubMatrix,
                                 b: BlockSubMatrix, transT: Boolean) {
            // Upper systems are solved here and lower ones go to blockLowerSolve at the end. T
            // must be square, with a side equal to B's row count, or IllegalArgumentException is
            // thrown.
            if (isUpper) {
                val rowsB = b.row1 - b.row0
                if (t.getCols() != rowsB) {
                    throw IllegalArgumentException("Number of columns in R must be equal to the number of rows in B")
                }
                if (t.getRows() != rowsB) {
                    throw IllegalArgumentException("Number of rows in R must be equal to the number of rows in B")
                }
                // Three reusable views over the original storage: r slides over T, x over the
                // solved rows of B, and y over the next block of B to reduce. All three are reset
                // at the top of each pass, so the update step may move them freely.
                val y = BlockSubMatrix(b.original)
                val r = BlockSubMatrix(t.original)
                val x = BlockSubMatrix(b.original)
                val step: Int
                var start: Int
                // With T transposed the system is lower, so blocks are solved top down; otherwise
                // they are solved bottom up, starting from the last block, which may be short. For
                // 10 rows and width 4 the starts are 8, 4 and 0, and the first block has 2 rows.
                // For 8 rows they are 4 and 0, because a start of 8 equals the row count and is
                // stepped back.
                if (transT) {
                    step = blockWidth
                    start = 0
                } else {
                    start = rowsB - rowsB % blockWidth
                    if (start == rowsB && rowsB >= blockWidth) {
                        start -= blockWidth
                    }
                    step = -blockWidth
                }
                var i = start
                while (if (transT) i < rowsB else i >= 0) {
                    // The width shrinks only for the block on the bottom edge of T and B.
                    val width = Math.min(blockWidth, rowsB - i)
                    r.col0 = t.col0 + i
                    r.col1 = r.col0 + width
                    r.row0 = t.row0 + i
                    r.row1 = r.row0 + width
                    x.col0 = b.col0
                    x.col1 = b.col1
                    x.row0 = b.row0 + i
                    x.row1 = x.row0 + width
                    // Solves the diagonal block in place in B. Earlier passes have already
                    // subtracted the contributions of all solved rows from these rows.
                    solveTriangularBlock(blockWidth, true, r, x, transT, false)

                    // Going forward, more blocks remain while this block ends before T's last row;
                    // going backward, while it does not start at row 0.
                    val hasMore = if (transT) r.row1 < t.row1 else r.row0 > 0
                    if (hasMore) {
                        // Forward: r becomes the T block in the next column block, spanning all
                        // solved rows, x covers every solved row of B, and y the next block of
                        // rows, so subtractBlockProduct does y -= r^T x. Backward: r is the row
                        // block above, spanning the solved columns, x the solved rows and y the
                        // block above, so multiplyBlockSubmatrices does y -= r x.
                        if (transT) {
                            r.col0 = r.col1
                            r.col1 = Math.min(r.col0 + blockWidth, t.col1)
                            r.row0 = t.row0
                            x.row0 = b.row0
                            y.row0 = x.row1
                            y.row1 = Math.min(y.row0 + blockWidth, b.row1)
                        } else {
                            r.row1 = r.row0
                            r.row0 = r.row1 - blockWidth
                            r.col1 = t.col1
                            x.row1 = b.row1
                            y.row0 = x.row0 - blockWidth
                            y.row1 = x.row0
                        }
                        // remove the solved part from the remaining rows, one column block at a time
                        var col = b.col0
                        // B's columns are handled in slices one block wide, so every call works on
                        // block-aligned views as multiplyBlockSubmatrices requires; the last slice
                        // may be narrower.
                        while (col < b.col1) {
                            x.col0 = col
                            col += blockWidth
                            x.col1 = Math.min(col, b.col1)
                            y.col0 = x.col0
                            y.col1 = x.col1
                            if (transT) {
                                subtractBlockProduct(blockWidth, r, x, y)
                            } else {
                                multiplyBlockSubmatrices(blockWidth, r, x, y)
                            }
                        }
                    }
                    i += step
                }
                return
            }
            blockLowerSolve(blockWidth, t, b, transT)
        }

        /**
         * Block solver for lower triangular systems of equations. B is overwritten with the solution.
         *
         * @param blockWidth block width size
         * @param l lower triangular matrix
         * @param b Right-side of equation.  Overwritten with the solution X
         * @param transL true if L is transposed.
         */
        @JvmStatic
        fun blockLowerSolve(blockWidth: Int, l: BlockSubMatrix, b: BlockSubMatrix, transL: Boolean) {
            // Mirror of the upper case: untransposed L is solved top down and transposed L bottom
            // up, with the same start rule, so 10 rows with width 4 start at 8, then 4, then 0.
            val y = BlockSubMatrix(b.original)
            val lBlock = BlockSubMatrix(l.original)
            val x = BlockSubMatrix(b.original)
            val rowsB = b.row1 - b.row0
            val step: Int
            var start: Int
            if (transL) {
                start = rowsB - rowsB % blockWidth
                if (start == rowsB && rowsB >= blockWidth) {
                    start -= blockWidth
                }
                step = -blockWidth
            } else {
                step = blockWidth
                start = 0
            }
            var i = start
            while (if (transL) i >= 0 else i < rowsB) {
                val width = Math.min(blockWidth, rowsB - i)
                lBlock.col0 = l.col0 + i
                lBlock.col1 = lBlock.col0 + width
                lBlock.row0 = l.row0 + i
                lBlock.row1 = lBlock.row0 + width
                x.col0 = b.col0
                x.col1 = b.col1
                x.row0 = b.row0 + i
                x.row1 = x.row0 + width
                // Solves the diagonal block in place; the false flag selects the lower branches of
                // solveTriangularBlock.
                solveTriangularBlock(blockWidth, false, lBlock, x, transL, false)

                val hasMore = if (transL) lBlock.row0 > 0 else lBlock.row1 < l.row1
                if (hasMore) {
                    // Transposed: lBlock becomes the column block left of the solved part, with
                    // rows from there to L's end, and y -= lBlock^T x reduces the block above.
                    // Forward: lBlock is the next row block of L across every solved column, and y
                    // -= lBlock x reduces the block below.
                    if (transL) {
                        lBlock.col1 = lBlock.col0
                        lBlock.col0 = lBlock.col1 - blockWidth
                        lBlock.row1 = l.row1
                        x.row1 = b.row1
                        y.row0 = x.row0 - blockWidth
                        y.row1 = x.row0
                    } else {
                        lBlock.row0 = lBlock.row1
                        lBlock.row1 = Math.min(lBlock.row0 + blockWidth, l.row1)
                        lBlock.col0 = l.col0
                        x.row0 = b.row0
                        y.row0 = x.row1
                        y.row1 = Math.min(y.row0 + blockWidth, b.row1)
                    }
                    // remove the solved part from the remaining rows, one column block at a time
                    var col = b.col0
                    // Same column slicing as in the upper solver, so every multiply sees
                    // block-aligned views.
                    while (col < b.col1) {
                        x.col0 = col
                        col += blockWidth
                        x.col1 = Math.min(col, b.col1)
                        y.col0 = x.col0
                        y.col1 = x.col1
                        if (transL) {
                            subtractBlockProduct(blockWidth, lBlock, x, y)
                        } else {
                            multiplyBlockSubmatrices(blockWidth, lBlock, x, y)
                        }
                    }
                }
                i += step
            }
        }

        /**
         * Solves a triangular system whose triangular matrix fits inside a single block.
         * B is overwritten with the solution.
         *
         * @param blockSize size of a full block inside a matrix
         * @param isUpper true if it is upper triangular
         * @param t Triangular Matrix.
         * @param b Right hand side that is overwritten with the solution.
         * @param tran true if T is transposed
         * @param transB true if B is transposed
         */
        @JvmStatic
        fun solveTriangularBlock(blockSize: Int, isUpper: Boolean, t: BlockSubMatrix,
                                 b: BlockSubMatrix, tran: Boolean, transB: Boolean) {
            // T must fit within one block. Its row count must also equal B's, except in the
            // transposed-B case.
            val rowsT = t.row1 - t.row0
            if (rowsT > blockSize) {
                throw IllegalArgumentException("T can be at most the size of a block")
            }
            // Stored size of the block holding T: the full blockSize inside the matrix, smaller on
            // its bottom or right edge. The block then starts at row0 * numCols + col0 *
            // blockRowsT in the blocked layout.
            val blockRowsT = Math.min(blockSize, t.original.numRows - t.row0)
            val blockColsT = Math.min(blockSize, t.original.numCols - t.col0)
            val offsetT = t.col0 * blockRowsT + t.row0 * t.original.numCols

            val T = t.original.data
            val B = b.original.data

            // With B transposed, only a lower, untransposed T is handled; the other three
            // combinations throw before anything is written.
            if (transB) {
                if (isUpper) {
                    if (tran) {
                        throw IllegalArgumentException("Operation not yet supported")
                    }
                    throw IllegalArgumentException("Operation not yet supported")
                }
                if (tran) {
                    throw IllegalArgumentException("Operation not yet supported")
                }
                // Each row of a B block is solved as its own right-hand side by forward
                // substitution against the lower triangle. Entry j subtracts T[j][k] * B[i][k] for
                // k < j and divides by T[j][j], and B rows are read with the width of T's block,
                // blockRowsT.
                var rowB = b.row0
                while (rowB < b.row1) {
                    val nextRowB = rowB + blockSize
                    val heightB = Math.min(b.row1, nextRowB) - rowB
                    val offsetB = b.col0 * heightB + rowB * b.original.numCols
                    for (i in 0 until heightB) {
                        for (j in 0 until blockRowsT) {
                            var indexB = i * blockRowsT + offsetB
                            val target = indexB + j
                            var sum = B[target]
                            var indexT = j * blockRowsT + offsetT
                            val diagonal = indexT + j
                            while (indexT != diagonal) {
                                sum -= T[indexT] * B[indexB]
                                indexT++
                                indexB++
                            }
                            // Under float division, a zero diagonal produces infinity or NaN
                            // rather than an exception.
                            B[target] = sum / T[diagonal]
                        }
                    }
                    rowB = nextRowB
                }
                return
            }

            if (rowsT != b.row1 - b.row0) {
                throw IllegalArgumentException("T and B must have the same number of rows.")
            }

            // Each remaining case solves every column of B on its own, one block-wide slice of
            // columns at a time; offsetB is that slice's start in the blocked layout, which is
            // rowsT tall.
            if (isUpper) {
                if (tran) {
                    // forward substitution with the transposed upper triangle
                    var colB = b.col0
                    while (colB < b.col1) {
                        val offsetB = rowsT * colB + b.row0 * b.original.numCols
                        val nextColB = colB + blockSize
                        val widthB = Math.min(b.col1, nextColB) - colB
                        for (j in 0 until widthB) {
                            for (i in 0 until rowsT) {
                                val index = blockOffset(i, widthB, offsetB, j)
                                var sum = B[index]
                                for (k in 0 until i) {
                                    // Uses T[k][i] for k < i, which is row i of T transposed, so
                                    // the entries already solved above in the same column of B are
                                    // subtracted.
                                    sum -= T[blockOffset(k, rowsT, offsetT, i)] * B[blockOffset(k, widthB, offsetB, j)]
                                }
                                B[index] = sum / T[blockOffset(i, rowsT, offsetT, i)]
                            }
                        }
                        colB = nextColB
                    }
                    return
                }
                // backward substitution with the upper triangle
                var colB = b.col0
                while (colB < b.col1) {
                    val offsetB = rowsT * colB + b.row0 * b.original.numCols
                    val nextColB = colB + blockSize
                    val widthB = Math.min(b.col1, nextColB) - colB
                    for (j in 0 until widthB) {
                        for (i in rowsT - 1 downTo 0) {
                            val index = blockOffset(i, widthB, offsetB, j)
                            var sum = B[index]
                            for (k in i + 1 until rowsT) {
                                // Uses T[i][k] for k > i, the part of row i to the right of the
                                // diagonal, against rows of B that are already solved.
                                sum -= T[blockOffset(i, rowsT, offsetT, k)] * B[blockOffset(k, widthB, offsetB, j)]
                            }
                            B[index] = sum / T[blockOffset(i, rowsT, offsetT, i)]
                        }
                    }
                    colB = nextColB
                }
                return
            }

            if (tran) {
                // backward substitution with the transposed lower triangle
                var colB = b.col0
                while (colB < b.col1) {
                    val offsetB = rowsT * colB + b.row0 * b.original.numCols
                    val nextColB = colB + blockSize
                    val widthB = Math.min(b.col1, nextColB) - colB
                    for (j in 0 until widthB) {
                        for (i in rowsT - 1 downTo 0) {
                            val index = blockOffset(i, widthB, offsetB, j)
                            var sum = B[index]
                            for (k in i + 1 until rowsT) {
                                // Lower and transposed: T[k][i] for k > i is row i of T
                                // transposed. Here T's rows are read with stride blockColsT, while
                                // the upper branches use rowsT.
                                sum -= T[blockOffset(k, blockColsT, offsetT, i)] * B[blockOffset(k, widthB, offsetB, j)]
                            }
                            B[index] = sum / T[blockOffset(i, blockColsT, offsetT, i)]
                        }
                    }
                    colB = nextColB
                }
                return
            }

            // Lower and untransposed: each column slice goes to BitmapCompressor.solveLower
            // together with the offsets of T and B, T's size, the slice width and T's row stride
            // blockColsT.
            var colB = b.col0
            while (colB < b.col1) {
                val offsetB = rowsT * colB + b.row0 * b.original.numCols
                val nextColB = colB + blockSize
                BitmapCompressor.solveLower(T, B, rowsT, Math.min(b.col1, nextColB) - colB, blockColsT, offsetT, offsetB)
                colB = nextColB
            }
        }

        /** Index of element (row, col) in a row-major block of the given width that starts at offset. */
        private fun blockOffset(row: Int, width: Int, offset: Int, col: Int): Int = offset + row * width + col

        /** Start of a sub-block of C in the blocked layout: block column start times block height, plus the row offset. */
        private fun blockIndex(colOffset: Int, col0: Int, height: Int, rowOffset: Int): Int =
            (colOffset + col0) * height + rowOffset

        /** C -= A * B for one block: A is heightA x widthA, B is widthA x widthC, all row-major. */
        private fun blockMultMinus(dataA: FloatArray, dataB: FloatArray, dataC: FloatArray,
                                   indexA: Int, indexB: Int, indexC: Int,
                                   heightA: Int, widthA: Int, widthC: Int) {
            // The i, k, j loop order keeps the innermost reads of B and writes of C contiguous,
            // and each A value is loaded once per row of B.
            for (i in 0 until heightA) {
                for (k in 0 until widthA) {
                    val valueA = dataA[indexA + i * widthA + k]
                    for (j in 0 until widthC) {
                        dataC[indexC + i * widthC + j] -= valueA * dataB[indexB + k * widthC + j]
                    }
                }
            }
        }

        /** C += A<sup>T</sup> * B for one block: A is heightA x widthA, C is widthA x widthC. */
        private fun blockMultPlusTransA(dataA: FloatArray, dataB: FloatArray, dataC: FloatArray,
                                        indexA: Int, indexB: Int, indexC: Int,
                                        heightA: Int, widthA: Int, widthC: Int) {
            // Row i of C takes column i of A: each A value at (k, i) scales row k of B and is
            // added into C row i.
            for (i in 0 until widthA) {
                for (k in 0 until heightA) {
                    val valueA = dataA[indexA + k * widthA + i]
                    for (j in 0 until widthC) {
                        dataC[indexC + i * widthC + j] += valueA * dataB[indexB + k * widthC + j]
                    }
                }
            }
        }

        /**
         * Frobenius norm of the matrix, computed on values scaled by the largest absolute element.
         */
        @JvmStatic
        fun frobeniusNorm(matrix: DenseMatrix2): Float {
            // Dividing by the scale keeps each squared term at most 1, so large values cannot
            // overflow the sum and a matrix of tiny values does not underflow to zero; the result
            // is scaled back at the end. Example: entries 3 and 4 give scale 4, squares 0.5625 + 1
            // = 1.5625, root 1.25, result 5.
            val scale = BitmapCompressor.elementMaxAbs(matrix)
            var total = 0.0f
            // An all-zero matrix has scale 0 and returns 0 here, before any division by the scale.
            if (scale == 0.0f) {
                return 0.0f
            }
            val size = matrix.getNumElements()
            for (i in 0 until size) {
                val value = matrix.get(i) / scale
                total += value * value
            }
            return scale * sqrt(total)
        }
    }
}
