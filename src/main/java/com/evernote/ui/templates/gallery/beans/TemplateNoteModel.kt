package com.evernote.ui.templates.gallery.beans

/**
 * One note of a template as the template JSON holds it (read with Gson): the note's ENML
 * content, its title, the template's id for the note, and the editor it is meant for ("PESO" for
 * the super-note editor).
 */
class TemplateNoteModel {
    var noteId: String? = null
    var title: String? = null
    var content: String? = null
    var editorType: String? = null
}
