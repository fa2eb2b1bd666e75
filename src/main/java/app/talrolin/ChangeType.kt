/*
 * Enumerates three kinds of change, each paired with a lowercase string value.
 */
package app.talrolin

enum class ChangeType(val value: String) {
    INSERT("insert"),
    TRANSFORM("transform"),
    UPDATE("update")
}
