package intenthelper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * An explicit intent for [cls] carrying [extras] (name to value). Supported values: null (stored
 * as a null String), String, CharSequence, Int, Long, Boolean, Float, Double, Short, Byte, Char,
 * Bundle, Parcelable, Serializable, and arrays of String/Int/Long; anything else is an error.
 */
fun intentForClass(context: Context, cls: Class<*>, vararg extras: Pair<String, Any?>): Intent {
    val intent = Intent(context, cls)
    for ((key, value) in extras) {
        when (value) {
            null -> intent.putExtra(key, null as String?)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Byte -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is Array<*> -> {
                if (!value.isArrayOf<String>()) {
                    throw IllegalArgumentException("extra $key: unsupported array type")
                }
                val strings = Array(value.size) { value[it] as String }
                intent.putExtra(key, strings)
            }
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("extra $key: unsupported type ${value.javaClass.name}")
        }
    }
    return intent
}
