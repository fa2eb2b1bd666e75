/*
 * Worker-thread half of the notebook create/rename dialog, started by PositiveClickListener with a
 * trimmed name. It stops if the fragment is detached, lets confirmCreate take over new notebooks,
 * and otherwise tracks creation, checks whether the name exists and hands everything to
 * onSubmitted.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker;

class NotebookSubmitRunnable implements Runnable {
    final PositiveClickListener listener;
    final boolean business;
    final String name;
    final boolean offline;

    NotebookSubmitRunnable(PositiveClickListener PositiveClickListener, boolean business, String theName, boolean offline) {
        this.listener = PositiveClickListener;
        this.business = business;
        this.name = theName;
        this.offline = offline;
    }

    @Override
    public void run() {
        try {
            if (listener.dialog.fragment != null && !listener.dialog.fragment.isAttachedToActivity()) {
                return;
            }
            // When confirmCreate returns true for a new notebook, success is posted and neither
            // the tracking event nor onSubmitted happens; renames never call confirmCreate.
            if (listener.dialog.newNotebook && listener.callback.confirmCreate(!business, business)) {
                listener.dialog.activity.runOnUiThread(new SuccessNotifier(this));
                return;
            }
            if (listener.dialog.newNotebook) {
                Tracker.trackEvent("notebook",
                        "new_notebook",
                        business ? "business" : "personal",
                        0L);
            }
            boolean exists = listener.dialog.account.getNotebookUtil().nameExists(name, true, business);
            try {
                // Called on this worker thread; its failures are only logged and do not post
                // FailureNotifier, whereas failures in the steps above do.
                listener.callback.onSubmitted(listener.dialog.selectedNotebook, listener.dialog.workspaceName, name, listener.dialog.newNotebook, exists, business, offline, listener.dialog.offlineEnabled);
            } catch (Exception ex) {
                NotebookDialog.LOGGER.g("submitNotebook::failed", ex);
            }
        } catch (Exception ex) {
            NotebookDialog.LOGGER.g("notebookNameExists()::failed", ex);
            listener.dialog.activity.runOnUiThread(new FailureNotifier(this));
        }

    }
}
