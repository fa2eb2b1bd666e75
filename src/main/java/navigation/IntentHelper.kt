/*
 * Makes an explicit intent for cls and puts each key/value pair into its extras, choosing the
 * putExtra overload from the value's runtime type. The first matching branch wins, so a value that
 * is both Parcelable and Serializable goes in as Parcelable.
 */
package navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Builds an explicit intent for a screen with its extras given as name/value pairs.
 */
object IntentHelper {
    @JvmStatic
    fun createIntent(context: Context, cls: Class<*>, params: Array<Pair<String, Any?>>): Intent {
        val intent = Intent(context, cls)
        // Pairs go in array order, so a repeated key ends up with its last value; an empty array
        // leaves the bare explicit intent.
        params.forEach { (key, value) ->
            when (value) {
                // A null value is stored through the Serializable overload, so the key is present
                // with a null value rather than left out.
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                is IntArray -> intent.putExtra(key, value)
                is LongArray -> intent.putExtra(key, value)
                is BooleanArray -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }
}
