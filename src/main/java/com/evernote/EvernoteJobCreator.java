/*
 * Builds android-job Job objects from their tags, returning a new object on each create call. Two
 * BackgroundTaskService tags share one class. An unknown tag is logged and yields null. LogAdapter
 * sends the job library's log lines to Logger2.
 */
package com.evernote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.billing.BillingHelper;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.MessagePollJob;
import com.evernote.client.MessageSendJob;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.util.NotificationUtil;
import com.evernote.util.UpsellUtil;

public class EvernoteJobCreator implements JobCreator {
    protected static final Logger2 logger = Logger2.forClass(EvernoteJobCreator.class);

    /**
     * Only reorders the arguments: Logger2 takes the throwable before the message.
     */
    public static class LogAdapter implements com.evernote.android.job.util.JobLogger {
        @Override
        public void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t) {
            Logger2 router = Logger2.INSTANCE;
            router.log(priority, tag, t, message);
        }
    }

    @Override
    public Job create(String tag) {
        // A String switch, so a null tag throws NullPointerException instead of reaching default.
        switch (tag) {
            case "ENOperationJob":
                return new ENOperationService.ENOperationJob();
            case "MessageSyncJob":
                return new MessageSendJob();
            case "ReminderService":
                return new ReminderService.ReminderJob();
            // The local and full variants build the same job class. Any difference comes from the
            // tag itself.
            case "BackgroundTaskService_LOCAL":
            case "BackgroundTaskService_ALL":
                return new BackgroundTaskService();
            case "BillingAlarmJob":
                return new BillingHelper.BillingAlarmJob();
            case "RevokedAuthTokenJob":
                return new RevokedAuthTokenJob();
            case "StorageMigrationJob":
                return new StorageMigrationJob();
            case "MessagePollSyncJob":
                return new MessagePollJob();
            case "NotificationUtil.NotificationJob":
                return new NotificationUtil.NotificationJob();
            case "DelayedSyncJob":
                return new SyncService.DelayedSyncJob();
            case "DesktopEducationCardFollowupJob":
                return new UpsellUtil.DesktopFollowupJob();
            default:
                // The helper gets the message prefix, the tag and the logger, and null is returned
                // for the unknown tag.
                androidx.appcompat.app.a_2.s("Couldn't create job for tag ", tag, logger, null);
                return null;
        }
    }
}
