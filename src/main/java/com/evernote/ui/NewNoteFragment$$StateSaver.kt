/*
 * Saves and restores four NewNoteFragment fields in a Bundle, layered on the parent saver, which
 * handles its own fields first in both directions. Each value is stored under a key equal to its
 * field name.
 */
package com.evernote.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.ui.note.`SingleNoteFragment$$StateSaver`
import java.util.HashMap

open class `NewNoteFragment$$StateSaver`<T : NewNoteFragment<*>> : `SingleNoteFragment$$StateSaver`<T>() {
    companion object {
        /**
         * Bundler map handed to the helper; nothing in this class adds entries to it.
         */
        private val BUNDLERS: MutableMap<String, Bundler<*>> = HashMap()

        private val HELPER: InjectionHelper

        init {
            HELPER = InjectionHelper(
                "com.evernote.ui.NewNoteFragment$\$StateSaver",
                BUNDLERS
            )
        }
    }

    override fun restore(target: T, savedInstanceState: Bundle?) {
        // The parent's fields are restored before these, matching the order used in save.
        super.restore(target, savedInstanceState)
        // Each key read here must match the key written in save, or the field is not restored from
        // the saved value.
        target.mErrorCloseApp = HELPER.getBoolean(savedInstanceState, "mErrorCloseApp")
        target.mUseDefaultBusinessCardNotebook = HELPER.getBoolean(savedInstanceState, "mUseDefaultBusinessCardNotebook")
        target.mIsSingle = HELPER.getBoolean(savedInstanceState, "mIsSingle")
        target.mSaveGuidOnSuccess = HELPER.getString(savedInstanceState, "mSaveGuidOnSuccess")
    }

    override fun save(target: T, state: Bundle) {
        // The parent writes its entries first; these four keys are then added to the same Bundle.
        super.save(target, state)
        HELPER.putBoolean(state, "mErrorCloseApp", target.mErrorCloseApp)
        HELPER.putBoolean(state, "mUseDefaultBusinessCardNotebook", target.mUseDefaultBusinessCardNotebook)
        HELPER.putBoolean(state, "mIsSingle", target.mIsSingle)
        HELPER.putString(state, "mSaveGuidOnSuccess", target.mSaveGuidOnSuccess)
    }
}
