/*
 * Creates the owner's dialog on first run, applying the owner's cancelable flag only at that
 * point, and shows it when it is hidden.
 */
package app.dialog;

final class ShowDialogTask implements Runnable {
    final DialogOwner owner;

    ShowDialogTask(DialogOwner dialogOwner) {
        this.owner = dialogOwner;
    }

    @Override
    public final void run() {
        if (this.owner.dialog == null) {
            DialogOwner dialogOwner = this.owner;
            dialogOwner.dialog = dialogOwner.new OwnerDialog(dialogOwner.context);
            this.owner.dialog.setCancelable(this.owner.cancelable);
        }
        try {
            // Message 1 is queued only when show() actually runs, so repeated runs while the
            // dialog is visible add no extra timeouts.
            if (!this.owner.dialog.isShowing()) {
                this.owner.dialog.show();
                // the handler reports the timeout back to the owner after 15 seconds
                this.owner.handler.sendEmptyMessageDelayed(1, 15000);
            }
        } catch (Exception unused) {
        }
    }
}
