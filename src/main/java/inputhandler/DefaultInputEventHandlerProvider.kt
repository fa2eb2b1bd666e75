package inputhandler

import com.evernote.android.ce.input.InputCommands

/**
 * The batch handlers an input connection consults, in order. No keyboard quirk is handled here:
 * batches run on the wrapped connection as the keyboard sent them.
 */
internal object DefaultInputEventHandlerProvider {

    fun createHandlers(commands: InputCommands): List<InputEventHandler> = emptyList()
}
