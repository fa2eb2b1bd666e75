/*
 * Collects call arguments after an opening written by its caller; hasArgs puts a comma before
 * every argument but the first, and build adds the closing parenthesis.
 */
package app.bridge

internal class ScriptBuilder {

    internal val builder = StringBuilder()
    private var hasArgs = false

    fun build(): String {
        builder.append(")")
        return builder.toString()
    }

    fun appendString(str: String) {
        if (hasArgs) {
            builder.append(",")
        }
        builder.append(str)
        hasArgs = true
    }

    fun appendBoolean(value: Boolean) {
        if (hasArgs) {
            builder.append(",")
        }
        builder.append(value)
        hasArgs = true
    }
}
