/*
 * Single-entry enum whose only constant carries the string code "yx".
 */
package app.speech

enum class BitOneTwoType(val value:String) {
    BIT_1_2_YX("yx")
}
