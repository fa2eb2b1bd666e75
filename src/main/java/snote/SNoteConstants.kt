package snote

/**
 * Values of the "SOURCE" and "CONTENT_CLASS" extras (and of NoteAttributes.source) for notes made
 * by the super-note and mind-map editors and the entry points that create them.
 */
object SNoteConstants {
    /** Content class of a mind-map note (same value as content.ContentClass.MINDMAP). */
    const val M_NOTE_CONTENT_CLASS = "obnevio.mindmap"
    const val CONTENT_CLASS_MIND_mapping = M_NOTE_CONTENT_CLASS

    /** Source of a super note (same value as content.ContentClass.SUPER_NOTE). */
    const val SOURCE_SUPERNOTE = "obnevio.supernote"
    /** Source of a super note created inside the app. */
    const val S_NOTE_INTERNAL = SOURCE_SUPERNOTE
    /** Source passed on when a super note is opened from the editor; extractSource keeps it as is. */
    const val EXTRA_VALUE = "obnevio.peso"
    const val SOURCE_VALUE = EXTRA_VALUE

    /**
     * Source of a super note created from a shortcut (the create-super-note link): a super note's
     * source, which extractSource keeps and the note keeps as its kind.
     */
    const val SOURCE_SHORTCUT = SOURCE_SUPERNOTE
    /** Source of a note created from the skittle (floating new-note) button. */
    const val SOURCE_SKITTLE = "obnevio.skittle"
    /** Source of a note created from content shared into the app. */
    const val SHARED_SOURCE = "obnevio.shared"
}
