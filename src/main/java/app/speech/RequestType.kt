/*
 * Maps the three request kinds to integer codes 1 through 3.
 */
package app.speech

enum class RequestType(val value: Int) {
    YX(1),
    MP(2),
    REQUEST_TYPE_3(3)
}
