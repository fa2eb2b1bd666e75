package com.evernote.ui.helper;

import com.evernote.ui.notebook.NotebookShareSession;

import java.util.concurrent.Callable;

import app.thrift.messages.MembershipResult;
import app.thrift.messages.NotebookRef;
import logging.Logger2;

/**
 * Sends one notebook's membership changes (built by {@link ShareUtils#applyPrivilege}) through a
 * share session, off the main thread: {@link ShareUtils#updateMembership} runs it as a Maybe.
 * Errors in the result are logged; the result is returned either way, so callers check it.
 */
class NotebookCallable implements Callable<MembershipResult> {

    private static final Logger2 LOG = new Logger2("NotebookCallable", null);

    private final NotebookShareSession session;
    private final NotebookRef notebookRef;

    NotebookCallable(NotebookShareSession session, NotebookRef notebookRef) {
        this.session = session;
        this.notebookRef = notebookRef;
    }

    @Override
    public MembershipResult call() throws Exception {
        MembershipResult result = session.manageNotebookShares(notebookRef);
        if (result == null) {
            return new MembershipResult();
        }
        if (result.isSetErrors()) {
            LOG.error("updateMembership: " + result.getErrors().size() + " change(s) failed", null);
        }
        return result;
    }
}
