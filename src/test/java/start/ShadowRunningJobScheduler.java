package start;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.core.app.JobIntentService;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Robolectric's job scheduler keeps work queued for a JobIntentService (the program's account
 * service: sign-in, sign-up, log-out) without ever running it. This one also hands each work item
 * to a created instance of the service, one at a time on a background thread, as the system does.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowRunningJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "job-intent-service");
        t.setDaemon(true);
        return t;
    });

    /** Work items queued and not yet done. */
    private static final AtomicInteger PENDING = new AtomicInteger();

    /** True when all work queued so far has run (a job that queues itself again never gets here). */
    public static boolean idle() {
        return PENDING.get() == 0;
    }

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        int result = super.enqueue(job, work);
        try {
            Class<?> type = Class.forName(job.getService().getClassName());
            if (JobIntentService.class.isAssignableFrom(type)) {
                PENDING.incrementAndGet();
                // the service is made on the main thread, as the system does; its work runs on the worker
                new Handler(Looper.getMainLooper()).post(() -> {
                    JobIntentService service = Robolectric.buildService(type.asSubclass(JobIntentService.class))
                            .create().get();
                    WORKER.execute(() -> {
                        try {
                            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                            handle.setAccessible(true);
                            handle.invoke(service, work.getIntent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            PENDING.decrementAndGet();
                        }
                    });
                });
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
