// Stand-in for the vendor's job scheduling library: the work a scheduled request runs. The
// JobManager creates a job through its JobCreators and calls onRunJob on one of its own threads.
package com.evernote.android.job;

import android.content.Context;
import android.os.Bundle;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public abstract class Job {

    public enum Result {
        SUCCESS,
        FAILURE,
        /** Run again later, after a back-off that grows with each failure. */
        RESCHEDULE
    }

    /** What a run knows about its request. */
    public static final class Params {
        private final JobRequest request;

        Params(JobRequest request) {
            this.request = request;
        }

        public int getId() {
            return request.getJobId();
        }

        /** Same as {@link #getId()}. */
        public int c() {
            return getId();
        }

        public PersistableBundleCompat getExtras() {
            return request.getExtras();
        }

        /** Same as {@link #getExtras()}. */
        public PersistableBundleCompat a() {
            return getExtras();
        }

        public Bundle getTransientExtras() {
            return request.getTransientExtras();
        }

        /** How many earlier runs of this request asked to be rescheduled. */
        public int getFailureCount() {
            return request.failureCount;
        }
    }

    private Context context;

    protected abstract Result onRunJob(Params params);

    protected final Context getContext() {
        return context;
    }

    Result runJob(Context context, Params params) {
        this.context = context;
        return onRunJob(params);
    }
}
