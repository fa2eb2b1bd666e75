/*
 * Maps word, smoothed word and punctuation to integer codes 1 to 3.
 */
package app.speech

enum class TextType(val value: Int) {
    TYPE_WORD(1),
    TYPE_SMOOTH_WORD(2),
    TYPE_PUNCTUATION(3)
}
