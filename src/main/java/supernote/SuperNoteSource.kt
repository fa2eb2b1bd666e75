package supernote

/** Values of the "SOURCE" extra that tell the super-note screen where the note was opened from. */
object SuperNoteSource {
    /** The note was just created from a template in the template gallery. */
    const val FROM_TEMPLATE = "obnevio.supernote.template"
}
