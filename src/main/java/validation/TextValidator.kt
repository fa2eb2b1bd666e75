package validation

/**
 * Limits of a workspace's texts: the title must have visible text and at most 100 characters, the
 * description at most 2000 characters.
 */
object TextValidator {

    private const val MAX_TITLE_LENGTH = 100
    private const val MAX_DESCRIPTION_LENGTH = 2000

    @JvmStatic
    fun isValidTitle(title: String?): Boolean =
        title != null && title.isNotBlank() && title.trim().length <= MAX_TITLE_LENGTH

    @JvmStatic
    fun isValidDescription(description: String?): Boolean =
        description == null || description.length <= MAX_DESCRIPTION_LENGTH
}
