/*
 * Static helpers for unrelated jobs: blank and ASCII string checks, SHA-1 hex and gzip-to-Base64
 * encoding, big-endian byte packing, restriction bit flags, EXIF rotation, analytics events
 * through Tracker, position lookup in a flattened list of attachment groups, notebook mapping to
 * ContentValues, block-wise kernels over BlockView data, channel cancellation and PendingIntent
 * flags. Each helper is a @JvmStatic function of the companion, which holds no fields, so the
 * helpers share no state and can be called in any order. A few build on each other: isBlank backs
 * sha1Hex and isNotBlank, hasRestrictionsFlag backs buildNotebookRestrictions, priorityName feeds
 * trackEventWithPriority, and getItem feeds getViewType. toRestrictionFlags and
 * buildNotebookRestrictions use one bit layout, as do writeLongBigEndian and readLongBigEndian.
 */
package app.util2

import android.app.Activity
import android.app.PendingIntent
import android.content.ContentValues
import android.media.ExifInterface
import android.os.Build
import android.support.v4.media.session.e_2
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.a_2
import messages.AttachmentType
import app.auth.NoteRefStruct
import app.auth.NoteRestrictions
import app.collect.CollectImage
import app.inject.MembersInjector
import app.matrix.BlockView
import app.model.enums.NotificationMode
import app.remote.RemoteNotebook
import app.util.CommonUtils
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.MessageAttachmentGroup
import com.obnevio.freetrial.TaskTrackParam
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.channels.ReceiveChannel

open class Utils : MembersInjector {
    companion object {
        /** Sets the view's top margin (its layout params must be margin params). */
        @JvmStatic
        fun setTopMargin(view: View, topMargin: Int) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = topMargin
            // Assigning the params back, rather than only changing topMargin, is what makes the
            // view request a new layout; without it the new margin would not show until something
            // else triggers layout.
            view.layoutParams = params
        }

        /**
         * Accepts -1 and any non-negative value whose low byte is 0 or 0xFF; for any other low
         * byte, bits 8 to 15 must be zero. For example 0x12, 0x1200 and 0x1FF pass, 0x112 fails
         * because low byte 0x12 comes with 0x01 in the second byte, and -2 fails at the first
         * check. Bits above 15 are never inspected.
         */
        @JvmStatic
        fun isValidPackedColor(packedColor: Int): Boolean {
            if (packedColor < -1) {
                return false
            }
            if (packedColor == -1) {
                return true
            }

            val lowByte = packedColor and 0xFF
            if (lowByte != 0 && lowByte != 0xFF) {
                val highByte = packedColor and 0xFF00
                return highByte == 0
            }

            return true
        }

        /**
         * Two nulls count as equal, null against a non-null never does, and otherwise String
         * equality compares contents.
         */
        @JvmStatic
        fun equalsNullable(left: String?, right: String?): Boolean {
            return if (left == null) {
                right == null
            } else {
                left == right
            }
        }

        /**
         * Checks the bytes of the default-charset encoding, not the chars: any control byte 0 to
         * 31, DEL (127) or byte of 128 or more fails, so tabs and newlines are rejected as well;
         * an empty string passes.
         */
        @JvmStatic
        fun isAsciiPrintable(value: String): Boolean {
            for (byteValue in value.toByteArray(Charset.defaultCharset())) {
                val intValue = byteValue.toInt() and 0xFF
                if ((intValue in 0..31) || intValue >= 127) {
                    return false
                }
            }
            return true
        }

        /**
         * Null and "" are blank, as is any string made only of characters Character.isWhitespace
         * accepts, such as spaces, tabs and line breaks; a non-breaking space is not whitespace to
         * that check, so a string of those is not blank.
         */
        @JvmStatic
        fun isBlank(value: String?): Boolean {
            if (value == null || value.isEmpty()) {
                return true
            }

            for (index in 0 until value.length) {
                if (!Character.isWhitespace(value[index])) {
                    return false
                }
            }
            return true
        }

        /**
         * Tests only bit 0, which buildNotebookRestrictions reads as restrictions being present;
         * for example 6 gives false and 7 gives true.
         */
        @JvmStatic
        fun hasRestrictionsFlag(restrictionsVal: Int): Boolean {
            return (restrictionsVal and 1) == 1
        }

        /**
         * Compares length bytes starting at each offset; a length of 0 or less returns true, and a
         * range running past either array throws ArrayIndexOutOfBoundsException rather than
         * returning false.
         */
        @JvmStatic
        fun bytesEqualAt(sourceBytes: ByteArray, sourceOffset: Int, searchBytes: ByteArray, searchOffset: Int, length: Int): Boolean {
            for (index in 0 until length) {
                if (sourceBytes[sourceOffset + index] != searchBytes[searchOffset + index]) {
                    return false
                }
            }
            return true
        }

        /**
         * Returns the SHA-1 of the UTF-8 bytes as 40 lowercase hex characters, or null for blank
         * input or if any step throws. "%02x" prints a negative byte as its unsigned value, so -1
         * becomes "ff".
         */
        @JvmStatic
        fun sha1Hex(value: String?): String? {
            try {
                if (isBlank(value)) {
                    return null
                }

                val digest = MessageDigest.getInstance("SHA-1")
                // The !! cannot fail here because isBlank has already returned true for null.
                digest.update(value!!.toByteArray(charset("UTF-8")))
                val hashBytes = digest.digest()
                val builder = StringBuilder()
                for (index in hashBytes.indices) {
                    builder.append(java.lang.String.format("%02x", hashBytes[index]))
                }

                return builder.toString()
            } catch (error: Exception) {
                return null
            }
        }

        // Prefixes the gzip data with the text length (little endian) and encodes it as URL-safe Base64.
        @JvmStatic
        fun compressToBase64(text: String): String {
            // Layout before Base64: 4 bytes of text.length in little-endian order, then the gzip
            // stream. The length counts UTF-16 chars, not UTF-8 bytes, so "é" stores 1 while its
            // encoded form is 2 bytes. Any exception yields "" rather than propagating.
            try {
                val lengthBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length).array()
                val tempOutput = ByteArrayOutputStream(text.length)
                val gzipOutput = GZIPOutputStream(tempOutput)
                gzipOutput.write(text.toByteArray(charset("UTF-8")))
                // Closing the gzip stream writes its trailer; reading tempOutput before this would
                // give a truncated stream.
                gzipOutput.close()
                tempOutput.close()
                // For "abc" the prefix is 03 00 00 00, so the array is exactly 4 bytes longer than
                // the compressed data that follows it.
                val resultBytes = ByteArray(tempOutput.toByteArray().size + 4)
                System.arraycopy(lengthBytes, 0, resultBytes, 0, 4)
                System.arraycopy(tempOutput.toByteArray(), 0, resultBytes, 4, tempOutput.toByteArray().size)
                return Base64.encodeToString(resultBytes, 8)
            } catch (error: Exception) {
                return ""
            }
        }

        /**
         * Reads 8 bytes from offset, most significant first, masking each with 0xFF so negative
         * bytes do not sign-extend; bytes 00 00 00 00 00 00 01 02 give 258. The caller must keep
         * offset + 8 within the array.
         */
        @JvmStatic
        fun readLongBigEndian(sourceBytes: ByteArray, offset: Int): Long {
            var value: Long = 0
            for (index in 0 until 8) {
                value = (value shl 8) or (sourceBytes[offset + index].toLong() and 0xFF)
            }
            return value
        }

        /**
         * Stores the int most significant byte first: 0x01020304 becomes 01 02 03 04 starting at
         * offset, so the array needs 4 bytes of room there.
         */
        @JvmStatic
        fun writeIntBigEndian(value: Int, destinationBytes: ByteArray, offset: Int) {
            destinationBytes[offset] = (value shr 24 and 0xFF).toByte()
            destinationBytes[offset + 1] = (value shr 16 and 0xFF).toByte()
            destinationBytes[offset + 2] = (value shr 8 and 0xFF).toByte()
            destinationBytes[offset + 3] = (value and 0xFF).toByte()
        }

        /**
         * Same layout as writeIntBigEndian over 8 bytes, so readLongBigEndian at the same offset
         * returns value unchanged.
         */
        @JvmStatic
        fun writeLongBigEndian(value: Long, destinationBytes: ByteArray, offset: Int) {
            destinationBytes[offset] = (value shr 56 and 0xFF).toByte()
            destinationBytes[offset + 1] = (value shr 48 and 0xFF).toByte()
            destinationBytes[offset + 2] = (value shr 40 and 0xFF).toByte()
            destinationBytes[offset + 3] = (value shr 32 and 0xFF).toByte()
            destinationBytes[offset + 4] = (value shr 24 and 0xFF).toByte()
            destinationBytes[offset + 5] = (value shr 16 and 0xFF).toByte()
            destinationBytes[offset + 6] = (value shr 8 and 0xFF).toByte()
            destinationBytes[offset + 7] = (value and 0xFF).toByte()
        }

        /**
         * Returns null when bit 0 is clear, whatever the other bits; otherwise bits 2, 4, 8, 16
         * and 32 set the title, content, email, share and share-publicly flags in that order. For
         * example 5 gives only noUpdateContent, while 4 gives null. Higher bits are ignored.
         */
        @JvmStatic
        fun buildNotebookRestrictions(restrictionsVal: Int): NoteRestrictions? {
            if (!hasRestrictionsFlag(restrictionsVal)) {
                return null
            }

            val restrictions = NoteRestrictions()
            restrictions.setNoUpdateTitle(restrictionsVal and 2 == 2)
            restrictions.setNoUpdateContent(restrictionsVal and 4 == 4)
            restrictions.setNoEmail(restrictionsVal and 8 == 8)
            restrictions.setNoShare(restrictionsVal and 16 == 16)
            restrictions.setNoSharePublicly(restrictionsVal and 32 == 32)
            return restrictions
        }

        @JvmStatic
        fun toRestrictionFlags(restrictions: NoteRestrictions?): Int {
            // A null input gives 0, which buildNotebookRestrictions turns back into null.
            if (restrictions == null) {
                return 0
            }

            // Both branches of the title check set bit 0, so every non-null input produces a value
            // that buildNotebookRestrictions accepts; only the first branch adds 2. Example:
            // noUpdateTitle and noShare alone give 1 | 2 | 16 = 19.
            var flags = 0
            if (restrictions.isNoUpdateTitle) {
                flags = flags or 1
                flags = flags or 2
            } else {
                flags = flags or 1
            }
            if (restrictions.isNoUpdateContent) {
                flags = flags or 4
            }
            if (restrictions.isNoEmail) {
                flags = flags or 8
            }
            if (restrictions.isNoShare) {
                flags = flags or 16
            }
            if (restrictions.isNoSharePublicly) {
                flags = flags or 32
            }
            return flags
        }

        /**
         * Maps the EXIF orientation value to a rotation: 3 gives 180, 6 gives 90, 8 gives 270.
         * Normal (1), the mirrored values and the -1 that readExifOrientation returns on failure
         * all give 0, so mirroring is not represented.
         */
        @JvmStatic
        fun exifRotationDegrees(orientation: Int): Int {
            when (orientation) {
                3 -> return 180
                6 -> return 90
                8 -> return 270
                else -> return 0
            }
        }

        /**
         * Reads the "Orientation" tag, giving -1 when the tag is absent or the file cannot be
         * read; exifRotationDegrees turns that -1 into 0.
         */
        @JvmStatic
        fun readExifOrientation(filePath: String): Int {
            try {
                val exifInterface = ExifInterface(filePath)
                return exifInterface.getAttributeInt("Orientation", -1)
            } catch (error: IOException) {
                return -1
            }
        }

        /**
         * A null map, a key absent from it and a key mapped to null all return defaultValue; an
         * empty string value is returned as it is.
         */
        @JvmStatic
        fun getStringOrDefault(values: Map<String, String?>?, key: String?, defaultValue: String?): String? {
            if (values == null) {
                return defaultValue
            }

            val value = values[key]
            return if (value == null) defaultValue else value
        }

        /**
         * Returns the UTF-8 encoding, or prints the stack trace and returns null if the encoding
         * throws UnsupportedEncodingException.
         */
        @JvmStatic
        fun getUtf8Bytes(value: String): ByteArray? {
            try {
                return value.toByteArray(charset("UTF-8"))
            } catch (error: java.io.UnsupportedEncodingException) {
                error.printStackTrace()
                return null
            }
        }

        /**
         * The scale runs in reverse: 3 gives "p1", 2 gives "p2", 1 gives "p3", and anything else,
         * including 0 and values above 3, gives "p4".
         */
        @JvmStatic
        fun priorityName(priority: Int): String {
            when (priority) {
                1 -> return "p3"
                2 -> return "p2"
                3 -> return "p1"
                else -> return "p4"
            }
        }

        /**
         * A negative priority sends the event with no priority property; any other value is
         * attached as "priority" through priorityName, so 0 is reported as "p4" rather than left
         * out.
         */
        @JvmStatic
        fun trackEventWithPriority(category: String, action: String, label: String, priority: Int) {
            if (priority < 0) {
                Tracker.trackSimple(category, action, label, null)
                return
            }

            val priorityValue = priorityName(priority)
            Tracker.track(category, action, label, null, mapOf(Pair("priority", priorityValue)))
        }

        @JvmStatic
        fun isNotBlank(receiver: String?): Boolean = !isBlank(receiver)

        // Writes the map as a JSON object with string (or null) values.
        @JvmStatic
        fun appendJsonMap(builder: StringBuilder, map: HashMap<String, String?>) {
            // Key order follows the map's own iteration order. isFirst puts a comma before every
            // entry but the first, so an empty map gives {} and a map of a to x and b to null
            // gives {"a":"x","b":null}. Keys and values go between quotes exactly as they stand.
            builder.append("{")
            var isFirst = true
            for (key in map.keys) {
                if (!isFirst) {
                    builder.append(",")
                } else {
                    isFirst = false
                }
                val value = map[key]
                e_2.appendAll(builder, "\"", key, "\":")
                if (value == null) {
                    builder.append("null")
                    continue
                }
                e_2.appendAll(builder, "\"", value, "\"")
            }
            builder.append("}")
        }

        /**
         * Turns a flattened list position into a view type: 1 for a group header or a position
         * with no item, 2 for a note, 3 for a notebook. The when must cover every AttachmentType,
         * so adding a new type requires a branch here.
         */
        @JvmStatic
        fun getViewType(receiver: List<MessageAttachmentGroup>, position: Int): Int {
            val item = getItem(receiver, position)
            return if (item != null) {
                when (item.type) {
                    AttachmentType.NOTE -> 2
                    AttachmentType.NOTEBOOK -> 3
                }
            } else 1
        }

        // Position 0 of every group is its header, which has no item.
        @JvmStatic
        fun getItem(receiver: List<MessageAttachmentGroup>, position: Int): SharedWithMeItem? {
            // The code treats group.size as the header plus the items, so within a group offset 0
            // is the header and offset k is items[k - 1]. With group sizes 3 and 2, positions 1
            // and 2 give the first group's items 0 and 1, 3 is the second header, 4 is its item 0,
            // and 5 or more run off the end and give null.
            if (position < 0) {
                return null
            }
            var offset = position
            for (group in receiver) {
                if (offset == 0) return null
                if (offset < group.size) {
                    return group.items[offset - 1]
                } else {
                    offset -= group.size
                }
            }
            return null
        }

        /**
         * Same walk as getItem without the header check, so a header position and each item
         * position of a group return that group's title; with sizes 3 and 2, positions 0 to 2 give
         * the first title and 3 to 4 the second.
         */
        @JvmStatic
        fun getGroupTitle(receiver: List<MessageAttachmentGroup>, position: Int): String? {
            if (position < 0) {
                return null
            }
            var offset = position
            for (group in receiver) {
                if (offset < group.size) {
                    return group.title
                } else {
                    offset -= group.size
                }
            }
            return null
        }

        /**
         * When several images share an id the first in list order is returned; no match gives
         * null.
         */
        @JvmStatic
        fun getImageById(receiver: List<CollectImage>, id: Int): CollectImage? {
            return receiver.firstOrNull { it.id == id }
        }

        // Bit 1 of mask means flags were not passed and 0 is used instead.
        @JvmStatic
        fun hideKeyboard(receiver: Activity, flags: Int, mask: Int) {
            val actualFlags = if ((mask and 1) != 0) 0 else flags
            val inputMethodManager = receiver.getSystemService("input_method") as InputMethodManager
            // The window token comes from the focused view, so with nothing focused the keyboard
            // is left as it is.
            val currentFocus = receiver.getCurrentFocus()

            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), actualFlags)
            }
        }

        /**
         * Overwrites ten fields of remoteNotebook from the notebook and leaves its other fields
         * untouched.
         */
        @JvmStatic
        fun applyChanges(remoteNotebook: RemoteNotebook, notebook: NoteRefStruct) {
            remoteNotebook.shareName = notebook.getName()
            remoteNotebook.stack = notebook.getRecipientSettings().getStack()
            remoteNotebook.contact = SyncService.getSharerName(notebook, null)
            remoteNotebook.usn = notebook.getUpdateSequenceNum()
            // publishedToBusiness is true only when the notebook is published and a business
            // notebook is attached.
            remoteNotebook.publishedToBusiness = notebook.isPublished() && notebook.getBusinessNotebook() != null
            remoteNotebook.permissions = DimensionUtil.toPermissions(notebook.getRestrictions())
            remoteNotebook.serviceCreated = notebook.getServiceCreated()
            remoteNotebook.serviceUpdated = notebook.getServiceUpdated()

            val recipientSettings = notebook.getRecipientSettings()
            // The isSet checks tell unset flags apart from flags set to false. Neither set gives
            // NONE; email on gives EMAIL_AND_NOTIFICATION whatever in-app says; otherwise in-app
            // on gives NOTIFICATION; flags that are set but both false give NONE.
            val subscriptionMode = if (!recipientSettings.isSetReminderNotifyEmail() && !recipientSettings.isSetReminderNotifyInApp())
                NotificationMode.NONE
            else if (recipientSettings.isReminderNotifyEmail())
                NotificationMode.EMAIL_AND_NOTIFICATION
            else if (recipientSettings.isReminderNotifyInApp())
                NotificationMode.NOTIFICATION
            else
                NotificationMode.NONE

            remoteNotebook.subscriptionSettings = subscriptionMode
            remoteNotebook.notebookGuid = notebook.getGuid()
        }

        /**
         * The block configures a fresh builder; the built params supply the Tracker category,
         * action and label, and five more fields go in as properties. A null label is sent as "",
         * while the other values are passed as they are, nulls included.
         */
        @JvmStatic
        fun trackFreeTrialEvent(block: TaskTrackParam.TaskTrackParamBuilder.() -> Unit) {
            val taskTrackParamBuilder = TaskTrackParam.TaskTrackParamBuilder().apply(block)
            val freeTrackParam = taskTrackParamBuilder.build()
            val type = freeTrackParam.type
            val page = freeTrackParam.page
            val appClient = freeTrackParam.appClient
            val client = freeTrackParam.client
            val source = freeTrackParam.source
            val category = freeTrackParam.category
            val action = freeTrackParam.action
            val trackLabel = freeTrackParam.label ?: ""

            val trackParams = mapOf(
                    Pair("event_type", type),
                    Pair("page", page),
                    Pair("app_client", appClient),
                    Pair("client", client),
                    Pair("source", source)
            )
            Tracker.track(category, action, trackLabel, null, trackParams)
        }

        // Copies scale * source into destination for the given block-wise range.
        @JvmStatic
        fun scaledCopyBlock(blockSize: Int, source: BlockView, sourceOffset: Int, scale: Double, destination: BlockView, destinationOffset: Int, fromLimit: Int, toLimit: Int) {
            val sourceData = source.matrix.data
            val destinationData = destination.matrix.data
            // The range from fromLimit up to toLimit is handled in chunks of blockSize, starting
            // at the block-aligned index at or below fromLimit. Example: blockSize 4, fromLimit 6,
            // toLimit 11 gives startOffset 2 and startLimit 4; the chunk at 4 handles 6 and 7, the
            // chunk at 8 has rowCount 3 and handles 8, 9 and 10, and 12 ends the loop.
            val startOffset = fromLimit % blockSize
            val startLimit = fromLimit - startOffset
            // sourceOffset splits into a block-aligned part, added to rowOffset to find the block,
            // and a remainder that later multiplies the per-chunk stride. With blockSize 4 and
            // sourceOffset 5 the block starts at rowOffset + 4 and the remainder is 1.
            val sourceRow = source.rowOffset + sourceOffset - sourceOffset % blockSize
            val destinationRow = destination.rowOffset + destinationOffset - destinationOffset % blockSize
            // A trailing block can be shorter than blockSize, so its width is capped by the view's
            // limit before it goes to a_2.h.
            val sourceBlockWidth = Math.min(blockSize, source.limit - sourceRow)
            val destinationBlockWidth = Math.min(blockSize, destination.limit - destinationRow)
            var currentRow = startLimit

            while (currentRow < toLimit) {
                val rowCount = Math.min(blockSize, toLimit - currentRow)
                // The stride is computed from currentRow, so it is recomputed for every chunk
                // rather than once before the loop.
                val sourceRowStride = CommonUtils.clampRemaining(source.stride, source.start, currentRow, blockSize)
                val destinationRowStride = CommonUtils.clampRemaining(destination.stride, destination.start, currentRow, blockSize)
                val sourceIndex = sourceRowStride * (sourceOffset % blockSize) + a_2.h(source.start, currentRow, sourceBlockWidth, source.matrix.numCols * sourceRow)
                val destinationIndex = destinationRowStride * (destinationOffset % blockSize) + a_2.h(destination.start, currentRow, destinationBlockWidth, destination.matrix.numCols * destinationRow)
                var sourceCursor = sourceIndex
                var destinationCursor = destinationIndex

                // Only the chunk at startLimit starts startOffset entries in; later chunks start
                // at their first entry, which keeps elements below fromLimit unwritten.
                if (currentRow == startLimit) {
                    sourceCursor = sourceIndex + startOffset
                    destinationCursor = destinationIndex + startOffset

                    for (offset in startOffset until rowCount) {
                        destinationData[destinationCursor] = scale * sourceData[sourceCursor]
                        ++destinationCursor
                        ++sourceCursor
                    }
                } else {
                    for (offset in 0 until rowCount) {
                        destinationData[destinationCursor] = scale * sourceData[sourceCursor]
                        ++destinationCursor
                        ++sourceCursor
                    }
                }

                currentRow += blockSize
            }

        }

        // Writes firstScale * first + secondScale * second into destination for the given block-wise range.
        @JvmStatic
        fun scaledAddBlock(blockSize: Int, first: BlockView, firstOffset: Int, firstScale: Double, second: BlockView, secondOffset: Int, secondScale: Double, destination: BlockView, destinationOffset: Int, fromLimit: Int, toLimit: Int) {
            // Unlike scaledCopyBlock, block heights here are measured from each view's rowOffset,
            // and each offset multiplies the stride whole instead of being split by blockSize. The
            // chunking of the range is the same.
            val firstRows = Math.min(blockSize, first.limit - first.rowOffset)
            val secondRows = Math.min(blockSize, second.limit - second.rowOffset)
            val destinationRows = Math.min(blockSize, destination.limit - destination.rowOffset)
            val startOffset = fromLimit % blockSize
            val startLimit = fromLimit - startOffset
            val firstData = first.matrix.data
            val secondData = second.matrix.data
            val destinationData = destination.matrix.data
            var currentRow = startLimit

            while (currentRow < toLimit) {
                val rowCount = Math.min(blockSize, toLimit - currentRow)
                val firstRowStride = CommonUtils.clampRemaining(first.stride, first.start, currentRow, blockSize)
                val secondRowStride = CommonUtils.clampRemaining(second.stride, second.start, currentRow, blockSize)
                val destinationRowStride = CommonUtils.clampRemaining(destination.stride, destination.start, currentRow, blockSize)
                val firstIndex = firstRowStride * firstOffset + a_2.h(first.start, currentRow, firstRows, first.rowOffset * first.matrix.numCols)
                val secondIndex = secondRowStride * secondOffset + a_2.h(second.start, currentRow, secondRows, second.rowOffset * second.matrix.numCols)
                val destinationIndex = destinationRowStride * destinationOffset + a_2.h(destination.start, currentRow, destinationRows, destination.rowOffset * destination.matrix.numCols)
                var firstCursor = firstIndex
                var secondCursor = secondIndex
                var destinationCursor = destinationIndex

                // The three cursors advance together, so element i of the destination always pairs
                // with element i of both inputs.
                if (currentRow == startLimit) {
                    firstCursor = firstIndex + startOffset
                    secondCursor = secondIndex + startOffset
                    destinationCursor = destinationIndex + startOffset

                    for (offset in startOffset until rowCount) {
                        destinationData[destinationCursor] = firstScale * firstData[firstCursor] + secondScale * secondData[secondCursor]
                        ++secondCursor
                        ++destinationCursor
                        ++firstCursor
                    }
                } else {
                    for (offset in 0 until rowCount) {
                        destinationData[destinationCursor] = firstScale * firstData[firstCursor] + secondScale * secondData[secondCursor]
                        ++secondCursor
                        ++destinationCursor
                        ++firstCursor
                    }
                }

                currentRow += blockSize
            }

        }

        // Dot product of two equally wide views over the given block-wise range.
        @JvmStatic
        fun dotProductBlock(blockSize: Int, left: BlockView, leftOffset: Int, right: BlockView, rightOffset: Int, fromLimit: Int, toLimit: Int): Double {
            val startOffset = fromLimit % blockSize
            val startLimit = fromLimit - startOffset
            val leftData = left.matrix.data
            val rightData = right.matrix.data
            // Offsets split as in scaledCopyBlock: the aligned part picks the block and the
            // remainder multiplies the per-chunk stride.
            val leftRow = left.rowOffset + leftOffset - leftOffset % blockSize
            val rightRow = right.rowOffset + rightOffset - rightOffset % blockSize
            val leftBlockHeight = Math.min(blockSize, left.limit - leftRow)
            val rightBlockHeight = Math.min(blockSize, right.limit - rightRow)
            // An empty range returns 0.0: with fromLimit and toLimit both 6 and blockSize 4, the
            // single chunk at 4 runs its loop from 2 until 2 and adds nothing.
            var result = 0.0

            // Views whose stride minus start differ are rejected with a bare RuntimeException
            // before any element is read.
            if (left.stride - left.start != right.stride - right.start) {
                throw RuntimeException()
            } else {
                var currentRow = startLimit

                while (currentRow < toLimit) {
                    val rowCount = Math.min(blockSize, toLimit - currentRow)
                    val leftRowStride = CommonUtils.clampRemaining(left.stride, left.start, currentRow, blockSize)
                    val rightRowStride = CommonUtils.clampRemaining(right.stride, right.start, currentRow, blockSize)
                    val leftIndex = leftRowStride * (leftOffset % blockSize) + a_2.h(left.start, currentRow, leftBlockHeight, left.matrix.numCols * leftRow)
                    val rightIndex = rightRowStride * (rightOffset % blockSize) + a_2.h(right.start, currentRow, rightBlockHeight, right.matrix.numCols * rightRow)
                    var leftCursor = leftIndex
                    var rightCursor = rightIndex

                    if (currentRow == startLimit) {
                        leftCursor = leftIndex + startOffset
                        rightCursor = rightIndex + startOffset

                        for (offset in startOffset until rowCount) {
                            // Products are summed in index order into one double, so the result
                            // can differ in the last bits from a sum taken in another order.
                            result += rightData[rightCursor] * leftData[leftCursor]
                            ++leftCursor
                            ++rightCursor
                        }
                    } else {
                        for (offset in 0 until rowCount) {
                            result += rightData[rightCursor] * leftData[leftCursor]
                            ++leftCursor
                            ++rightCursor
                        }
                    }

                    currentRow += blockSize
                }

                return result
            }
        }

        /**
         * Only non-null fields become columns, so a field left null is absent from the values
         * rather than written as NULL. subscription_settings is the one column always written,
         * taken from subscriptionSettings.value.
         */
        @JvmStatic
        fun toContentValues(remoteNotebook: RemoteNotebook): ContentValues {
            val contentValues = ContentValues()
            if (remoteNotebook.guid != null) {
                contentValues.put("guid", remoteNotebook.guid)
            }

            if (remoteNotebook.usn != null) {
                contentValues.put("usn", remoteNotebook.usn)
            }

            if (remoteNotebook.shareName != null) {
                contentValues.put("share_name", remoteNotebook.shareName)
            }

            if (remoteNotebook.userName != null) {
                contentValues.put("user_name", remoteNotebook.userName)
            }

            if (remoteNotebook.shardId != null) {
                contentValues.put("shard_id", remoteNotebook.shardId)
            }

            if (remoteNotebook.sharedNotebookGlobalId != null) {
                contentValues.put("share_key", remoteNotebook.sharedNotebookGlobalId)
            }

            if (remoteNotebook.uri != null) {
                contentValues.put("uri", remoteNotebook.uri)
            }

            if (remoteNotebook.uploaded != null) {
                contentValues.put("uploaded", remoteNotebook.uploaded)
            }

            if (remoteNotebook.syncMode != null) {
                contentValues.put("sync_mode", remoteNotebook.syncMode)
            }

            if (remoteNotebook.notebookGuid != null) {
                contentValues.put("notebook_guid", remoteNotebook.notebookGuid)
            }

            if (remoteNotebook.noteStoreUrl != null) {
                contentValues.put("notestore_url", remoteNotebook.noteStoreUrl)
            }

            if (remoteNotebook.webPrefixUrl != null) {
                contentValues.put("web_prefix_url", remoteNotebook.webPrefixUrl)
            }

            if (remoteNotebook.stack != null) {
                contentValues.put("stack", remoteNotebook.stack)
            }

            if (remoteNotebook.dirty != null) {
                contentValues.put("dirty", remoteNotebook.dirty)
            }

            if (remoteNotebook.permissions != null) {
                contentValues.put("permissions", remoteNotebook.permissions)
            }

            // A businessId of 0 is left out, the same as null.
            if (remoteNotebook.businessId != null) {
                val businessId = remoteNotebook.businessId
                if (businessId == null || businessId != 0) {
                    contentValues.put("business_id", remoteNotebook.businessId)
                }
            }

            contentValues.put("subscription_settings", remoteNotebook.subscriptionSettings.value)
            if (remoteNotebook.areSubscriptionSettingsDirty != null) {
                contentValues.put("are_subscription_settings_dirty", remoteNotebook.areSubscriptionSettingsDirty)
            }

            if (remoteNotebook.shareId != null) {
                contentValues.put("share_id", remoteNotebook.shareId)
            }

            if (remoteNotebook.userId != null) {
                contentValues.put("user_id", remoteNotebook.userId)
            }

            if (remoteNotebook.needsCatchUp != null) {
                contentValues.put("needs_catch_up", remoteNotebook.needsCatchUp)
            }

            if (remoteNotebook.noteCount != null) {
                contentValues.put("note_count", remoteNotebook.noteCount)
            }

            if (remoteNotebook.nbOrder != null) {
                contentValues.put("nb_order", remoteNotebook.nbOrder)
            }

            if (remoteNotebook.linkedUpdateCount != null) {
                contentValues.put("linked_update_count", remoteNotebook.linkedUpdateCount)
            }

            if (remoteNotebook.contact != null) {
                contentValues.put("contact", remoteNotebook.contact)
            }

            if (remoteNotebook.userLastUpdated != null) {
                contentValues.put("user_last_updated", remoteNotebook.userLastUpdated)
            }

            if (remoteNotebook.publishedToBusiness != null) {
                contentValues.put("published_to_business", remoteNotebook.publishedToBusiness)
            }

            if (remoteNotebook.shareNameDirty != null) {
                contentValues.put("share_name_dirty", remoteNotebook.shareNameDirty)
            }

            if (remoteNotebook.stackDirty != null) {
                contentValues.put("stack_dirty", remoteNotebook.stackDirty)
            }

            if (remoteNotebook.downloaded != null) {
                contentValues.put("downloaded", remoteNotebook.downloaded)
            }

            if (remoteNotebook.nameStringGroup != null) {
                contentValues.put("name_string_group", remoteNotebook.nameStringGroup)
            }

            if (remoteNotebook.nameNumVal != null) {
                contentValues.put("name_num_val", remoteNotebook.nameNumVal)
            }

            if (remoteNotebook.stackStringGroup != null) {
                contentValues.put("stack_string_group", remoteNotebook.stackStringGroup)
            }

            if (remoteNotebook.stackNumVal != null) {
                contentValues.put("stack_num_val", remoteNotebook.stackNumVal)
            }

            if (remoteNotebook.remoteSource != null) {
                contentValues.put("remote_source", remoteNotebook.remoteSource)
            }

            if (remoteNotebook.notebookUsn != null) {
                contentValues.put("notebook_usn", remoteNotebook.notebookUsn)
            }

            if (remoteNotebook.serviceCreated != null) {
                contentValues.put("service_created", remoteNotebook.serviceCreated)
            }

            if (remoteNotebook.serviceUpdated != null) {
                contentValues.put("service_updated", remoteNotebook.serviceUpdated)
            }

            return contentValues
        }

        /**
         * With no cause the channel is cancelled with null. A cause that is already a
         * CancellationException is passed as is; any other throwable is wrapped in a new
         * CancellationException with the original as its cause, so cancel receives either a
         * CancellationException or null.
         */
        @JvmStatic
        fun cancelChannelWithCause(receiver: ReceiveChannel<*>, cause: Throwable?) {
            var cancelCause: CancellationException? = null
            if (cause != null) {
                cancelCause = cause as? CancellationException
                if (cancelCause == null) {
                    cancelCause = CancellationException("Channel was consumed, consumer had failed")
                    cancelCause.initCause(cause)
                }
            }

            receiver.cancel(cancelCause)
        }

        @JvmStatic
        fun pendingIntentFlags(baseFlags: Int, mutable: Boolean): Int {
            // The mutable path adds its flag only on SDK 31 and above. Below that, baseFlags are
            // returned unchanged.
            if (mutable) {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    baseFlags or PendingIntent.FLAG_MUTABLE
                } else baseFlags
            } else {
                // The non-mutable path always adds this flag, whatever the SDK level.
                return baseFlags or PendingIntent.FLAG_IMMUTABLE
            }
        }
    }
}
