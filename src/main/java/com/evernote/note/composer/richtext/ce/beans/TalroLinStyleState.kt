package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

/**
 * Which formatting is active at the editor's selection, as the editor reports it (its "state"
 * JSON). Everything starts off.
 */
@Keep
class TalroLinStyleState(
    var bold: Boolean = false,
    var italic: Boolean = false,
    var underline: Boolean = false,
    var strikeThrough: Boolean = false,
    var justifyLeft: Boolean = false,
    var justifyRight: Boolean = false,
    var justifyCenter: Boolean = false,
    var justifyFull: Boolean = false,
    var blockQuote: Boolean = false,
    var codeBlock: Boolean = false,
    var insertOrderedList: Boolean = false,
    var insertUnorderedList: Boolean = false,
    var insertTodoList: Boolean = false,
    var subscript: Boolean = false,
    var superscript: Boolean = false
)
