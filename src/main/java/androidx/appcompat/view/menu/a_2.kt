package androidx.appcompat.view.menu

import android.widget.TextView

/** Shared helpers that app code calls under this name: list access from the end, text, joining. */
@Suppress("ClassName")
object a_2 {

    /** The element at `size + offset` (offset -1 is the last element). */
    @JvmStatic
    fun <T> elementAtEndOffset(list: List<T>, offset: Int): T = list[list.size + offset]

    /** The text of the field. */
    @JvmStatic
    fun textOf(field: TextView): String = field.text.toString()

    /** Appends both values and returns the whole text. */
    @JvmStatic
    fun appendToString(sb: StringBuilder, a: Any?, b: Any?): String = sb.append(a).append(b).toString()

    /**
     * The name of the tomato (focus timer) setting being updated, as the server's field name:
     * 1 focus duration, 2 rest duration, 3 auto-start next, 4 auto rest, 5 auto rounds,
     * 6 bell, 7 daily goal.
     */
    @JvmStatic
    fun tomatoSettingField(setting: Int): String = when (setting) {
        1 -> "focusDuration"
        2 -> "restDuration"
        3 -> "autoStartNext"
        4 -> "autoRest"
        5 -> "autoPomodoroCount"
        6 -> "needPlayBell"
        7 -> "dailyFocusCount"
        else -> ""
    }

    /**
     * The office document types, as int values 1..9 (see [documentExtension]): 1-3 word, 4-6 presentation,
     * 7-8 spreadsheet, 9 pdf.
     */
    private val DOCUMENT_EXTENSIONS = arrayOf("doc", "docx", "docm", "ppt", "pptx", "pptm", "xls", "xlsx", "pdf")

    @JvmStatic
    fun documentTypes(): IntArray = IntArray(DOCUMENT_EXTENSIONS.size) { it + 1 }

    /** The file extension of the document type kept as [type]. */
    @JvmStatic
    fun documentExtension(type: Int): String = DOCUMENT_EXTENSIONS[type - 1]

    /** The name of a real-time socket connection state (see RealTimeSocketClient). */
    @JvmStatic
    fun socketStateName(state: Int): String = when (state) {
        1 -> "DISCONNECTED"
        2 -> "CONNECTING"
        3 -> "AUTHENTICATING"
        4 -> "CONNECTED"
        else -> "null"
    }
}
