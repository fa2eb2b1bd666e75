package content

/** A kind of note the app post-processes, known by its content class and a numeric type id. */
abstract class ContentClassBase {
    abstract fun getContentClass(): ContentClass

    abstract fun getTypeId(): Int

    /** The content_class text of such notes. */
    fun getValue(): String = getContentClass().value
}
