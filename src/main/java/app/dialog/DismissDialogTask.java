/*
 * Dismisses the owner's dialog only if it exists and is showing, first removing the pending
 * timeout message 1 so onTimeout does not fire afterwards; failures are ignored.
 */
package app.dialog;

final class DismissDialogTask implements Runnable {
    final DialogOwner owner;

    DismissDialogTask(DialogOwner dialogOwner) {
        this.owner = dialogOwner;
    }

    @Override
    public final void run() {
        if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
            try {
                this.owner.handler.removeMessages(1);
                this.owner.dialog.dismiss();
            } catch (Exception unused) {
            }
        }
    }
}
