/*
 * Usage stage, each stage paired with an integer code from 0 to 2.
 */
package usage

enum class UsageState(val code: Int) {
    USE_NOT_START(0),
    USING(1),
    USE_END(2)
}
