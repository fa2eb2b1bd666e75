/*
 * Maps pen and short or long speech kinds to string codes.
 */
package app.speech

enum class Bit3Type(val value:String) {
    BIT3_PEN("1"),
    BIT3_SHORT_SPEECH("1"),
    BIT3_LONG_SPEECH("2")
}
