// Stand-in for the job library's JobScheduler proxy (API 21 and up): turns a JobRequest into a
// JobInfo for the platform JobScheduler and finds the pending JobInfo of a request. Subclasses for
// newer API levels add to the builder and the network mapping.
package jobproxy;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.evernote.android.job.JobRequest;

public class JobSchedulerProxy {

    /** The JobService the library runs platform jobs in. */
    public static final String PLATFORM_JOB_SERVICE = "com.evernote.android.job.v21.PlatformJobService";

    protected final Context context;
    protected final String logTag;

    public JobSchedulerProxy(Context context, String logTag) {
        this.context = context;
        this.logTag = logTag;
    }

    protected int mapNetworkType(JobRequest.NetworkType networkType) {
        switch (networkType) {
            case ANY:
                return JobInfo.NETWORK_TYPE_NONE;
            case CONNECTED:
            default:
                return JobInfo.NETWORK_TYPE_ANY;
        }
    }

    protected JobInfo.Builder createJobBuilder(JobRequest request, boolean exact) {
        JobInfo.Builder builder = new JobInfo.Builder(request.getJobId(),
                new ComponentName(context.getPackageName(), PLATFORM_JOB_SERVICE));
        // An exact job must not be held back by the device state.
        if (exact) {
            builder.setRequiresCharging(false).setRequiresDeviceIdle(false);
        }
        return applyTransientExtras(request, builder);
    }

    protected boolean matchesRequest(JobInfo jobInfo, JobRequest request) {
        return jobInfo != null && jobInfo.getId() == request.getJobId();
    }

    protected JobInfo.Builder applyTransientExtras(JobRequest request, JobInfo.Builder builder) {
        return builder;
    }

    /** The platform's pending job of the request, or null. */
    protected JobInfo getPendingJob(JobRequest request) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return null;
        }
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            if (matchesRequest(info, request)) {
                return info;
            }
        }
        return null;
    }
}
