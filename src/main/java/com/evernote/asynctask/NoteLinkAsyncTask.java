package com.evernote.asynctask;

import android.os.Handler;
import android.os.Looper;

import com.evernote.client.BaseAccount;
import com.evernote.client.LinkedNotebookInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the link information of a linked notebook (owner user id, share and its notebook) for
 * building a note link, off the main thread, and reports it to the callback on the main thread:
 * {@code onResult(null, info)} (info may be null when the notebook is not stored) or
 * {@code onResult(exception, null)}.
 */
public class NoteLinkAsyncTask {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final BaseAccount account;
    private final String linkedNotebookGuid;
    private final TaskCallback<Object> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    public NoteLinkAsyncTask(BaseAccount account, String linkedNotebookGuid, TaskCallback<?> callback) {
        this.account = account;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.callback = (TaskCallback<Object>) callback;
    }

    /** The outcome of the last {@link #runSync()}: the failure, or null. */
    private Exception error;
    /** The outcome of the last {@link #runSync()}: the link information, or null. */
    private LinkedNotebookInfo notebookInfo;

    public void start() {
        EXECUTOR.execute(() -> {
            runSync();
            final LinkedNotebookInfo result = notebookInfo;
            final Exception failure = error;
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onResult(failure, result);
                }
            });
        });
    }

    /**
     * Does the lookup on the calling thread (not the main thread: it reads the database) and keeps
     * the outcome for {@link #getError()} / {@link #getNotebookInfo()}; the callback is not called.
     */
    public void runSync() {
        LinkedNotebookInfo info = null;
        Exception failure = null;
        try {
            info = account.getLinkedNotebookHelper().getLinkedNotebookLinkInfo(linkedNotebookGuid);
        } catch (Exception e) {
            failure = e;
        }
        notebookInfo = info;
        error = failure;
    }

    /** The failure of the last lookup, or null. */
    public Exception getError() {
        return error;
    }

    /** The link information found by the last lookup; null when failed or not stored. */
    public LinkedNotebookInfo getNotebookInfo() {
        return notebookInfo;
    }
}
