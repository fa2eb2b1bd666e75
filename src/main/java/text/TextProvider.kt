package text

/**
 * Supplies a piece of text on demand.
 */
interface TextProvider {
    fun getText(): String
}
