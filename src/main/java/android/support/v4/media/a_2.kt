/*
 * Static helpers with no shared state fall into four groups: calls that fetch int arrays from
 * ActivationResult.values, lookups from numeric codes to fixed names, small arithmetic formulas,
 * and thin wrappers over StringBuilder, Calendar, logging, event callbacks and the app-wide
 * account manager. The only call between members is a(), which bounds-checks against c() before
 * reading from it. Several helpers append to a StringBuilder the caller passes in, so the caller's
 * builder is changed as well as read.
 */
package android.support.v4.media

import android.content.Context
import android.widget.TextView
import com.evernote.util.AppComponents
import activation.ActivationResult
import java.util.ArrayList
import java.util.Calendar

object a_2 {
    @JvmStatic
    fun b(): IntArray {
        return ActivationResult.values(5);
    }
    /**
     * Passes 32 to ActivationResult.values; a() indexes into this result, while e() and h() both
     * pass 4 and b() and f() both pass 5.
     */
    @JvmStatic
    fun c(): IntArray {
        return ActivationResult.values(32);
    }
    @JvmStatic
    fun d(): IntArray {
        return ActivationResult.values(6);
    }
    @JvmStatic
    fun g(): IntArray {
        return ActivationResult.values(3);
    }
    @JvmStatic
    fun h(): IntArray {
        return ActivationResult.values(4);
    }
    @JvmStatic
    fun e(): IntArray {
        return ActivationResult.values(4);
    }
    @JvmStatic
    fun f(): IntArray {
        return ActivationResult.values(5);
    }
    /**
     * Codes 1 to 3 map to names; any other code, including 0, returns the four-letter string
     * "null" rather than a null reference.
     */
    @JvmStatic
    fun modeName(mode: Int): String =
        when(mode) {
            1    -> "MATRIX"
            2    -> "SCALAR"
            3    -> "INTEGER_SEQUENCE"
            else -> "null"
        }
    /**
     * Codes run one-to-one from 1 to 32, and 32 names "UNKNOWN", the fallback code a() returns;
     * out-of-range input yields the string "null".
     */
    @JvmStatic
    fun sectionName(section: Int): String =
        when(section) {
            1 -> "ACCOUNT_HEADER"
            2 -> "MY_NOTES"
            3 -> "NOTES"
            4 -> "NOTEBOOKS"
            5 -> "LIBRARY"
            6 -> "TASK"
            7 -> "WORKSPACES"
            8 -> "PEN"
            9 -> "SHARING"
            10 -> "TAGS"
            11 -> "COOPERATION_SPACE"
            12 -> "SHORTCUTS"
            13 -> "SNOTE"
            14 -> "QMEMO"
            15 -> "COLLECT"
            16 -> "WORK_CHAT"
            17 -> "TRASH"
            18 -> "MANAGE_DEVICES"
            19 -> "FEATURE_DISCOVERY"
            20 -> "PROMOTION"
            21 -> "OFFICIAL_NOTEBOOK"
            22 -> "TEST_CARDS"
            23 -> "SETTINGS"
            24 -> "EDITOR_STATUS"
            25 -> "EXPANDED_ACCOUNT_SWITCHER_ITEM"
            26 -> "ACCOUNT_SETTINGS"
            27 -> "ADD_NEW_ACCOUNT"
            28 -> "SWITCH_ACCOUNT"
            29 -> "DARK_THEME"
            30 -> "DISCOVER_OBNEVIO"
            31 -> "ZY"
            32 -> "UNKNOWN"
            else -> "null"
        }
    /**
     * Long.hashCode folds the high and low halves of the seed, so seed 5 gives 5, and with base 3
     * and multiplier 2 the result is (5 + 3) * 2 = 16; Int overflow wraps silently.
     */
    @JvmStatic
    fun l(
        seed: Long,
        base: Int,
        multiplier: Int
    ): Int =
        (( seed.hashCode() + base ) * multiplier)
    // Entry of the 32-value table, or 32 when the index is out of range.
    @JvmStatic
    fun a(
        index: Int
    ): Int {
        // c() is invoked separately for the bound check and for the read, and the check uses the
        // array's real size, so any length returned is handled.
        if (index >= 0 && index < c().size) {
            return c().get(index)
        }
        // Out-of-range or negative indexes fall back to 32, the code sectionName() names "UNKNOWN".
        return 32
    }
    /**
     * For example, i = 2, scaleValue = 3, offsetI = 10, scaleFactor = 0.5 and baseFactor = 1 give
     * (10 - 6) * 0.5 + 1 = 3.
     */
    @JvmStatic
    fun k(
        i: Float,
        scaleValue: Float,
        offsetI: Float,
        scaleFactor: Float,
        baseFactor: Float
    ): Float =
        (offsetI - (i * scaleValue)) * scaleFactor + baseFactor
    /**
     * The parameter named modulo is used as a multiplier and no remainder is taken; coefficient 2,
     * x 3, offset 10, modulo 0.5 and result 4 give 4 - (10 - 6) * 0.5 = 2.
     */
    @JvmStatic
    fun j(coefficient: Double, x: Double, offset: Double, modulo: Double, result: Double): Double =
        result - (offset - coefficient * x) * modulo
    /**
     * For example, (4 * 2 + 1) / 3 = 3.0; a termCount of 0 yields Infinity or NaN under
     * floating-point rules rather than throwing.
     */
    @JvmStatic
    fun i(sequence: Double, scaleValue: Double, offsetValue: Double, termCount: Double): Double =
        (sequence * scaleValue + offsetValue) / termCount
    @JvmStatic
    fun setFieldsAndGetMillis(
        calendar: Calendar,
        firstField: Int,
        firstValue: Int,
        secondField: Int,
        secondValue: Int
    ): Long {
        // The first field is set before the second, and the calendar passed in is modified in place. Fields
        // not given keep their current values.
        calendar.set(firstField, firstValue)
        calendar.set(secondField, secondValue)
        // Reading timeInMillis recomputes from the fields. On a lenient calendar out-of-range
        // values roll over, so month 12 moves into the next year, while a non-lenient one throws
        // IllegalArgumentException here.
        return calendar.timeInMillis
    }
    @JvmStatic
    fun concatWithCapacity(
        initialCapacity: Int,
        first: String,
        second: String,
        third: String,
        fourth: String
    ): String {
        // The capacity only presizes the buffer, which still grows if the four strings are longer;
        // a negative capacity throws NegativeArraySizeException.
        val sb = StringBuilder(initialCapacity)
        sb.append(first)
        sb.append(second)
        sb.append(third)
        sb.append(fourth)
        return sb.toString()
    }
    @JvmStatic
    fun concat(base: String, number: Int): String {
        return base + number
    }
    @JvmStatic
    fun appendAndBuild(sb: StringBuilder, items: List<*>, suffix: String): String {
        // The list is appended through its toString, so ["a", "b"] with suffix ";" adds "[a, b];",
        // and the builder passed in keeps that text.
        sb.append(items)
        sb.append(suffix)
        return sb.toString()
    }
    @JvmStatic
    fun charBuilder(c: Char): StringBuilder {
        val sb = StringBuilder()
        sb.append(c)
        return sb
    }
    @JvmStatic
    fun builderOf(first: String, number: Int, suffix: String): StringBuilder {
        val sb = StringBuilder()
        sb.append(first)
        sb.append(number)
        sb.append(suffix)
        return sb
    }
    @JvmStatic
    fun calendarAt(first: String, millis: Long): Calendar {
        // Calendar.getInstance uses the default time zone and locale, and only the instant is then
        // set from millis.
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(millis)
        return calendar
    }
    @JvmStatic
    fun sendEvent(
        first: Int,
        second: String,
        third: String,
        callback: events.EventCallback
    ): Unit {
        // The event is built and handed to the callback once, on the calling thread.
        val event = events.Event(first, second, third)
        callback.onEvent(event)
    }
    @JvmStatic
    fun setTextColor(context: Context, colorRes: Int, textView: TextView): Unit {
        // Resources.getColor resolves the resource id and throws Resources.NotFoundException for
        // an unknown id.
        textView.setTextColor(context.getResources().getColor(colorRes))
    }
    @JvmStatic
    fun appendMessageAndLogError(exception: Exception, message: StringBuilder, tag: String): Unit {
        // A null exception message is appended as the text "null"; the line is logged at error
        // priority under the given tag.
        message.append(exception.message)
        android.util.Log.e(tag, message.toString())
    }
    @JvmStatic
    fun appendAndLogInfo(message: StringBuilder, expected: String, logger: logging.Logger2, throwable: Throwable): Unit {
        // The caller's builder keeps the appended text after logging.
        message.append(expected)
        logger.info(message.toString(), throwable)
    }
    @JvmStatic
    fun addAll(list: ArrayList<String>, a: String, b: String, c: String, d: String): Unit {
        // Items are appended at the end in argument order, and duplicates are kept.
        list.add(a)
        list.add(b)
        list.add(c)
        list.add(d)
    }
    @JvmStatic
    fun hasActiveAccount(token: String): Boolean {
        // The result comes only from the app-wide account manager's hasActiveAccount.
        return AppComponents.accountManager().hasActiveAccount()
    }
}
