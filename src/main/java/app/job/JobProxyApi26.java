/*
 * JobScheduler proxy for API level 26 that extends its parent's job building. It maps the METERED
 * network type to the platform's metered type. It adds battery-not-low and storage-not-low
 * constraints and transient extras to each JobInfo. It matches scheduled jobs to requests by job
 * id alone.
 */
package app.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.evernote.android.job.JobRequest;

import jobproxy.JobSchedulerProxy;

@TargetApi(26)
@RestrictTo( RestrictTo.Scope.LIBRARY)
public class JobProxyApi26 extends JobSchedulerProxy {

    public JobProxyApi26(Context context) {
        super(context, "JobProxy26");
    }

    @Override
    protected int mapNetworkType(@NonNull JobRequest.NetworkType networkType) {
        // Network types other than METERED fall through to the parent's mapping.
        switch (networkType) {
            case METERED:
                return JobInfo.NETWORK_TYPE_METERED;
        }
        return super.mapNetworkType(networkType);
    }

    @Override
    protected JobInfo.Builder createJobBuilder(JobRequest request, boolean exact) {
        return super.createJobBuilder(request, exact)
                .setRequiresBatteryNotLow(request.requiresBatteryNotLow())
                .setRequiresStorageNotLow(request.requiresStorageNotLow());
    }

    @Override
    protected boolean matchesRequest(@Nullable JobInfo jobInfo, @NonNull JobRequest request) {
        // A null jobInfo never matches.
        return jobInfo != null && jobInfo.getId() == request.getJobId();
    }

    @Override
    protected JobInfo.Builder applyTransientExtras(JobRequest request, JobInfo.Builder builder) {
        return builder.setTransientExtras(request.getTransientExtras());
    }
}
