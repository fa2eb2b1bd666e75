/*
 * Callback contract with a single method that receives a NotebookFragment.
 */
package com.evernote.ui

import com.evernote.ui.notebook.NotebookFragment

interface NotebookFragmentVisitor {

    fun visit(notebookFragment: NotebookFragment)
}
