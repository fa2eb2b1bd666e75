package inputhandler

import app.keyboard.SupportedImeKeyboard
import com.evernote.android.ce.input.InputConnectionHandler
import kotlin.reflect.KClass

/**
 * Rewrites a batch of queued input connection calls for a keyboard that needs it (for example one
 * that sends a known sequence the editor must see differently).
 */
internal interface InputEventHandler {

    /**
     * @param batch the queued calls, BEGIN_BATCH_EDIT first
     * @param keyboard the current keyboard, if known
     * @param lastHandler the handler that took the enclosing batch, if any
     * @return true if this handler dealt with the whole batch; it is then not run as queued
     */
    fun handle(
        batch: MutableList<InputConnectionHandler>,
        keyboard: SupportedImeKeyboard?,
        lastHandler: KClass<out InputEventHandler>?
    ): Boolean
}
