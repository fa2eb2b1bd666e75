package com.evernote.ui.search

import com.evernote.ui.EvernoteFragment

/**
 * The refine-search screen shown while a search is being edited. Screens check for it to keep the
 * drawer toggle in the toolbar; this version has no refine screen of its own, so no instance is
 * ever shown.
 */
class RefineSearchFragment : EvernoteFragment() {
    override fun getFragmentName(): String = "RefineSearchFragment"
}
