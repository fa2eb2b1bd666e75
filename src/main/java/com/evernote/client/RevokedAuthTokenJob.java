/*
 * Schedules a per-account background job while the account is not logged in, and when the job
 * runs, shows an auth notification chosen from the account's stored failure message. schedule
 * first calls cancelJob, which scans requests tagged RevokedAuthTokenJob for one whose extras
 * resolve to the same account. onRunJob resolves the account from its params in the same way.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.util.AppComponents;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;

import params.AccountQuery;
import logging.Logger2;

public class RevokedAuthTokenJob extends Job {
    protected static final Logger2 logger = new Logger2(RevokedAuthTokenJob.class.getSimpleName(), null);
    /**
     * One day in milliseconds, passed to the job request builder.
     */
    private static final long interval = TimeUtils.daysToMillis(1);

    public static void cancelJob(@NonNull BaseAccount baseAccount) {
        // Stops after the first request whose extras resolve to this account.
        for (JobRequest jobRequest : JobManager.t().k("RevokedAuthTokenJob")) {
            if (baseAccount.equals(AppComponents.accountManager().accountFromExtras(jobRequest.g()))) {
                JobManager.t().d(jobRequest.l());
                logger.verbose("RevokedAuthTokenService:cancelJob", null);
                return;
            }
        }
    }

    public static void schedule(@NonNull BaseAccount baseAccount) {
        cancelJob(baseAccount);
        // A logged-in account gets no new job, only the cancel step above.
        if (!baseAccount.isLoggedIn()) {
            JobRequest.Builder jobRequestBuilder = new JobRequest.Builder("RevokedAuthTokenJob");
            long j = interval;
            jobRequestBuilder.A(j);
            jobRequestBuilder.z(AppComponents.accountManager().addAccountExtraToParams(new AccountQuery(), baseAccount));
            jobRequestBuilder.w().E();
            logger.debug("Init RevokedAuthTokenService: " + j + "ms", null);
        }
    }

    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
        BaseAccount account = AppComponents.accountManager().accountFromExtras(params.a());
        // A missing or logged-in account ends with FAILURE and no notification.
        if (account == null || account.isLoggedIn()) {
            logger.debug("RevokedAuthTokenService: user is logged in", null);
            JobManager.t().d(params.c());
            return Job.Result.FAILURE;
        }
        Logger2 logger2 = logger;
        logger2.debug("RevokedAuthTokenService: showing notification", null);
        String errorCode = account.getInfo().getAuthFailureMsg();
        // An empty failure message gives the generic auth error notification. clientOutdated gives
        // no notification, yet the run still returns SUCCESS. Any other message gives the revoked
        // notification.
        if (TextUtils.isEmpty(errorCode)) {
            NotificationUtil.notifyAuthError(getContext(), account);
        } else if (!errorCode.equalsIgnoreCase("clientOutdated")) {
            logger2.debug("RevokedAuthTokenService: showing notification with Error: " + errorCode, null);
            NotificationUtil.notifyAuthRevoked(getContext(), account);
        }
        return Job.Result.SUCCESS;
    }
}
