/*
 * Wraps a share session's inviteRecipients call for one notebook as a Callable, so it can run on
 * an executor. Its result and any exception pass to the caller.
 */
package com.evernote.ui.helper;

import java.util.concurrent.Callable;

import app.thrift.messages.NotebookRef;
import com.evernote.ui.notebook.NotebookShareSession;

class SpanUtils implements Callable {
        final NotebookShareSession session;
        final NotebookRef notebook;

        SpanUtils(NotebookShareSession session, NotebookRef notebook) {
            this.session = session;
            this.notebook = notebook;
        }

        @Override
        public Object call() throws Exception {
            return session.inviteRecipients(notebook);
        }
    }
