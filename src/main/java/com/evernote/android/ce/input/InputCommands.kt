/*
 * Extra editing helpers, beyond standard InputConnection calls, implemented by
 * BatchingInputConnection.
 */
package com.evernote.android.ce.input

interface InputCommands {
    fun getTextBeforeCursorOrEmpty(length: Int): CharSequence

    fun setSelectionAndBackspace(start: Int, end: Int): Boolean

    fun sendBackspace(): Boolean

    fun restartInput2()
}
