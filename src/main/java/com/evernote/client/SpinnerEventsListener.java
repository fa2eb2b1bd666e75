package com.evernote.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the notebook pickers (spinners and lists that show notebook names) that a notebook was
 * renamed or moved to another stack, so they refresh without waiting for the next query.
 * Listeners register for the lifetime of their view and are called on the thread that reports
 * the change.
 */
public final class SpinnerEventsListener {

    /** Receives notebook renames/restacks. */
    public interface NotebookUpdateListener {
        void onNotebookUpdated(@NonNull BaseAccount account, @NonNull String notebookGuid,
                               @Nullable String name, @Nullable String stack);
    }

    private static final CopyOnWriteArrayList<NotebookUpdateListener> LISTENERS = new CopyOnWriteArrayList<>();

    private SpinnerEventsListener() {
    }

    public static void register(@NonNull NotebookUpdateListener listener) {
        LISTENERS.addIfAbsent(listener);
    }

    public static void unregister(@NonNull NotebookUpdateListener listener) {
        LISTENERS.remove(listener);
    }

    /** Reports that the account's notebook now has the given name and stack. */
    public static void onNotebookUpdated(@NonNull BaseAccount account, @NonNull String notebookGuid,
                                         @Nullable String name, @Nullable String stack) {
        for (NotebookUpdateListener listener : LISTENERS) {
            listener.onNotebookUpdated(account, notebookGuid, name, stack);
        }
    }
}
