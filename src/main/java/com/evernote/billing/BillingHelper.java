package com.evernote.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import java.util.concurrent.TimeUnit;

import logging.Logger2;

/**
 * Retries handing a store receipt to the service: setAlarm schedules the "BillingAlarmJob", which
 * resends the receipt of the current account while one is pending.
 */
public class BillingHelper {

    protected static final Logger2 LOGGER = Logger2.forClass(BillingHelper.class);

    public static final String JOB_TAG = "BillingAlarmJob";
    private static final long RETRY_DELAY_MS = TimeUnit.MINUTES.toMillis(30);

    /** For accounts that cannot buy: schedules nothing. */
    public static final BillingHelper NO_OP = new BillingHelper(null);

    private final BaseAccount mAccount;

    public BillingHelper(BaseAccount account) {
        mAccount = account;
    }

    /** Schedules the retry (replacing one already scheduled). */
    public void setAlarm(Context context) {
        if (mAccount == null) {
            return;
        }
        new JobRequest.Builder(JOB_TAG)
                .setExecutionWindow(RETRY_DELAY_MS, RETRY_DELAY_MS * 2)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    /** The scheduled retry. */
    public static class BillingAlarmJob extends Job {
        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            BaseAccount account = AppComponents.accountManager().currentAccount();
            if (account == null || !account.isLoggedIn()) {
                return Result.SUCCESS;
            }
            BillingUtil billing = account.getBillingUtil();
            if (billing.isTransactionInProgress(getContext())) {
                LOGGER.info("BillingAlarmJob - purchase pending; resending", null);
                billing.resendGooglePurchaseData(getContext(), null);
            }
            return Result.SUCCESS;
        }
    }
}
