/*
 * Events a form dialog can emit: a text change for an element id, or nothing.
 */
package com.evernote.android.ce.formdialogrequest

sealed class FormDialogEvent {

    data class TextChanged(val id: String, val text: String) : FormDialogEvent()

    object Empty : FormDialogEvent()
}
