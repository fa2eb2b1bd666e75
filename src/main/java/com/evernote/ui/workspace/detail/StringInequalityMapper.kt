package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

/**
 * Maps a [String] to true if it is not equal to [excludedValue], false otherwise.
 */
internal class StringInequalityMapper(private val excludedValue: String) : Function<String, Boolean> {
    /**
     * Maps a string to true when it differs from excludedValue and to false when it matches.
     */
    override fun apply(t: String): Boolean = t != excludedValue

}
