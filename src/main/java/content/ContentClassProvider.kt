package content

/** Supplies the content class (and its numeric code) that a kind of generated note gets. */
abstract class ContentClassProvider {
    abstract fun getCode(): Int

    abstract fun getContentClass(): ContentClass

    /** The content_class text of such notes. */
    fun getValue(): String = getContentClass().value
}
