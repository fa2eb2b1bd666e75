/*
 * Source of the current keyboard; implementations may return null.
 */
package app.keyboard

internal interface ImeResolver {
    fun getKeyboard(): SupportedImeKeyboard?
}
