/*
 * Stateless helpers that map integer codes to names, join strings, do small arithmetic, write to a
 * Parcel, run SQL and add an RxJava error fallback. The CommonUtils object re-exposes several of
 * them as static methods for Java callers. For unknown codes, some name lookups throw and others
 * return the text "null".
 */
package app.util

import activation.ActivationResult
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.widget.TextView
import com.evernote.ui.EvernoteFragmentActivity
import com.google.gson.JsonObject as s_2
import java.util.Collections
import kotlin.jvm.internal.Intrinsics
import kotlin.math.min
import io.reactivex.Observable

/**
 * Accepts only 1 and 2 and returns them unchanged; any other code throws IllegalArgumentException
 * naming it.
 */
fun trimPathTypeForId(type: Int): Int {
    return when (type) {
        1 -> 1
        2 -> 2
        else -> throw IllegalArgumentException("Unknown trim path type $type")
    }
}

/**
 * Each of these returns ActivationResult.ordinals for a fixed count; twoOrdinals and
 * secondTwoOrdinals make the same call.
 */
fun sixOrdinals(): IntArray = ActivationResult.ordinals(6)

fun threeOrdinals(): IntArray = ActivationResult.ordinals(3)

fun elevenOrdinals(): IntArray = ActivationResult.ordinals(11)

fun fiveOrdinals(): IntArray = ActivationResult.ordinals(5)

fun fourOrdinals(): IntArray = ActivationResult.ordinals(4)

fun twoOrdinals(): IntArray = ActivationResult.ordinals(2)

fun secondTwoOrdinals(): IntArray = ActivationResult.ordinals(2)

/**
 * Computes c + b * (value - a); for example, value 5, a 1, b 2, c 3 gives 3 + 2 * 4 = 11.
 */
fun scaleAndOffset(value: Float, a: Float, b: Float, c: Float): Float = c + b * (value - a)

/**
 * Caps target - total - current at max with no lower bound, so the result can be negative. For
 * example, 10, 3, 2 with max 4 gives 4, while 3, 3, 2 gives -2.
 */
fun remainingClamped(target: Int, total: Int, current: Int, max: Int): Int {
    return min(max, target - total - current)
}

// Fails with the given parameter name when value is null, then creates a new instance.
fun newGsonInstance(value: String?, name: String?): s_2 {
    Intrinsics.checkParameterIsNotNull(value, name)
    // The returned JsonObject is empty and does not depend on value, which is only checked.
    return s_2()
}

/**
 * value only sets the builder's initial capacity and is not appended; for example, (16, "id", 7)
 * gives "id7", and a null prefix becomes "null".
 */
fun concatWithCapacity(value: Int, prefix: String?, suffix: Int): String {
    return StringBuilder(value).append(prefix).append(suffix).toString()
}

/**
 * String concatenation turns each null argument into the text "null"; for example, "a", null, "b",
 * "", "c" gives "anullbc".
 */
fun concatFive(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): String {
    return first + second + third + fourth + fifth
}

/**
 * Adds item to the first list, stores the other list under the key (replacing any earlier list for
 * that key), then returns a fresh empty list sized by capacity.
 */
fun addAndStartNewList(arrayList: ArrayList<String>, item: String, key: Int, hashMap: HashMap<Int, ArrayList<String>>, anotherArrayList: ArrayList<String>, capacity: Int): ArrayList<String> {
    arrayList.add(item)
    hashMap[key] = anotherArrayList
    // A negative capacity makes this constructor throw IllegalArgumentException after the list and
    // map have already been changed.
    return ArrayList(capacity)
}

fun <T> withEmptyItems(dbSource: Observable<List<T>>, expression: String?): Observable<List<T>> {
    // Any error from dbSource is replaced by a single empty list followed by completion, so
    // subscribers never see onError from the source.
    val result = dbSource.onErrorReturnItem(Collections.emptyList<T>())
    // expression is only the text used in the exception message if the result were null.
    Intrinsics.checkExpressionValueIsNotNull(result, expression)
    return result
}

/**
 * Writes the int before the long; whatever reads this Parcel must read them back in the same
 * order.
 */
fun writeIntAndLong(out: Parcel, intValue: Int, longValue: Long) {
    out.writeInt(intValue)
    out.writeLong(longValue)
}

fun setTextColorRes(activity: EvernoteFragmentActivity, colorId: Int, textView: TextView) {
    textView.setTextColor(activity.getResources().getColor(colorId))
}

fun appendIntAndTwo(builder: StringBuilder, number: Int, first: String?, second: String?) {
    builder.append(number)
    builder.append(first)
    builder.append(second)
}

/**
 * Executes the builder's whole content as one SQL statement, including anything appended before
 * this call, and the builder keeps the appended text afterwards.
 */
fun appendThreeAndExec(builder: StringBuilder, first: String?, second: String?, third: String?, database: SQLiteDatabase) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    database.execSQL(builder.toString())
}

fun appendFour(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
}

/**
 * Codes 1 through 11 map to field names; any other code throws NullPointerException.
 */
fun contactFieldName(type: Int): String {
    return when (type) {
        1 -> "NAME"
        2 -> "EMAIL"
        3 -> "PHONE"
        4 -> "FAX"
        5 -> "MOBILE"
        6 -> "TITLE"
        7 -> "COMPANY"
        8 -> "URL"
        9 -> "WEB"
        10 -> "ADDRESS"
        11 -> "TWITTER"
        else -> throw NullPointerException()
    }
}

fun actionName(type: Int): String {
    return when (type) {
        1 -> "FINISH_ACTIVITY"
        2 -> "LOG_OUT"
        3 -> "START_PURCHASE"
        4 -> "UNKNOWN_ACTION"
        else -> throw NullPointerException()
    }
}

/**
 * Unlike the lookups above, unknown codes return the text "null" instead of throwing.
 */
fun stageName(type: Int): String {
    return when (type) {
        1 -> "INITIALIZE"
        2 -> "SWITCH_TO_SOURCE_SERVICE"
        3 -> "DECODE_DATA"
        else -> "null"
    }
}

/**
 * The helpers above under the names their callers use (`CommonUtils.x` from Kotlin and Java).
 */
object CommonUtils {
    @JvmStatic
    fun newGsonBuilder(value: String?, name: String?): s_2 = newGsonInstance(value, name)

    @JvmStatic
    fun clampRemaining(target: Int, total: Int, current: Int, max: Int): Int = remainingClamped(target, total, current, max)

    @JvmStatic
    fun mapValue(value: Float, a: Float, b: Float, c: Float): Float = scaleAndOffset(value, a, b, c)

    @JvmStatic
    fun concatWithInt(value: Int, prefix: String?, suffix: Int): String = concatWithCapacity(value, prefix, suffix)

    /**
     * concat and concatFive both delegate to the same top-level function; concatFive names the
     * package so that it reaches that function and does not call itself.
     */
    @JvmStatic
    fun concat(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): String = concatFive(first, second, third, fourth, fifth)

    @JvmStatic
    fun concatFive(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): String = app.util.concatFive(first, second, third, fourth, fifth)

    @JvmStatic
    fun <T> withEmptyListFallback(dbSource: Observable<List<T>>, expression: String?): Observable<List<T>> = withEmptyItems(dbSource, expression)

    @JvmStatic
    fun writeIntAndLong(out: Parcel, intValue: Int, longValue: Long) = app.util.writeIntAndLong(out, intValue, longValue)

    @JvmStatic
    fun applyTextColor(activity: EvernoteFragmentActivity, colorId: Int, textView: TextView) = setTextColorRes(activity, colorId, textView)

    @JvmStatic
    fun appendAndExecute(builder: StringBuilder, first: String?, second: String?, third: String?, database: SQLiteDatabase) =
        appendThreeAndExec(builder, first, second, third, database)

    @JvmStatic
    fun appendFour(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) =
        app.util.appendFour(builder, first, second, third, fourth)

    @JvmStatic
    fun getContactFieldName(type: Int): String = contactFieldName(type)

    @JvmStatic
    fun getActionName(type: Int): String = actionName(type)

    /**
     * Returns twoOrdinals, which gives the same result as secondTwoOrdinals.
     */
    @JvmStatic
    fun getFlagArrayTwo(): IntArray = twoOrdinals()
}
