package app.rx2;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Receive a Scheduler that runs tasks in either the current thread or on a background thread.
 */
public final class DatabaseSchedulers {

    @NonNull
    public static Scheduler forDatabase(@Nullable SQLiteDatabase db) {
        // Only an open transaction whose lock this thread holds counts. A null db gives io().
        return forLockState(db != null && db.inTransaction() && db.isDbLockedByCurrentThread());
    }

    @NonNull
    public static Scheduler forLockState(boolean lockHeld) {
        // While the lock is held, work stays on the calling thread instead of a thread that would
        // wait for the lock.
        return lockHeld ? Schedulers.trampoline() : Schedulers.io();
    }
}
