package notes

/**
 * Flags of a note's content class (see content.ContentClass.pesoFlag()).
 */
object NoteResourceUtil {

    /** Set in a content class's flags when the note was made with the PESO editor. */
    const val PESO_FLAG = 1

    @JvmStatic
    fun isPesoFlagSet(flags: Int): Boolean = flags and PESO_FLAG != 0
}
