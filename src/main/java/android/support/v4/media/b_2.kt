/*
 * Static helpers with no shared state sit side by side here: a mode normalizer, fetches from
 * ActivationResult.values, hash-based and linear Int formulas, thin wrappers over logging, layout
 * inflation, an ASM MethodVisitor, ContentValues and the account manager, and lookups from 1-based
 * codes to fixed names. All name lookups return the string "null" for codes they do not know. The
 * string helpers that take a StringBuilder append to the caller's builder and return its full
 * contents, so earlier text is included in the result.
 */
package android.support.v4.media

import android.app.Activity
import android.content.ContentValues
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.util.AppComponents
import activation.ActivationResult
import chars.CharLookup
import logging.Logger2 as Logger
object b_2 {
    @JvmStatic
    fun normalizeMode(rawMode: Int): Int {
        // Codes 1 to 5 pass through unchanged and everything else collapses to 1, so 7 and 0 both
        // return 1.
        var resultMode = 1;
        when (rawMode) {
            1 -> resultMode = 1
            2 -> resultMode = 2
            3 -> resultMode = 3
            4 -> resultMode = 4
            5 -> resultMode = 5
            else -> resultMode = 1
        }
        return resultMode
    }
    @JvmStatic
    fun b(): IntArray {
        // Passes 10 to ActivationResult.values; c(), f() and g() each pass 5, and d() and e() each
        // pass 4.
        return ActivationResult.values(10);
    }
    @JvmStatic
    fun c(): IntArray {
        return ActivationResult.values(5);
    }
    @JvmStatic
    fun d(): IntArray {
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
    @JvmStatic
    fun g(): IntArray {
        return ActivationResult.values(5);
    }
    @JvmStatic
    fun charAtOffset(index: Int, offset: Int, adjust: Int, source: CharLookup): Char {
        // The three offsets are summed in Int before the lookup, so index 2, offset 3 and adjust
        // -1 read position 4.
        return source.charAt(index + offset + adjust)
    }
    /**
     * String.hashCode of the class name is the same for the same name, so equal seed and
     * multiplier give equal results for one class; Int overflow wraps.
     */
    @JvmStatic
    fun j(
        klass: Class<*>,
        seed: Int,
        multiplier: Int
    ): Int =
            (( klass.getName().hashCode() + seed ) * multiplier)
    @JvmStatic
    fun logWarn(
        tag: String,
        code: Int,
        logger: Logger,
        throwable: Throwable
    ) {
        // The code is concatenated straight onto the tag with no separator, so "sync" and 3 log
        // "sync3".
        logger.warn(tag + code, throwable)
    }
    /**
     * Parent only supplies the Context. When attachToRoot is true and root is non-null,
     * LayoutInflater returns root instead of the inflated view.
     */
    @JvmStatic
    fun m(
        parent: ViewGroup,
        layoutResId: Int,
        root: ViewGroup?,
        attachToRoot: Boolean
    ): View = LayoutInflater.from(parent.context).inflate(layoutResId, root, attachToRoot)
    @JvmStatic
    fun visitVarInsnAndNewLabel(
        emitter: com.alibaba.fastjson.asm.MethodVisitor,
        opcode: Int,
        varIndex: Int
    ): com.alibaba.fastjson.asm.Label {
        // Emits a single local-variable instruction with the given opcode and slot into the
        // emitter.
        emitter.visitVarInsn(opcode, varIndex)
        // A fresh Label is returned each time, independent of the emitter call.
        return com.alibaba.fastjson.asm.Label()
    }
    /**
     * The return is nullable, so callers have to handle the case where no current activity is
     * reported.
     */
    @JvmStatic
    fun currentActivity(name: String): Activity? = AppComponents.visibility().getCurrentActivity()
    @JvmStatic
    fun appendHexAndBuild(
        value: Int,
        stringBuilder: StringBuilder
    ): String {
        // Integer.toHexString treats the value as unsigned and writes lowercase with no prefix, so
        // 255 adds "ff" and -1 adds "ffffffff".
        stringBuilder.append(Integer.toHexString(value))
        return stringBuilder.toString()
    }
    @JvmStatic
    fun appendMessageAndBuild(exception: Exception, stringBuilder: StringBuilder): String {
        // A null message is appended as the text "null".
        stringBuilder.append(exception.message)
        return stringBuilder.toString()
    }
    @JvmStatic
    fun concat(left: String, right: String): String = left + right
    @JvmStatic
    fun appendAndBuild(
        builder: StringBuilder,
        index: Int,
        label: String
    ): String {
        // With a builder holding "item", index 2 and label ":" return "item2:".
        builder.append(index)
        builder.append(label)
        return builder.toString()
    }

    @JvmStatic
    fun contentValuesOf(key: String, value: String?): ContentValues {
        val contentValues = ContentValues()
        // A null value is stored as an explicit null entry under the key.
        contentValues.put(key, value)
        return contentValues
    }

    @JvmStatic
    fun builderOf(
        first: String,
        second: Int,
        third: String,
        fourth: Int,
        fifth: String
    ): StringBuilder {
        // "w", 1, "x", 2, "y" yield a builder holding "w1x2y", left open for further appends.
        val stringBuilder = StringBuilder()
        stringBuilder.append(first)
        stringBuilder.append(second)
        stringBuilder.append(third)
        stringBuilder.append(fourth)
        stringBuilder.append(fifth)
        return stringBuilder
    }
    @JvmStatic
    fun accountsIterator(): Iterator<*> {
        // The iterator is typed over Any, so callers cast each account themselves.
        return AppComponents.accountManager().getAllAccounts().iterator()
    }
    @JvmStatic
    fun logError(
        first: String,
        second: String,
        third: String,
        logger: Logger,
        throwable: Throwable
    ): Unit {
        // The three parts are joined with no separator before being logged at error level.
        logger.error(first + second + third, throwable)
    }
    /**
     * For example, position 7, subtractBase 2, multiplier 3 and base 10 give (7 - 2) * 3 + 10 =
     * 25.
     */
    @JvmStatic
    fun i(
        position: Int,
        subtractBase: Int,
        multiplier: Int,
        base: Int
    ): Int =
        (position - subtractBase) * multiplier + base
    /**
     * Ids 1 to 10 map in order from BEGIN_ARRAY to END_DOCUMENT; any other id leaves the initial
     * "null".
     */
    @JvmStatic
    fun jsonTokenName(typeId: Int): String {
        var typeName = "null"

        if (typeId == 1) {
            typeName = "BEGIN_ARRAY"
        } else if (typeId == 2) {
            typeName = "END_ARRAY"
        } else if (typeId == 3) {
            typeName = "BEGIN_OBJECT"
        } else if (typeId == 4) {
            typeName = "END_OBJECT"
        } else if (typeId == 5) {
            typeName = "NAME"
        } else if (typeId == 6) {
            typeName = "STRING"
        } else if (typeId == 7) {
            typeName = "NUMBER"
        } else if (typeId == 8) {
            typeName = "BOOLEAN"
        } else if (typeId == 9) {
            typeName = "NULL"
        } else if (typeId == 10) {
            typeName = "END_DOCUMENT"
        }

        return typeName;

    }
    /**
     * States 1 to 3 run DIRTY, SAVING, SAVED.
     */
    @JvmStatic
    fun saveStateName(state: Int): String {
        return when (state) {
            1 -> "DIRTY"
            2 -> "SAVING"
            3 -> "SAVED"
            else -> "null"
        }
    }
    @JvmStatic
    fun lockActionName(action: Int): String =
        when (action) {
            1 -> "GET_LOCK_STATUS"
            2 -> "GET_LOCK_STATUS_SYNC"
            3 -> "ACQUIRE_LOCK"
            4 -> "RELEASE_LOCK"
            5 -> "UPDATE_NOTE"
            else -> "null"
        }
    @JvmStatic
    fun operationName(operation: Int): String {
        return when (operation) {
            1 -> "MERGE"
            2 -> "ADD"
            3 -> "SUBTRACT"
            4 -> "INTERSECT"
            5 -> "EXCLUDE_INTERSECTIONS"
            else -> "null"
        }
    }
}
