/*
 * Posted to the UI thread when notebook submission throws; unless the dialog's fragment is set and
 * detached, it reports onFinished with the dialog's newNotebook flag, then clears the submitting
 * state.
 */
package com.evernote.ui;

class FailureNotifier implements Runnable {
    final NotebookSubmitRunnable submit;

    FailureNotifier(NotebookSubmitRunnable submit) {
        this.submit = submit;
    }

    @Override
    public void run() {
        if (submit.listener.dialog.fragment != null && !submit.listener.dialog.fragment.isAttachedToActivity()) {
            return;
        }
        submit.listener.callback.onFinished(submit.listener.dialog.newNotebook);
        submit.listener.callback.onSubmitting(false);
    }
}
