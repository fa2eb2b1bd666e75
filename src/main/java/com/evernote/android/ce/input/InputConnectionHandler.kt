/*
 * Carries one input-connection call as a mutable record that can be recycled: the action kind plus
 * whichever ints, text, key event, completion, correction, content or bundle the call needs.
 * Instances come from obtain or create, which take one from the shared pool of up to 32 and
 * overwrite all its fields; releaseAll in the pool file returns them. The accessor methods expose
 * the fields under the names create uses.
 */
package com.evernote.android.ce.input

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo

data class InputConnectionHandler(

    var type: InputConnectionAction,
    var first: Int = 0,
    var second: Int = 0,
    var text: CharSequence? = null,
    var completionInfo: CompletionInfo? = null,
    var action: String? = null,
    var keyEvent: KeyEvent? = null,
    var correctionInfo: CorrectionInfo? = null,
    var inputContentInfo: Any? = null,
    var data: Bundle? = null
) {
 /**
  * The kinds of call a handler can stand for; obtain sets one on every instance it returns.
  */
 enum class InputConnectionAction {
	 BEGIN_BATCH_EDIT,
	 END_BATCH_EDIT,
	 SET_SELECTION,
	 DELETE_SURROUNDING_TEXT,
	 FINISH_COMPOSING_TEXT,
	 COMMIT_TEXT,
	 COMMIT_COMPLETION,
	 SET_COMPOSING_REGION,
	 REQUEST_CURSOR_UPDATES,
	 DELETE_SURROUNDING_TEXT_IN_CODE_POINTS,
	 SET_COMPOSING_TEXT,
	 CLEAR_META_KEY_STATES,
	 PERFORM_PRIVATE_COMMAND,
	 SEND_KEY_EVENT,
	 COMMIT_CORRECTION,
	 COMMIT_CONTENT,
	 PERFORM_EDITOR_ACTION
 }

    /**
     * Prints under the name ImeInputEvent and lists every field, including the ones obtain left
     * null.
     */
    override fun toString(): String {
        return "ImeInputEvent(type=$type, first=$first, second=$second, text=$text, " +
            "completionInfo=$completionInfo, action=$action, keyEvent=$keyEvent, " +
            "correctionInfo=$correctionInfo, inputContentInfo=$inputContentInfo, data=$data)"
    }

    /**
     * Read-only aliases follow, each returning one field unchanged; for example privateCommand
     * returns action and content returns inputContentInfo.
     */
    fun firstInt(): Int = first

    fun secondInt(): Int = second

    fun text(): CharSequence? = text

    fun completionInfo(): CompletionInfo? = completionInfo

    fun privateCommand(): String? = action

    fun keyEvent(): KeyEvent? = keyEvent

    fun correctionInfo(): CorrectionInfo? = correctionInfo

    fun content(): Any? = inputContentInfo

    fun bundle(): Bundle? = data

    companion object {
        fun obtain(
            type: InputConnectionAction,
            first: Int = 0,
            second: Int = 0,
            text: CharSequence? = null,
            completionInfo: CompletionInfo? = null,
            action: String? = null,
            keyEvent: KeyEvent? = null,
            correctionInfo: CorrectionInfo? = null,
            inputContentInfo: Any? = null,
            data: Bundle? = null
            ): InputConnectionHandler {
            // acquire returns null when the pool is empty, and a new instance is built in that
            // case; a pooled instance is reused as it is.
            val ice = pool.acquire() ?: InputConnectionHandler(type)

            // Every field is assigned, defaults included, so a recycled instance never keeps text,
            // a key event or a bundle from its last use; for example obtain(COMMIT_TEXT, text =
            // "a") leaves keyEvent null even if the pooled object held one.
            ice.type = type
            ice.first = first
            ice.second = second
            ice.text = text
            ice.completionInfo = completionInfo
            ice.action = action
            ice.keyEvent = keyEvent
            ice.correctionInfo = correctionInfo
            ice.inputContentInfo = inputContentInfo
            ice.data = data

            return ice
        }

        /** [obtain] under the names the input connection uses for the fields. */
        fun create(
            type: InputConnectionAction,
            firstInt: Int = 0,
            secondInt: Int = 0,
            text: CharSequence? = null,
            completionInfo: CompletionInfo? = null,
            privateCommand: String? = null,
            keyEvent: KeyEvent? = null,
            correctionInfo: CorrectionInfo? = null,
            content: Any? = null,
            bundle: Bundle? = null
        ): InputConnectionHandler = obtain(type, firstInt, secondInt, text, completionInfo, privateCommand, keyEvent,
            correctionInfo, content, bundle)
    }
}
