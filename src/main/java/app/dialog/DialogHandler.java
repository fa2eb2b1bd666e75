/*
 * Handler that answers every dispatched message, whatever its what or callback, with the owner's
 * onTimeout, because dispatchMessage itself is overridden.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DialogHandler extends Handler {
    final DialogOwner owner;

    DialogHandler(DialogOwner dialogOwner, Looper looper) {
        super(looper);
        this.owner = dialogOwner;
    }

    @Override
    public final void dispatchMessage(Message message) {
        this.owner.onTimeout();
    }
}
