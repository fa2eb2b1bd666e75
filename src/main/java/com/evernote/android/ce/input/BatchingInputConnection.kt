/*
 * Sits between an input method and an editor's InputConnection, deferring write calls so whole
 * batch edits can be handed to pluggable event handlers before they reach the editor.
 * beginBatchEdit pushes a new command list onto a stack, each write call is appended to the
 * innermost list or run at once when none is open, and endBatchEdit pops that list and offers it
 * to the handlers from DefaultInputEventHandlerProvider. If no handler claims the list, its
 * commands are replayed in order on the wrapped connection. Read calls first flush every open
 * batch when the detected keyboard requires it, so they see the edits queued so far.
 */
package com.evernote.android.ce.input

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.InputMethodManager
import app.keyboard.ImeKeyboard
import app.keyboard.ImeResolver
import app.keyboard.SupportedImeKeyboard
import inputhandler.DefaultInputEventHandlerProvider
import inputhandler.InputEventHandler
import kotlin.reflect.KClass

class BatchingInputConnection internal constructor(
    val inputConnection: InputConnection,
    private val view: View,
    imeKeyboardResolver: ImeResolver
) : InputConnectionWrapper(inputConnection, false), InputCommands {

    /**
     * Resolves the current keyboard once, on first use; inside the lambda the name refers to the
     * constructor's ImeResolver, not to this property.
     */
    private val imeKeyboardResolver by lazy {
        imeKeyboardResolver.getKeyboard()
    }

    /**
     * Maps the resolved keyboard to a SupportedImeKeyboard, falling back to UNKNOWN when
     * resolution gave null; computed without synchronization, unlike the other lazy fields.
     */
    private val imeKeyboard by lazy(LazyThreadSafetyMode.NONE) {
        this.imeKeyboardResolver?.toSupportedImeKeyboard() ?: ImeKeyboard.UNKNOWN
    }

    /**
     * The handlers are built with this wrapper as their argument and are asked in list order to
     * claim each finished batch.
     */
    private val inputEventHandlers by lazy {
        DefaultInputEventHandlerProvider.createHandlers(this)
    }

    private val inputMethodManager by lazy {
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Stack of open batches, innermost last; each list starts with its BEGIN_BATCH_EDIT command
     * and gets END_BATCH_EDIT only when endBatchEdit pops it.
     */
    private val batches = mutableListOf<MutableList<InputConnectionHandler>>()

    /**
     * Class of the handler that claimed the previous batch while an outer batch was still open,
     * passed to the handlers as context; reset to null whenever batches are replayed directly or
     * flushed.
     */
    private var lastHandler: KClass<out InputEventHandler>? = null

    // Runs every queued batch right away, when the keyboard needs it or when forced.
    private fun flushBatches(reason: String, force: Boolean = false) {
        // For a keyboard whose flushingCommandsRequired is false, nothing runs unless force is
        // set, so reads then see the editor without the queued edits.
        if (batches.isNotEmpty() && (imeKeyboard.flushingCommandsRequired || force)) {
            val localBatches = batches.toList()

            // The stack is copied and cleared before running, so any command sent through this
            // wrapper meanwhile runs at once, and a later endBatchEdit finds no batch and forwards
            // END_BATCH_EDIT directly, closing the batch edit opened by each replayed
            // BEGIN_BATCH_EDIT.
            batches.clear()

            // Batches run outermost first; each goes to the handlers and is replayed command by
            // command only if none claims it.
            localBatches.forEach { commands ->
                if (!tryHandleBatch(commands)) {
                    commands.forEach {
                        it.execute()
                    }
                    commands.releaseAll()
                }
            }

            // Cleared because the batches that the recorded handler belonged to no longer exist.
            lastHandler = null
        }
    }

    // Queues the command into the given batch, or runs it at once when there is no open batch.
    private fun addCommand(h: InputConnectionHandler, list: MutableList<InputConnectionHandler>? = batches.lastOrNull()) {
        when (list) {
            // Example: with no beginBatchEdit pending, commitText reaches the wrapped connection
            // immediately.
            null -> h.execute()
            else -> list.add(h)
        }
    }

    /**
     * Offers a finished batch to each handler in order and stops at the first that returns true.
     * The fold returns its accumulator unchanged, so every handler receives the same
     * previous-handler class read from the field at the start. A claiming handler's list is
     * released and its class kept only while an outer batch stays open; false tells the caller to
     * replay the commands.
     */
    private fun tryHandleBatch(list: MutableList<InputConnectionHandler>): Boolean {
        inputEventHandlers.fold(lastHandler) { lastHandler, handler ->
            if (handler.handle(list, imeKeyboardResolver, lastHandler)) {
                list.releaseAll()
                this.lastHandler = if (batches.isNotEmpty()) handler::class else null
                return true
            }
            lastHandler
        }

        return false
    }

    /**
     * Lint's API-level check is suppressed for the newer InputConnection calls in this dispatch.
     */
    @SuppressLint("NewApi")
    private fun InputConnectionHandler.execute() = try {
        when (type) {
            InputConnectionHandler.InputConnectionAction.BEGIN_BATCH_EDIT -> inputConnection.beginBatchEdit()
            InputConnectionHandler.InputConnectionAction.END_BATCH_EDIT -> inputConnection.endBatchEdit()
            InputConnectionHandler.InputConnectionAction.PERFORM_PRIVATE_COMMAND -> inputConnection.performPrivateCommand(
                privateCommand(),
                bundle()
            )
            InputConnectionHandler.InputConnectionAction.SEND_KEY_EVENT -> inputConnection.sendKeyEvent(keyEvent())
            InputConnectionHandler.InputConnectionAction.CLEAR_META_KEY_STATES -> inputConnection.clearMetaKeyStates(firstInt())
            InputConnectionHandler.InputConnectionAction.COMMIT_COMPLETION -> inputConnection.commitCompletion(completionInfo())
            InputConnectionHandler.InputConnectionAction.COMMIT_CONTENT -> inputConnection.commitContent(content() as InputContentInfo, firstInt(), bundle())
            InputConnectionHandler.InputConnectionAction.COMMIT_CORRECTION -> inputConnection.commitCorrection(correctionInfo())
            InputConnectionHandler.InputConnectionAction.COMMIT_TEXT -> inputConnection.commitText(text(), firstInt())
            InputConnectionHandler.InputConnectionAction.DELETE_SURROUNDING_TEXT -> inputConnection.deleteSurroundingText(firstInt(), secondInt())
            InputConnectionHandler.InputConnectionAction.DELETE_SURROUNDING_TEXT_IN_CODE_POINTS -> inputConnection.deleteSurroundingTextInCodePoints(firstInt(), secondInt())
            InputConnectionHandler.InputConnectionAction.FINISH_COMPOSING_TEXT -> inputConnection.finishComposingText()
            InputConnectionHandler.InputConnectionAction.PERFORM_EDITOR_ACTION -> inputConnection.performEditorAction(firstInt())
            InputConnectionHandler.InputConnectionAction.REQUEST_CURSOR_UPDATES -> inputConnection.requestCursorUpdates(firstInt())
            InputConnectionHandler.InputConnectionAction.SET_COMPOSING_REGION -> inputConnection.setComposingRegion(firstInt(), secondInt())
            InputConnectionHandler.InputConnectionAction.SET_COMPOSING_TEXT -> inputConnection.setComposingText(text(), firstInt())
            InputConnectionHandler.InputConnectionAction.SET_SELECTION -> inputConnection.setSelection(firstInt(), secondInt())
        }
    } catch (t: Throwable) {
        false
    }

    /**
     * Asks the InputMethodManager to restart input for the host view, outside the batch queue.
     */
    override fun restartInput2() {
        inputMethodManager.restartInput(view)
    }

    /**
     * Sends a DEL key down and up straight to the view, bypassing the queue; the up event is sent
     * only if the down event was handled, and true means both were.
     */
    override fun sendBackspace(): Boolean =
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
            view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))

    /**
     * Always returns true; the new batch becomes innermost and holds its BEGIN_BATCH_EDIT, which
     * reaches the editor only when the batch is replayed.
     */
    override fun beginBatchEdit(): Boolean {
        val array = mutableListOf<InputConnectionHandler>()
        batches.add(array)
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.BEGIN_BATCH_EDIT), array)
        return true
    }

    /**
     * The selection goes straight to the wrapped connection, so it is not ordered after commands
     * still waiting in an open batch.
     */
    override fun setSelectionAndBackspace(start: Int, end: Int): Boolean {
        inputConnection.setSelection(start, end)
        return sendBackspace()
    }

    /**
     * Like the other write overrides, returns true at once even when the command is only queued,
     * so the caller never sees the editor's own result.
     */
    override fun clearMetaKeyStates(states: Int): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.CLEAR_META_KEY_STATES, states))
        return true
    }

    /**
     * Forces out every open batch, whatever the keyboard, before the connection closes, so no
     * queued edit is left behind.
     */
    override fun closeConnection() {
        flushBatches("closeConnection", force = true)
        super.closeConnection()
    }

    override fun commitCompletion(text: CompletionInfo?): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.COMMIT_COMPLETION, completionInfo = text))
        return true
    }

    override fun commitContent(inputContentInfo: InputContentInfo, flags: Int, opts: Bundle?): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.COMMIT_CONTENT, firstInt = flags, content = inputContentInfo, bundle = opts))
        return true
    }

    override fun commitCorrection(correctionInfo: CorrectionInfo?): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.COMMIT_CORRECTION, correctionInfo = correctionInfo))
        return true
    }

    override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.COMMIT_TEXT, firstInt = newCursorPosition, text = text))
        return true
    }

    /**
     * Reads directly with flags 0 and no flush, so queued edits are not reflected; a null result
     * becomes the empty sequence.
     */
    override fun getTextBeforeCursorOrEmpty(length: Int): CharSequence =
        inputConnection.getTextBeforeCursor(length, 0) ?: ""

    /**
     * Flushes first so the returned text includes queued edits when the keyboard needs that.
     */
    override fun getTextBeforeCursor(n: Int, flags: Int): CharSequence? {
        flushBatches("getTextBeforeCursor")
        return super.getTextBeforeCursor(n, flags)
    }

    override fun getTextAfterCursor(n: Int, flags: Int): CharSequence? {
        flushBatches("getTextAfterCursor")
        return super.getTextAfterCursor(n, flags)
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.DELETE_SURROUNDING_TEXT, beforeLength, afterLength))
        return true
    }

    override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.DELETE_SURROUNDING_TEXT_IN_CODE_POINTS, beforeLength, afterLength))
        return true
    }

    /**
     * Pops the innermost batch and closes it with END_BATCH_EDIT. Example: begin, commitText, end
     * leaves [BEGIN, COMMIT_TEXT, END], which goes to the handlers or is replayed in that order.
     * With no open batch, addCommand runs END_BATCH_EDIT at once and true is returned.
     */
    override fun endBatchEdit(): Boolean {
        val batch = batches.removeLastOrNull()
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.END_BATCH_EDIT), batch)

        if (batch == null) {
            return true
        } else if (tryHandleBatch(batch)) {
            // A handler consumed and released the commands, so none of them are replayed here.
            return true
        } else {
            // Unclaimed batch: replay it in order, release the list and drop the handler context,
            // even if an outer batch is still open.
            batch.forEach {
                it.execute()
            }
            batch.releaseAll()
            lastHandler = null
            return true
        }
    }

    override fun finishComposingText(): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.FINISH_COMPOSING_TEXT))
        return true
    }

    override fun getCursorCapsMode(reqModes: Int): Int {
        flushBatches("getCursorCapsMode")
        return super.getCursorCapsMode(reqModes)
    }

    override fun getExtractedText(request: ExtractedTextRequest?, flags: Int): ExtractedText? {
        flushBatches("getExtractedText")
        return super.getExtractedText(request, flags)
    }

    override fun getHandler(): Handler? {
        flushBatches("getHandler")
        return super.getHandler()
    }

    override fun getSelectedText(flags: Int): CharSequence? {
        flushBatches("getSelectedText")
        return super.getSelectedText(flags)
    }

    /**
     * Context menu actions go to the editor directly, after pending batches are flushed, rather
     * than being queued.
     */
    override fun performContextMenuAction(id: Int): Boolean {
        flushBatches("performContextMenuAction")
        return super.performContextMenuAction(id)
    }

    override fun performEditorAction(editorAction: Int): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.PERFORM_EDITOR_ACTION, editorAction))
        return true
    }

    override fun performPrivateCommand(action: String?, data: Bundle?): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.PERFORM_PRIVATE_COMMAND, privateCommand = action, bundle = data))
        return true
    }

    override fun reportFullscreenMode(enabled: Boolean): Boolean {
        flushBatches("reportFullscreenMode")
        return super.reportFullscreenMode(enabled)
    }

    override fun requestCursorUpdates(cursorUpdateMode: Int): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.REQUEST_CURSOR_UPDATES, cursorUpdateMode))
        return true
    }

    override fun sendKeyEvent(event: KeyEvent?): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.SEND_KEY_EVENT, keyEvent = event))
        return true
    }

    override fun setComposingRegion(start: Int, end: Int): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.SET_COMPOSING_REGION, firstInt = start, secondInt = end))
        return true
    }

    override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean {
        // For Gboard every open batch is forced out first; the stack is then empty, so this
        // composing text runs at once instead of being queued, and the enclosing endBatchEdit
        // forwards END_BATCH_EDIT directly.
        if (imeKeyboard == ImeKeyboard.GBOARD) flushBatches("setComposingText Gboard", force = true)
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.SET_COMPOSING_TEXT, firstInt = newCursorPosition, text = text))
        return true
    }

    override fun setSelection(start: Int, end: Int): Boolean {
        addCommand(InputConnectionHandler.create(InputConnectionHandler.InputConnectionAction.SET_SELECTION, firstInt = start, secondInt = end))
        return true
    }

    /**
     * Flushes before retargeting; afterwards the super read calls use the new target, while queued
     * commands still run on the inputConnection given at construction.
     */
    override fun setTarget(target: InputConnection?) {
        flushBatches("setTarget")
        super.setTarget(target)
    }
}
