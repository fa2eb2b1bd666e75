/*
 * Builds and posts the notifications for collected images, plus a progress notification that the
 * caller posts itself. Each public show method starts from createBuilder, adds actions whose
 * PendingIntents lead to NotificationActionActivity or the gallery, attaches the lazily decoded
 * logo in withLargeIcon and posts under the shared NOTIFICATION_ID, so a new notification replaces
 * the one before it and cancelNotification removes it. Instances share the logo, the plural
 * formatter and one Random that gives every PendingIntent its own request code. After posting, the
 * show methods log an analytics event, and the first-run one also increments a counter in
 * CollectStorage.
 */
package collect

import analytics.CollectEvent
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.CollectStorage
import com.evernote.android.collect.gallery.CollectGalleryActivity
import com.evernote.android.collect.notification.NotificationActionActivity
import com.evernote.android.plurals.PluralFormatterProvider
import com.obnevio.evertask.R
import config.ConfigProvider
import services.ServiceLocator
import app.broadcast.getBitmapFromDrawable
import app.collect.CollectImage
import java.util.Random

/**
 * One id for every posted notification, so posting replaces the current one and cancelNotification
 * can find it.
 */
private const val NOTIFICATION_ID = 73902

/**
 * Responsible for creating and showing Collect notifications.
 */
class CollectNotifier(
        private val context: Context,
        private val provider: ConfigProvider,
        private val counter: CollectStorage
) {

    /**
     * Decoded on the first withLargeIcon call and reused after that, so a progress-only notifier
     * never decodes the bitmap.
     */
    private val logo = lazy { context.getBitmapFromDrawable(R.drawable.collect_vd_elephant_logo) }

    /**
     * Resolved once at construction through ServiceLocator, so the context must already be able to
     * provide a PluralFormatterProvider.
     */
    private val formatter = ServiceLocator.getComponent(
            context,
            PluralFormatterProvider::class.java
    ).getFormatter()

    /**
     * Supplies request codes for getActivity, so PendingIntents whose Intents differ only by
     * extras don't match an earlier one and reuse its extras.
     */
    private val random = Random()

    /**
     * With (0, true), API 31 and up gives FLAG_MUTABLE and older levels give 0; with mutable
     * false, FLAG_IMMUTABLE is set on every level. Every caller here passes (0, true).
     */
    private fun pendingFlags(appendFlags: Int, mutable: Boolean): Int {
        var flags = appendFlags
        if (mutable) {
            // Mutable pending intents need the explicit flag only on Android 12+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = flags or PendingIntent.FLAG_MUTABLE
            }
        } else {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        return flags
    }

    /**
     * Fires when the user dismisses the notification; dataId goes under "EXTRA_ACTION" and is
     * "fle_notification" or "notification" here.
     */
    private fun deleteIntent(dataId: String): PendingIntent {
        val intent = Intent(context, NotificationActionActivity::class.java)
                .putExtra("ACTION_TYPE", "com.evernote.collect.ACTION_DELETE")
                .putExtra("EXTRA_ACTION", dataId)
        return PendingIntent.getActivity(context, random.nextInt(), intent, pendingFlags(0, true))
    }

    /**
     * The first-run and batch notifications pass -1, and the single-image notification passes the
     * real image id; FLAG_ACTIVITY_CLEAR_TOP is added after the builder's Intent is built.
     */
    private fun galleryIntent(imageId: Int): PendingIntent {
        val intent = CollectGalleryActivity.IntentBuilder(context, "notification")
                .apply {
                    withImageId(imageId)
                }
                .build()
                .apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
        return PendingIntent.getActivity(context, random.nextInt(), intent, pendingFlags(0, true))
    }

    /**
     * checkNotes is true only for the first-run notification; count is 0 there, 1 for a single
     * image and the collection size for a batch.
     */
    private fun learnMoreIntent(notificationId: Int, checkNotes: Boolean, count: Int): PendingIntent {
        val intent = NotificationActionActivity.ActionIntents.createReviewIntent(
                context,
                notificationId,
                checkNotes,
                count)
        return PendingIntent.getActivity(context, random.nextInt(), intent, pendingFlags(0, true))
    }

    /**
     * The ids go through unchanged: one id for a single image, all of them for a batch, and none
     * for an empty batch.
     */
    private fun saveIntent(notificationId: Int, vararg ids: Int): PendingIntent {
        val intent = NotificationActionActivity.ActionIntents
                .createSaveIntent(context, notificationId, *ids)
        return PendingIntent.getActivity(context, random.nextInt(), intent, pendingFlags(0, true))
    }

    /**
     * Creates a default builder without content intent. Its channel ID is the provider's
     * config ID.
     */
    private fun createBuilder(total: Int, showEverCard: Boolean): NotificationCompat.Builder {
        // The first-run title is a fixed string that ignores total; otherwise total is formatted
        // into the plural title, for example total 3 gives the "3" form.
        val title = if (showEverCard) {
            context.getString(R.string.collect_notification_fle_title)
        } else {
            formatter.format(R.string.collect_notification_title, "N", total.toString())
        }
        val message = context.getString(R.string.collect_notification_message)
        // setAutoCancel removes the notification when its content is tapped, and setLocalOnly
        // keeps it off bridged devices.
        return NotificationCompat.Builder(context, provider.configId)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.collect_ic_notification)
                .setShowWhen(false)
                .setColor(ContextCompat.getColor(context, R.color.accent_green))
                .setLocalOnly(true)
    }

    /**
     * Used by the batch and preview paths; the first-run path sends its own event with different
     * fields.
     */
    private fun logShown(count: Int) {
        CollectManager.requireInstance().trackEvent(CollectEvent(
                "collect",
                "notification",
                "shown",
                count))
    }

    /**
     * Mutates the builder it is given before building, and reading logo.value here decodes the
     * bitmap on first use.
     */
    private fun withLargeIcon(builder: NotificationCompat.Builder): Notification {
        builder.setLargeIcon(logo.value)
        return builder.build()
    }

    private fun showNotification(notification: Notification, notificationId: Int) {
        NotificationManagerCompat
                .from(context)
                .notify(notificationId, notification)
    }

    fun cancelNotification() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    /**
     * @param indeterminate true if the progress bar shouldn't show its status
     */
    fun buildProgressNotification(
            progress: Int,
            maxProgress: Int,
            indeterminate: Boolean
    ): Notification {
        // Not posted here. Ongoing keeps it from being swiped away, and setOnlyAlertOnce stops
        // repeated updates of the same notification from alerting again.
        val builder = NotificationCompat.Builder(context, provider.configId)
                .setContentTitle(context.getString(R.string.collect_notification_progress_title))
                .setSmallIcon(R.drawable.collect_ic_notification)
                .setLocalOnly(true)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setPriority(NotificationCompat.PRIORITY_LOW)

        // When indeterminate, an indeterminate bar is drawn instead of the current status.
        builder.setProgress(maxProgress, progress, indeterminate)
        return builder.build()
    }

    /**
     * Shows the initial Collect notification with skip and learn-more actions. The notification
     * opens the Collect gallery.
     */
    fun showFleNotification() {
        // Only reaches createBuilder, which ignores the count when showEverCard is true.
        val initialCount = 10
        val galleryIntent = galleryIntent(-1)
        val builder = createBuilder(initialCount, true)
        val learnMore = context.getString(R.string.collect_learn_more)
        val style = NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.collect_notification_message))
        // The skip action builds its Intent inline and carries the notification id so the
        // receiving activity can dismiss it.
        val notification = builder
                .setContentIntent(galleryIntent)
                .addAction(
                        0,
                        context.getString(R.string.collect_skip),
                        PendingIntent.getActivity(
                                context,
                                random.nextInt(),
                                Intent(context, NotificationActionActivity::class.java)
                                        .putExtra("ACTION_TYPE", "com.evernote.collect.ACTION_SKIP")
                                        .putExtra("EXTRA_NOTIFICATION_ID", NOTIFICATION_ID),
                                pendingFlags(0, true)
                        )
                )
                .addAction(
                        0,
                        learnMore,
                        learnMoreIntent(
                                NOTIFICATION_ID,
                                true,
                                0
                        )
                )
                .setDeleteIntent(deleteIntent("fle_notification"))
                .setStyle(style)
        showNotification(withLargeIcon(notification), NOTIFICATION_ID)
        CollectManager.requireInstance().trackEvent(CollectEvent(
                "fle_notification",
                "shown"
        ))
        // Runs only after the notification has been posted and its event sent, so the stored count
        // goes up once per display.
        counter.notificationFleCount = counter.notificationFleCount + 1
    }

    private fun showSingleNotification(image: CollectImage) {
        val imageId = image.id
        val requireInstance = CollectManager.requireInstance()
        val manager = requireInstance.bitmapCache
        // Passes Int.MAX_VALUE as both bounds when asking the shared bitmap cache for the image.
        val image2 = manager.getBitmap(image, 2147483647, 2147483647)
        val builder = NotificationCompat.BigPictureStyle()
                .bigPicture(image2)
                .setSummaryText(context.getString(R.string.collect_notification_message))
        // The preview action reuses the learn-more intent with checkNotes false and count 1, and
        // save carries only this image's id.
        val notification = createBuilder(1, false)
                .setContentIntent(galleryIntent(imageId))
                .addAction(
                        0,
                        context.getString(R.string.collect_preview),
                        learnMoreIntent(NOTIFICATION_ID, false, 1))
                .addAction(
                        0,
                        context.getString(R.string.collect_save),
                        saveIntent(NOTIFICATION_ID, imageId))
                .setDeleteIntent(deleteIntent("notification"))
                .setStyle(builder)
        // Logs nothing itself; showPreviewNotification logs the display.
        showNotification(withLargeIcon(notification), NOTIFICATION_ID)
    }

    /**
     * Shows a notification for several images.
     */
    fun showBatchNotification(images: Collection<CollectImage>) {
        // An empty collection still posts a notification, with a count of 0 and no ids in the save
        // action.
        val total = images.size
        val galleryIntent = galleryIntent(-1)
        val builder = createBuilder(total, false)
        val learnMore = context.getString(R.string.collect_preview)
        val save = context.getString(R.string.collect_save)
        val style = NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.collect_notification_message))
        // The save action gets the ids of all images in iteration order, and the content intent
        // opens the gallery with no image picked.
        val notification = builder
                .setContentIntent(galleryIntent)
                .addAction(
                        0,
                        learnMore,
                        learnMoreIntent(NOTIFICATION_ID, false, total)
                )
                .addAction(
                        0,
                        save,
                        saveIntent(
                                NOTIFICATION_ID,
                                *IntArray(images.size) { images.elementAt(it).id }
                        )
                )
                .setDeleteIntent(deleteIntent("notification"))
                .setStyle(style)
        showNotification(withLargeIcon(notification), NOTIFICATION_ID)
        logShown(total)
    }

    /**
     * Shows a single image notification.
     */
    fun showPreviewNotification(image: CollectImage) {
        // Logs a count of 1 because the single-image path always shows exactly one image.
        showSingleNotification(image)
        logShown(1)
    }
}
