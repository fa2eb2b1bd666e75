package database;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * One background thread per database file, so the queries of a database run one after another.
 */
public final class DatabaseScheduler {
    private static final Map<String, Scheduler> SCHEDULERS = new HashMap<>();

    private DatabaseScheduler() {
    }

    public static synchronized Scheduler forDatabase(SQLiteDatabase db) {
        // A caller inside its own transaction holds the database's one connection: its work runs on
        // its own thread (the database's thread would wait for the transaction that waits for it).
        if (db.isDbLockedByCurrentThread()) {
            return Schedulers.trampoline();
        }
        String key = db.getPath() == null ? ":memory:" : db.getPath();
        Scheduler scheduler = SCHEDULERS.get(key);
        if (scheduler == null) {
            scheduler = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "db-" + key.substring(key.lastIndexOf('/') + 1));
                t.setDaemon(true);
                return t;
            }));
            SCHEDULERS.put(key, scheduler);
        }
        return scheduler;
    }
}
