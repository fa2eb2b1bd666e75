package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from renaming these properties, which are matched to the editor's lowercase
 * command names through the SerializedName annotations. Defaults decide the state before the editor reports:
 * most commands start enabled, while annotate, mergecells, migratetable, undo, redo and task start
 * disabled.
 */
@Keep
class TalroLinStyleEnabledState(

    var annotate: Boolean = false,

    var heading: Boolean = true,

    @SerializedName("insertorderedlist")
    var insertOrderedList: Boolean = true,

    @SerializedName("insertunorderedlist")
    var insertUnorderedList: Boolean = true,

    @SerializedName("inserttodolist")
    var insertTodoList: Boolean = true,

    @SerializedName("inserttodo")
    var insertTodo: Boolean = true,

    @SerializedName("inserttable")
    var insertTable: Boolean = true,

    @SerializedName("mergecells")
    var mergeCells: Boolean = false,

    @SerializedName("migratetable")
    var migratetable: Boolean = false,

    @SerializedName("inserthorizontalrule")
    var insertHorizontalRule: Boolean = true,

    @SerializedName("codeblock")
    var codeBlock: Boolean = true,

    @SerializedName("blockquote")
    var blockQuote: Boolean = true,

    @SerializedName("callout")
    var callOut: Boolean = true,

    @SerializedName("code")
    var code: Boolean = true,

    @SerializedName("undo")
    var undo: Boolean = false,

    @SerializedName("redo")
    var redo: Boolean = false,

    @SerializedName("task")
    var task: Boolean = false,

    @SerializedName("createlink")
    var createLink: Boolean = true,

    @SerializedName("crypt")
    var crypt: Boolean = true,

    @SerializedName("indent")
    var indent: Boolean = true,

    @SerializedName("outdent")
    var outdent: Boolean = true,

    @SerializedName("justifyleft")
    var justifyLeft: Boolean = true,

    @SerializedName("justifyright")
    var justifyRight: Boolean = true,

    @SerializedName("justifycenter")
    var justifyCenter: Boolean = true,

    @SerializedName("justifyfull")
    var justifyFull: Boolean = true

)
