/*
 * Copies the three @State fields of NotebookPickerFragment between the fragment and a Bundle,
 * under keys equal to the field names, through an InjectionHelper keyed by this class's name.
 */
package com.evernote.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `NotebookPickerFragment$$StateSaver`<T : NotebookPickerFragment> : Injector.Object<T>() {
    companion object {
        /**
         * No custom bundlers are registered; the fields are two booleans and a string.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.evernote.ui.NotebookPickerFragment\$\$StateSaver", BUNDLERS)
    }

    override fun restore(target: T, state: Bundle) {
        val helper = HELPER
        target.mFilteringMode = helper.getBoolean(state, "mFilteringMode")
        target.mAccountViewSwitched = helper.getBoolean(state, "mAccountViewSwitched")
        // Restore and save use the same keys, so renaming a field means changing both methods.
        target.mFilterText = helper.getString(state, "mFilterText")
    }

    override fun save(target: T, state: Bundle) {
        val helper = HELPER
        helper.putBoolean(state, "mFilteringMode", target.mFilteringMode)
        helper.putBoolean(state, "mAccountViewSwitched", target.mAccountViewSwitched)
        helper.putString(state, "mFilterText", target.mFilterText)
    }
}
