package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep
import ze.a_2

/**
 * Keep stops shrinking from renaming these properties, which are matched to the editor's lowercase
 * command names through the a_2 annotations. Defaults decide the state before the editor reports:
 * most commands start enabled, while annotate, mergecells, migratetable, undo, redo and task start
 * disabled.
 */
@Keep
class TalroLinStyleEnabledState(

    var annotate: Boolean = false,

    var heading: Boolean = true,

    @a_2("insertorderedlist")
    var insertOrderedList: Boolean = true,

    @a_2("insertunorderedlist")
    var insertUnorderedList: Boolean = true,

    @a_2("inserttodolist")
    var insertTodoList: Boolean = true,

    @a_2("inserttodo")
    var insertTodo: Boolean = true,

    @a_2("inserttable")
    var insertTable: Boolean = true,

    @a_2("mergecells")
    var mergeCells: Boolean = false,

    @a_2("migratetable")
    var migratetable: Boolean = false,

    @a_2("inserthorizontalrule")
    var insertHorizontalRule: Boolean = true,

    @a_2("codeblock")
    var codeBlock: Boolean = true,

    @a_2("blockquote")
    var blockQuote: Boolean = true,

    @a_2("callout")
    var callOut: Boolean = true,

    @a_2("code")
    var code: Boolean = true,

    @a_2("undo")
    var undo: Boolean = false,

    @a_2("redo")
    var redo: Boolean = false,

    @a_2("task")
    var task: Boolean = false,

    @a_2("createlink")
    var createLink: Boolean = true,

    @a_2("crypt")
    var crypt: Boolean = true,

    @a_2("indent")
    var indent: Boolean = true,

    @a_2("outdent")
    var outdent: Boolean = true,

    @a_2("justifyleft")
    var justifyLeft: Boolean = true,

    @a_2("justifyright")
    var justifyRight: Boolean = true,

    @a_2("justifycenter")
    var justifyCenter: Boolean = true,

    @a_2("justifyfull")
    var justifyFull: Boolean = true

)
