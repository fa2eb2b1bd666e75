/*
 * Acts as an invisible trampoline for notification actions: it reads the ACTION_TYPE extra,
 * performs the matching action and finishes within the same onCreate. ActionIntents builds the
 * save and review intents, and onCreate reads their notification id, image ids and review extras
 * back under the same keys. Review, skip and save first cancel the notification through
 * clearNotification, while delete leaves it alone. Review and skip always report a CollectEvent
 * through trackEvent, and delete reports one only when it carries EXTRA_ACTION. Save instead
 * schedules a background job and broadcasts a UI update.
 */
package com.evernote.android.collect.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.evernote.AppPreferences
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.gallery.CollectGalleryActivity
import com.evernote.android.job.JobRequest
import params.AccountQuery
import logging.Logger2 as Logger
import com.evernote.client.AccountUtils
import analytics.CollectEvent

class NotificationActionActivity : AppCompatActivity() {

    class ActionIntents {
        companion object {
            /**
             * The vararg ids are stored as an IntArray, so a call with no ids stores an empty
             * array rather than leaving the extra out.
             */
            private fun createImageIdIntent(context: Context, action: String, notificationId: Int, vararg imageIds: Int): Intent {
                return Intent(context, NotificationActionActivity::class.java).apply {
                    putExtra("ACTION_TYPE", action)
                    putExtra("EXTRA_IMAGE_IDS", imageIds)
                    putExtra("EXTRA_NOTIFICATION_ID", notificationId)
                }
            }

            fun createSaveIntent(context: Context, notificationId: Int, vararg imageIds: Int): Intent {
                return createImageIdIntent(context, "com.evernote.collect.ACTION_SAVE", notificationId, *imageIds)
            }

            /**
             * No image ids are passed, so EXTRA_IMAGE_IDS is an empty array; the review branch
             * reads only the FLE flag and the image count.
             */
            fun createReviewIntent(context: Context, notificationId: Int, isFleReview: Boolean, imageCount: Int): Intent {
                return createImageIdIntent(context, "com.evernote.collect.ACTION_REVIEW", notificationId)
                        .putExtra("EXTRA_IS_FLE_REVIEW", isFleReview)
                        .putExtra("EXTRA_IMAGE_COUNT", imageCount)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, so the activity just finishes; an unrecognized
        // action matches no branch and finishes the same way.
        val actionIntent = intent.getStringExtra("ACTION_TYPE") ?: ""

        if (actionIntent.isNotEmpty()) {

            when (actionIntent) {

                "com.evernote.collect.ACTION_REVIEW" -> {

                    clearNotification()

                    val isFleReviewAction = intent.getBooleanExtra("EXTRA_IS_FLE_REVIEW", false)
                    val numToAdd = intent.getIntExtra("EXTRA_IMAGE_COUNT", 0)

                    // This local shadows the activity's intent, so the incoming extras are read
                    // above it and the original intent is reached below as this.intent.
                    val intent = CollectGalleryActivity.IntentBuilder(this, "notification").build().apply {
                        // CLEAR_TOP brings an existing gallery forward by clearing activities
                        // above it, and NEW_TASK allows the launch from this short-lived activity.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    AccountUtils.switchAccountForIntent(this.intent, intent)
                    startActivity(intent)

                    // FLE reviews log a fixed value of 0, and other reviews log the image count,
                    // so 3 images gives notification/review with value 3.
                    if (isFleReviewAction) trackEvent("fle_notification", "accept", 0) else trackEvent("notification", "review", numToAdd.toLong())
                }

                "com.evernote.collect.ACTION_SKIP" -> {
                    clearNotification()
                    val notificationSettingsIntentFactory = CollectManager.requireInstance().appAdapter
                    // Collect documents is switched off before the settings screen is launched.
                    AppPreferences.collectDocumentsEnabled.set(false)
                    // Inside run the receiver is the object returned by createSettingsIntent, so
                    // the activity and its intent are named through the this@ label.
                    notificationSettingsIntentFactory.createSettingsIntent(this).run {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        launch(this@NotificationActionActivity, this@NotificationActionActivity.intent)
                    }
                    trackEvent("fle_notification", "dismiss_skip", 0)
                }

                "com.evernote.collect.ACTION_DELETE" -> {
                    // EXTRA_ACTION becomes the event category, and an absent or empty value logs
                    // nothing.
                    val action = this.intent.getStringExtra("EXTRA_ACTION") ?: ""
                    if (action.isNotEmpty()) {
                        trackEvent(action, "dismiss_swipe", 0)
                    }
                }

                "com.evernote.collect.ACTION_SAVE" -> {

                    clearNotification()

                    // A missing array is treated as empty, which skips the job but still sends the
                    // broadcast below.
                    val ids = intent.getIntArrayExtra("EXTRA_IMAGE_IDS") ?: IntArray(0)

                    if (ids.isNotEmpty()) {
                        // Ids go to a background job because the activity finishes at the end of
                        // onCreate; setExact(1) asks for the job to run about 1 ms from now.
                        JobRequest.Builder("CollectNotificationActionJob")
                                .setExtras(AccountQuery().apply {
                                    putIntArray("EXTRA_IMAGE_IDS", ids)
                                })
                                .setExact(1)
                                .build()
                                .schedule()
                    } else {
                        Logger.w("Called save with an empty array")
                    }

                    // Sent on every save, empty or not; EXTRA_ITEMS_TO_SAVE carries ids.size, so
                    // an empty save reports 0.
                    sendBroadcast(Intent("com.evernote.collect.ACTION_UPDATE_UI").apply {
                        putExtra("EXTRA_ENABLE_BADGE", false)
                        putExtra("EXTRA_ITEMS_TO_SAVE", ids.size)
                    })
                }
            }
        }
        // Reached on every path, so the activity never stays on screen.
        finish()
    }

    private fun clearNotification() {
        // -1 marks a missing extra, and only ids of 0 or above are cancelled.
        val notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", -1)
        if (notificationId >= 0) {
            NotificationManagerCompat.from(this).cancel(notificationId)
        }
    }

    /**
     * Wraps the three values in a CollectEvent and fetches the CollectManager instance on each
     * call.
     */
    private fun trackEvent(category: String, action: String, value: Long) {
        val event = CollectEvent(category = category, action = action, value = value)
        CollectManager.requireInstance().trackEvent(event)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
