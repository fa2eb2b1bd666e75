/*
 * Maps the begin and end markers to the codes "0" and "1".
 */
package app.speech

enum class Bit4Type(val value:String) {
    BIT4_BEGIN("0"),
    BIT4_END("1")
}
