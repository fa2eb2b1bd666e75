package app.validation

import java.util.regex.Pattern

/**
 * Checks a space's name and description before they are sent: a name is 1 to 100 characters
 * without control characters or line breaks and without leading or trailing spaces (the rule of
 * notebook names); a description may be empty and holds at most 200 characters without control
 * characters other than line breaks.
 */
object WorkspaceValidator {

    private val NAME = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")

    private const val DESCRIPTION_MAX = 200

    @JvmStatic
    fun isValidName(name: String?): Boolean = name != null && NAME.matcher(name).matches()

    @JvmStatic
    fun isValidDescription(description: String?): Boolean {
        if (description == null) {
            return true
        }
        if (description.length > DESCRIPTION_MAX) {
            return false
        }
        return description.none { Character.isISOControl(it) && it != '\n' }
    }
}
