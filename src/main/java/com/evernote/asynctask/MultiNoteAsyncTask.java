package com.evernote.asynctask;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.ui.EvernoteFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger2;

/**
 * Base of the tasks that apply one operation (delete, restore, duplicate, remove shortcuts, ...)
 * to several notes in the background, collecting which notes succeeded and which failed.
 * Subclasses implement {@link #doInBackground}; the fragment that started the task is only held
 * weakly.
 */
public abstract class MultiNoteAsyncTask extends AsyncTask<Void, Void, MultiNoteAsyncTask.Result> {
    private static final Logger2 LOG = Logger2.forClass(MultiNoteAsyncTask.class);

    /** The operation a task applies to its notes. */
    public enum OperationType {
        DELETE, EXPUNGE, RESTORE, MOVE, DUPLICATE, REMOVE_SHORTCUTS, ADD_SHORTCUTS, OFFLINE, SHARE
    }

    /** Same operations as {@link OperationType}, under the name some tasks use. */
    public enum Operation {
        DELETE, EXPUNGE, RESTORE, MOVE, DUPLICATE, REMOVE_SHORTCUTS, ADD_SHORTCUTS, OFFLINE, SHARE;

        OperationType toType() {
            return OperationType.valueOf(name());
        }
    }

    /** Outcome of a multi-note operation: how many notes were processed, successes and failures. */
    public static class Result {
        public final BaseAccount account;
        public final OperationType type;
        public int processedCount;
        private final List<String> successes = new ArrayList<>();
        private final List<String> failures = new ArrayList<>();

        public Result(BaseAccount account, OperationType type, int processedCount) {
            this.account = account;
            this.type = type;
            this.processedCount = processedCount;
        }

        public void addSuccess(String guid) {
            successes.add(guid);
        }

        public void addFailure(String guid) {
            failures.add(guid);
        }

        public List<String> getSuccesses() {
            return Collections.unmodifiableList(successes);
        }

        public List<String> getFailures() {
            return Collections.unmodifiableList(failures);
        }

        public int getProcessedCount() {
            return processedCount;
        }
    }

    /** The {@link Result} under the names some tasks use (count, addSucceeded, addFailed). */
    public static class Summary extends Result {
        public int count;

        public Summary(BaseAccount account, Operation operation, int count) {
            super(account, operation.toType(), count);
            this.count = count;
        }

        public void addSucceeded(String guid) {
            addSuccess(guid);
        }

        public void addFailed(String guid) {
            addFailure(guid);
        }

        @Override
        public int getProcessedCount() {
            return Math.max(count, processedCount);
        }
    }

    protected final WeakReference<EvernoteFragment> fragmentRef;
    @NonNull
    protected final BaseAccount account;

    protected MultiNoteAsyncTask(EvernoteFragment fragment, @NonNull BaseAccount account) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.account = account;
    }

    /** Runs the task on the shared thread pool. */
    public void executeMultiNoteTask() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The fragment that started the task, or null once it is gone. */
    protected EvernoteFragment getFragment() {
        return fragmentRef.get();
    }

    @Override
    protected abstract Result doInBackground(Void... args);

    @Override
    protected void onPostExecute(Result result) {
        if (result != null) {
            LOG.info(getClass().getSimpleName() + " finished " + result.type + ": processed="
                    + result.getProcessedCount() + " succeeded=" + result.getSuccesses().size()
                    + " failed=" + result.getFailures().size(), null);
        }
    }
}
