/*
 * Callback contract with a single method that receives a NoteListFragment.
 */
package com.evernote.ui

interface NoteListVisitor {

    fun visit(noteListFragment: NoteListFragment)
}
