/*
 * Common type for known and named keyboards, convertible to an ImeKeyboard or null.
 */
package app.keyboard

internal interface SupportedImeKeyboard {
    fun toSupportedImeKeyboard(): ImeKeyboard?

    companion object {
        const val NONE = 0
    }
}
