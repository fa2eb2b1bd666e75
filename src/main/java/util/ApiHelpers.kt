package util

import activation.ActivationResult
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.BaseAccount
import com.evernote.util.AppComponents
import converter.ConverterTypes
import httpclient.HttpClient
import httprequest.HttpRequestBuilder
import messaging.MessageSink
import java.text.SimpleDateFormat
import java.util.Objects
import kotlin.jvm.internal.Intrinsics

fun pairOrdinals(): IntArray = ActivationResult.ordinals(2)

fun tripleOrdinals(): IntArray = ActivationResult.ordinals(3)

fun secondTripleOrdinals(): IntArray = ActivationResult.ordinals(3)

fun tenOrdinals(): IntArray = ActivationResult.ordinals(10)

fun thirdTripleOrdinals(): IntArray = ActivationResult.ordinals(3)

fun quintupleOrdinals(): IntArray = ActivationResult.ordinals(5)

/**
 * Unknown values return the text "null", not a null reference.
 */
fun resolutionName(type: Int): String {
    return when (type) {
        1 -> "NO_RESPONSE"
        2 -> "MOVED_LOCAL_TO_NEW_NOTE"
        3 -> "TAKE_LOCAL"
        4 -> "LOCAL_DISCARDED"
        5 -> "OVERWRITE_WITH_LATEST"
        6 -> "UPDATE_EDITOR_WITH_SERVER_COPY"
        else -> "null"
    }
}

/**
 * Name match is case-sensitive and exact; null throws NullPointerException and any other text
 * throws IllegalArgumentException.
 */
fun backoffPolicyOf(name: String?): Int {
    Objects.requireNonNull(name, "Name is null")
    return when (name) {
        "LINEAR" -> 1
        "EXPONENTIAL" -> 2
        else -> throw IllegalArgumentException("No enum constant com.evernote.android.job.JobRequest.BackoffPolicy.$name")
    }
}

fun fourthTripleOrdinals(): IntArray = ActivationResult.ordinals(3)

/**
 * Only GZIP, in any case, gives 2; null or any other text falls back to 1.
 */
fun compressionOf(name: String?): Int {
    return if ("GZIP".equals(name, true)) 2 else 1
}

/**
 * Multiplies base by end, subtracts that from i, then scales. Example: base 2, end 3, i 10, value
 * 0.5 gives (10 - 6) * 0.5 = 2.
 */
fun scaleDifference(base: Double, end: Double, i: Double, value: Double): Double {
    return (i - base * end) * value
}

/**
 * An Int's hashCode is the value itself, so this is (a + b) * c. Example: 2, 3, 4 gives 20. Int
 * overflow wraps silently.
 */
fun hashSumProduct(a: Int, b: Int, c: Int): Int {
    return (a.hashCode() + b) * c
}

/**
 * Starts a new request on the shared client with one parameter already added.
 */
fun newRequestWith(name: String?, value: String?): HttpRequestBuilder {
    return HttpClient.getInstance().newRequest().also {
        it.addParameter(name, value)
    }
}

fun activeAccount(managerExpression: String?, accountExpression: String?): BaseAccount {
    val manager = AppComponents.accountManager()
    // Each step fails with its own expression text if the locator or manager returns null.
    Intrinsics.checkExpressionValueIsNotNull(manager, managerExpression)
    val account = manager.activeAccountOrDefault
    Intrinsics.checkExpressionValueIsNotNull(account, accountExpression)
    return account
}

fun joinWithCapacity(capacity: Int, prefix: String?, value: String?): String {
    return StringBuilder(capacity).append(prefix).append(value).toString()
}

fun concatWithNumber(str: String?, capacity: Int, str2: String?, str3: String?): String {
    return str + capacity + str2 + str3
}

fun appendStringAndChar(buffer: StringBuilder, str: String?, value: Char): String {
    buffer.append(str)
    buffer.append(value)
    return buffer.toString()
}

fun appendStringAndTwoChars(buffer: StringBuilder, str: String?, value: Char, text: Char): String {
    buffer.append(str)
    buffer.append(value)
    buffer.append(text)
    return buffer.toString()
}

fun appendThreeStrings(buffer: StringBuilder, str: String?, text: String?, value: String?): String {
    buffer.append(str)
    buffer.append(text)
    buffer.append(value)
    return buffer.toString()
}

fun builderStartingWith(value: String?): StringBuilder {
    return StringBuilder().append(value)
}

/**
 * The int is turned into text by ConverterTypes before appending; the whole buffer, including
 * earlier content, is written to receiver.
 */
fun appendConvertedAndSend(capacity: Int, value: StringBuilder, sender: MessageSink, receiver: Int) {
    value.append(ConverterTypes.toText(capacity))
    sender.write(receiver, value.toString())
}

fun appendFormattedTime(capacity: Long, value: SimpleDateFormat, builder: StringBuilder) {
    builder.append(value.format(capacity))
}

fun appendTwoPairs(builder: StringBuilder, first: Int, second: String?, third: Int, fourth: String?) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
}

/**
 * Runs everything in the builder, not just the two new parts, as one SQL statement.
 */
fun appendTwoAndExec(builder: StringBuilder, first: String?, second: String?, database: SQLiteDatabase) {
    builder.append(first)
    builder.append(second)
    database.execSQL(builder.toString())
}

fun isActiveAccountEnabled(): Boolean = AppComponents.accountManager().activeAccountOrDefault.info.isEnabled()

/**
 * Inverse of backoffPolicyOf; values other than 1 or 2 throw NullPointerException.
 */
fun backoffPolicyName(name: Int): String {
    return when (name) {
        1 -> "LINEAR"
        2 -> "EXPONENTIAL"
        else -> throw NullPointerException()
    }
}

/**
 * Inverse of compressionOf; values other than 1 or 2 throw NullPointerException.
 */
fun compressionName(name: Int): String {
    return when (name) {
        1 -> "NONE"
        2 -> "GZIP"
        else -> throw NullPointerException()
    }
}

/**
 * Unknown values return the text "null", not a null reference.
 */
fun tokenName(type: Int): String {
    return when (type) {
        1 -> "BEGIN_ARRAY"
        2 -> "END_ARRAY"
        3 -> "BEGIN_OBJECT"
        4 -> "END_OBJECT"
        5 -> "NAME"
        6 -> "STRING"
        7 -> "NUMBER"
        8 -> "BOOLEAN"
        9 -> "NULL"
        10 -> "END_DOCUMENT"
        else -> "null"
    }
}
