/*
 * Holds a raw IME id; conversion reruns ImeKeyboard.fromId on it.
 */
package app.keyboard

internal class NamedImeKeyboard(private val imeId: String) : SupportedImeKeyboard {
    override fun toSupportedImeKeyboard(): ImeKeyboard {
        return ImeKeyboard.Companion.fromId(imeId)
    }
}
