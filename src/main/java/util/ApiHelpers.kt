/*
 * Static helpers that convert in both directions between integer codes and names for backoff
 * policies and compression, and that name several other coded values. Other helpers chain
 * StringBuilder appends, start requests on the shared HttpClient and look up the active account.
 * The methods after the alias comment only forward to earlier ones, so changing an earlier helper
 * also changes every alias that calls it.
 */
package util

import activation.ActivationResult
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.calendar.SystemCalendar
import com.evernote.client.BaseAccount
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.AppComponents
import converter.ConverterTypes
import httpclient.HttpClient
import httprequest.HttpRequestBuilder
import messaging.MessageSink
import java.text.SimpleDateFormat
import java.util.Objects
import kotlin.jvm.internal.Intrinsics

/** Small shared helpers: string building, account lookup, enum names and the like. */
object ApiHelpers {
    /**
     * Each ordinals helper returns ActivationResult.ordinals for its fixed count; the four triple
     * variants all make the same call with 3.
     */
    @JvmStatic fun pairOrdinals(): IntArray = ActivationResult.ordinals(2)

    @JvmStatic fun tripleOrdinals(): IntArray = ActivationResult.ordinals(3)

    @JvmStatic fun secondTripleOrdinals(): IntArray = ActivationResult.ordinals(3)

    @JvmStatic fun tenOrdinals(): IntArray = ActivationResult.ordinals(10)

    @JvmStatic fun thirdTripleOrdinals(): IntArray = ActivationResult.ordinals(3)

    @JvmStatic fun quintupleOrdinals(): IntArray = ActivationResult.ordinals(5)

    /**
     * Codes 1 to 6 map to resolution names; any other code returns the text "null" instead of
     * throwing.
     */
    @JvmStatic fun resolutionName(type: Int): String {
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

    @JvmStatic fun backoffPolicyOf(name: String?): Int {
        // A null name throws NullPointerException with the message "Name is null" before any
        // matching.
        Objects.requireNonNull(name, "Name is null")
        // Matching is case-sensitive and reverses backoffPolicyName; any other name throws
        // IllegalArgumentException.
        return when (name) {
            "LINEAR" -> 1
            "EXPONENTIAL" -> 2
            else -> throw IllegalArgumentException("No enum constant com.evernote.android.job.JobRequest.BackoffPolicy.$name")
        }
    }

    @JvmStatic fun fourthTripleOrdinals(): IntArray = ActivationResult.ordinals(3)

    @JvmStatic fun compressionOf(name: String?): Int {
        // Matching ignores case, so "gzip" and "GZIP" give 2, while null or any other text,
        // including "NONE", gives 1.
        return if ("GZIP".equals(name, true)) 2 else 1
    }

    /**
     * Multiplies base by end, subtracts that from minuend, then scales. Example: base 2, end 3,
     * minuend 10, value 0.5 gives (10 - 6) * 0.5 = 2.
     */
    @JvmStatic fun scaleDifference(base: Double, end: Double, minuend: Double, value: Double): Double {
        return (minuend - base * end) * value
    }

    @JvmStatic fun hashSumProduct(a: Int, b: Int, c: Int): Int {
        // Int.hashCode() is the value itself, so this is (a + b) * c with 32-bit wraparound; for
        // example, 2, 3, 4 gives 20.
        return (a.hashCode() + b) * c
    }

    @JvmStatic fun newRequestWith(name: String?, value: String?): HttpRequestBuilder {
        // Starts a new request from the shared HttpClient instance and adds one parameter;
        // requestWithHeader adds a header the same way.
        return HttpClient.getInstance().newRequest().also {
            it.addParameter(name, value)
        }
    }

    @JvmStatic fun activeAccount(managerExpression: String?, accountExpression: String?): BaseAccount {
        val manager = AppComponents.accountManager()
        // Each check throws, naming the given expression, if the manager or its active-or-default
        // account is null, so callers always receive a non-null account.
        Intrinsics.checkExpressionValueIsNotNull(manager, managerExpression)
        val account = manager.activeAccountOrDefault
        Intrinsics.checkExpressionValueIsNotNull(account, accountExpression)
        return account
    }

    @JvmStatic fun joinWithCapacity(capacity: Int, prefix: String?, value: String?): String {
        // capacity only presizes the builder; the result is prefix followed by value, with each
        // null written as "null".
        return StringBuilder(capacity).append(prefix).append(value).toString()
    }

    @JvmStatic fun concatWithNumber(prefix: String?, number: Int, middle: String?, suffix: String?): String {
        // number is written in decimal; for example, "a", 5, "b", "c" gives "a5bc".
        return prefix + number + middle + suffix
    }

    /**
     * These append helpers change the caller's buffer and return its whole content, including text
     * it held before the call.
     */
    @JvmStatic fun appendStringAndChar(buffer: StringBuilder, text: String?, value: Char): String {
        buffer.append(text)
        buffer.append(value)
        return buffer.toString()
    }

    @JvmStatic fun appendStringAndTwoChars(buffer: StringBuilder, text: String?, first: Char, second: Char): String {
        buffer.append(text)
        buffer.append(first)
        buffer.append(second)
        return buffer.toString()
    }

    @JvmStatic fun appendThreeStrings(buffer: StringBuilder, first: String?, second: String?, third: String?): String {
        buffer.append(first)
        buffer.append(second)
        buffer.append(third)
        return buffer.toString()
    }

    @JvmStatic fun builderStartingWith(value: String?): StringBuilder {
        return StringBuilder().append(value)
    }

    @JvmStatic fun appendConvertedAndSend(number: Int, builder: StringBuilder, sender: MessageSink, receiver: Int) {
        // The converted text is added after what builder already holds, and the builder's full
        // content is then written to receiver through sender.
        builder.append(ConverterTypes.toText(number))
        sender.write(receiver, builder.toString())
    }

    @JvmStatic fun appendFormattedTime(time: Long, format: SimpleDateFormat, builder: StringBuilder) {
        // DateFormat.format accepts a Number, so time is read as milliseconds since the epoch.
        builder.append(format.format(time))
    }

    @JvmStatic fun appendTwoPairs(builder: StringBuilder, first: Int, second: String?, third: Int, fourth: String?) {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        builder.append(fourth)
    }

    @JvmStatic fun appendTwoAndExec(builder: StringBuilder, first: String?, second: String?, database: SQLiteDatabase) {
        builder.append(first)
        builder.append(second)
        database.execSQL(builder.toString())
    }

    /**
     * Returns the active-or-default account's isChinaRegion flag, without the null checks that
     * activeAccount makes.
     */
    @JvmStatic fun isActiveAccountEnabled(): Boolean = AppComponents.accountManager().activeAccountOrDefault.info.isChinaRegion()

    /**
     * Codes 1 and 2 only; any other code throws NullPointerException, as in compressionName.
     */
    @JvmStatic fun backoffPolicyName(policy: Int): String {
        return when (policy) {
            1 -> "LINEAR"
            2 -> "EXPONENTIAL"
            else -> throw NullPointerException()
        }
    }

    @JvmStatic fun compressionName(compression: Int): String {
        return when (compression) {
            1 -> "NONE"
            2 -> "GZIP"
            else -> throw NullPointerException()
        }
    }

    /**
     * Codes 1 to 10 map to token names; any other code returns the text "null".
     */
    @JvmStatic fun tokenName(type: Int): String {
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

    // The names callers use for the helpers above.
    @JvmStatic fun newBuilderWith(value: String?): StringBuilder = builderStartingWith(value)
    @JvmStatic fun newStringBuilder(value: String?): StringBuilder = builderStartingWith(value)
    @JvmStatic fun newBuilder(value: String?): StringBuilder = builderStartingWith(value)
    @JvmStatic fun startBuilder(value: String?): StringBuilder = builderStartingWith(value)
    @JvmStatic fun builderOf(value: String?): StringBuilder = builderStartingWith(value)
    @JvmStatic fun appendAndExecSql(builder: StringBuilder, first: String?, second: String?, database: SQLiteDatabase) =
        appendTwoAndExec(builder, first, second, database)
    @JvmStatic fun isCurrentAccountEnabled(): Boolean = isActiveAccountEnabled()
    /**
     * Forwards to requestWithHeader, which adds a header where newRequestWith adds a parameter.
     */
    @JvmStatic fun newRequestHeader(name: String?, value: String?): HttpRequestBuilder = requestWithHeader(name, value)
    @JvmStatic fun requestWithHeader(name: String?, value: String?): HttpRequestBuilder =
        HttpClient.getInstance().newRequest().also { it.addHeader(name, value) }
    @JvmStatic fun getAccountForUser(managerExpression: String?, accountExpression: String?): BaseAccount =
        activeAccount(managerExpression, accountExpression)
    @JvmStatic fun getAccount(managerExpression: String?, accountExpression: String?): BaseAccount =
        activeAccount(managerExpression, accountExpression)
    @JvmStatic fun getSyncConflictName(type: Int): String = resolutionName(type)
    /**
     * Reads the build flag from BootstrapManager, not the account region flag used by
     * isActiveAccountEnabled.
     */
    @JvmStatic fun isChinaBuild(): Boolean = BootstrapManager.getInstance().isChinaBuild()

    /** OCR needs a signed-in, enabled account (its quota is per account). */
    @JvmStatic fun isOcrEnabled(): Boolean = isActiveAccountEnabled()
    /**
     * isAvailable, isOcrEnabled and isCurrentAccountEnabled all resolve to isActiveAccountEnabled.
     */
    @JvmStatic fun isAvailable(): Boolean = isOcrEnabled()

    /** Opens the system calendar's event. */
    @JvmStatic fun openCalendarEvent(context: Context, eventId: Long, startTime: Long, endTime: Long) =
        SystemCalendar.openCalendarEvent(context, eventId, startTime, endTime)
}
