/*
 * Maps a job tag string to a new job instance for the job library, creating a fresh object on each
 * call.
 */
package com.evernote.android.collect;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import java.util.Objects;

import collect.SaveImagesJob;

class CollectJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        // A null tag throws NullPointerException here. Any tag not listed returns null, which the
        // JobCreator contract treats as a tag this creator does not handle.
        String jobTag = Objects.requireNonNull(tag);
        switch (jobTag) {
            case "CollectImagesJob":
                return new CollectImagesJob();

            case "UnblockCollectJob":
                return new UnblockCollectJob();

            case "CollectCleanUpJob":
                return new DailyCleanUpJob();

            case "CollectNotificationActionJob":
                return new SaveImagesJob();

            default:
                return null;
        }
    }
}
