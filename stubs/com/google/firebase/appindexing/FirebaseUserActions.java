// Stand-in for Firebase App Indexing's user actions (not served here): actions are logged to
// Google Play services, which can't be reached; the ended actions are counted in this process.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.atomic.AtomicInteger;

public class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();
    private final AtomicInteger ended = new AtomicInteger();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public Task<Void> end(Action action) {
        ended.incrementAndGet();
        return Tasks.forResult(null);
    }
}
