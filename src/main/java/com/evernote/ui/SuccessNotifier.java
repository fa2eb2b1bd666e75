/*
 * Posted to the UI thread after confirmCreate accepts a new notebook; reports onFinished(true).
 */
package com.evernote.ui;

class SuccessNotifier implements Runnable {
    final NotebookSubmitRunnable submit;

    SuccessNotifier(NotebookSubmitRunnable submit) {
        this.submit = submit;
    }

    @Override
    public void run() {
        submit.listener.callback.onFinished(true);
    }
}
