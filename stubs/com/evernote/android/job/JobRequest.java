// Stand-in for the vendor's job scheduling library: when and with what a job of a tag runs. Made
// with a Builder and handed to the JobManager by schedule(). Network, charging and idle
// requirements are kept on the request; the stand-in runs jobs on time without waiting for them.
package com.evernote.android.job;

import android.os.Bundle;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public final class JobRequest {

    public enum NetworkType {
        ANY,
        CONNECTED,
        METERED
    }

    final String tag;
    final long startMs;
    final long endMs;
    final long intervalMs;
    final boolean updateCurrent;
    final long dailyStartMs;
    final long dailyEndMs;
    final NetworkType networkType;
    final boolean requiresCharging;
    final boolean requiresDeviceIdle;
    private final PersistableBundleCompat extras;
    private final Bundle transientExtras;

    int jobId;
    int failureCount;

    private JobRequest(Builder builder) {
        tag = builder.tag;
        startMs = builder.startMs;
        endMs = builder.endMs;
        intervalMs = builder.intervalMs;
        updateCurrent = builder.updateCurrent;
        dailyStartMs = builder.dailyStartMs;
        dailyEndMs = builder.dailyEndMs;
        networkType = builder.networkType;
        requiresCharging = builder.requiresCharging;
        requiresDeviceIdle = builder.requiresDeviceIdle;
        extras = builder.extras != null ? builder.extras : new PersistableBundleCompat();
        transientExtras = builder.transientExtras != null ? builder.transientExtras : new Bundle();
    }

    public int getJobId() {
        return jobId;
    }

    /** Same as {@link #getJobId()}. */
    public int l() {
        return getJobId();
    }

    public PersistableBundleCompat getExtras() {
        return extras;
    }

    /** Same as {@link #getExtras()}. */
    public PersistableBundleCompat g() {
        return getExtras();
    }

    public Bundle getTransientExtras() {
        return transientExtras;
    }

    /** No builder call asks for this, so it is never required. */
    public boolean requiresBatteryNotLow() {
        return false;
    }

    /** No builder call asks for this, so it is never required. */
    public boolean requiresStorageNotLow() {
        return false;
    }

    boolean isPeriodic() {
        return intervalMs > 0;
    }

    boolean isDaily() {
        return dailyEndMs > 0;
    }

    /** Hands the request to the JobManager; returns its job id. */
    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    /** Same as {@link #schedule()}. */
    public int E() {
        return schedule();
    }

    /** Schedules the request from one of the JobManager's threads. */
    public void D() {
        JobManager.instance().scheduleAsync(this);
    }

    @Override
    public String toString() {
        return "request{id=" + jobId + ", tag=" + tag + "}";
    }

    public static final class Builder {
        private final String tag;
        private long startMs;
        private long endMs;
        private long intervalMs;
        private boolean updateCurrent;
        private long dailyStartMs = -1;
        private long dailyEndMs = -1;
        private NetworkType networkType = NetworkType.ANY;
        private boolean requiresCharging;
        private boolean requiresDeviceIdle;
        private PersistableBundleCompat extras;
        private Bundle transientExtras;

        public Builder(String tag) {
            if (tag == null || tag.isEmpty()) {
                throw new IllegalArgumentException("tag must not be empty");
            }
            this.tag = tag;
        }

        public Builder setExtras(PersistableBundleCompat extras) {
            this.extras = extras;
            return this;
        }

        /** Same as {@link #setExtras(PersistableBundleCompat)}. */
        public Builder z(PersistableBundleCompat extras) {
            return setExtras(extras);
        }

        /** Extras that live only as long as the process. */
        public Builder setTransientExtras(Bundle extras) {
            this.transientExtras = extras;
            return this;
        }

        /** Runs once, between startMs and endMs from now. */
        public Builder setExecutionWindow(long startMs, long endMs) {
            if (startMs < 0 || endMs < startMs) {
                throw new IllegalArgumentException("Bad window " + startMs + ".." + endMs);
            }
            this.startMs = startMs;
            this.endMs = endMs;
            this.intervalMs = 0;
            return this;
        }

        /** Same as {@link #setExecutionWindow(long, long)}. */
        public Builder y(long startMs, long endMs) {
            return setExecutionWindow(startMs, endMs);
        }

        /** Runs once, delayMs from now. */
        public Builder setExecutionDelay(long delayMs) {
            return setExecutionWindow(delayMs, delayMs);
        }

        /** Runs once, exactly delayMs from now. */
        public Builder setExact(long delayMs) {
            return setExecutionWindow(delayMs, delayMs);
        }

        /** Same as {@link #setExact(long)}. */
        public Builder x(long delayMs) {
            return setExact(delayMs);
        }

        /** Runs every intervalMs, the first time one interval from now. */
        public Builder A(long intervalMs) {
            if (intervalMs <= 0) {
                throw new IllegalArgumentException("Bad interval " + intervalMs);
            }
            this.intervalMs = intervalMs;
            this.startMs = intervalMs;
            this.endMs = intervalMs;
            return this;
        }

        public Builder setRequiredNetworkType(NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        /** Same as {@link #setRequiredNetworkType(NetworkType)}. */
        public Builder B(NetworkType networkType) {
            return setRequiredNetworkType(networkType);
        }

        /** Asks for the device to be charging. */
        public Builder C(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        /** Asks for the device to be idle. */
        public Builder D(boolean requiresDeviceIdle) {
            this.requiresDeviceIdle = requiresDeviceIdle;
            return this;
        }

        /** When set, scheduling cancels the pending requests of the same tag first. */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        Builder daily(long startMs, long endMs) {
            this.dailyStartMs = startMs;
            this.dailyEndMs = endMs;
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }

        /** Same as {@link #build()}. */
        public JobRequest w() {
            return build();
        }
    }
}
