/*
 * Holds one string in memory for the whole process; it is empty until set and again after clear.
 */
package app.prefs

object SharedString {
    private var value: String = ""

    fun set(value: String) {
        this.value = value
    }

    fun get(): String = value

    fun clear() {
        value = ""
    }
}
