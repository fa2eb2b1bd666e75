/*
 * Reads the system's default input method id and maps it to a known keyboard, keeping an
 * unrecognised id by wrapping it.
 */
package app.keyboard

import android.content.Context
import android.provider.Settings

internal class DefaultImeResolver(private val context: Context) : ImeResolver {
    override fun getKeyboard(): SupportedImeKeyboard {
        val id = Settings.Secure.getString(context.contentResolver, "default_input_method")

        val keyboard =
                if (id.isNullOrEmpty()) {
                    ImeKeyboard.UNKNOWN
                } else {
                    val known = ImeKeyboard.Companion.fromId(id)
                    // An id missing from the table becomes a NamedImeKeyboard that holds the raw
                    // id.
                    if (known != ImeKeyboard.UNKNOWN) known else NamedImeKeyboard(id)
                }

        return keyboard
    }
}
