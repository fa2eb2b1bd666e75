/*
 * A background job that reads image ids from its extras and keeps only the ids of images that are
 * still active. It marks those images as saved and blocks until the update finishes. Then it
 * creates a note from each image and records how many it saved.
 */
package collect

import analytics.CollectEvent
import com.evernote.android.collect.CollectManager
import com.evernote.android.job.Job
import com.evernote.android.media.processor.MediaProcessorDecision
import java.util.Arrays
import logging.Logger2
import io.reactivex.Completable

/**
 * Saves the images whose ids are passed in the job extras.
 */
class SaveImagesJob : Job() {

    override fun onRunJob(params: Job.Params): Job.Result {
        val manager = CollectManager.getOrCreate(context)
        val imageManager = manager.imageList
        val imageIds = params.extras.getIntArray("EXTRA_IMAGE_IDS")
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "onRunJob, imageIds ${Arrays.toString(imageIds)}")
        }
        // Ids that aren't in the active list are dropped, so count can be smaller than the number
        // of ids passed in.
        val images = imageManager.getActiveImagesList()
                .filter {
                    it.id in imageIds
                }
        val count = images.size
        // A single image goes through setImageDecision and several through updateDecisions;
        // blockingAwait makes the decisions finish before any note is created.
        when {
            count == 0 -> Completable.complete()
            count == 1 -> imageManager.setImageDecision(images.first(), MediaProcessorDecision.SAVED)
                    .ignoreElement()
            else -> imageManager.updateDecisions(images, MediaProcessorDecision.SAVED).ignoreElements()
        }
                .blockingAwait()
        images.forEach {
            manager.createNoteFromImage(context, it, null)
        }
        manager.trackEvent(CollectEvent(
                action = "notification",
                label = "save_all",
                value = count))
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "Saved $count images")
        }
        // Returns success whatever the count, even when no ids matched.
        return Job.Result.SUCCESS
    }
}
