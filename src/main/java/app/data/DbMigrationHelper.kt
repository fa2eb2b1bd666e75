package app.data

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import com.evernote.AppPreferences
import com.obnevio.evertask.R

/**
 * Watches the external card that the database may live on (AppPreferences.dbOnSdCard): tells
 * whether it is usable, turns its state into the message the screens show, builds the two dialogs
 * (card error, card being checked) and registers the receivers for card events.
 */
object DbMigrationHelper {

    /** Sent when a card check finds the card still mounted. */
    const val ACTION_SD_CARD_STILL_MOUNTED = "com.evernote.SD_CARD_STILL_MOUNTED"

    private val ERROR_ACTIONS = setOf(
        Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_BAD_REMOVAL,
        Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_SHARED, Intent.ACTION_MEDIA_NOFS,
        Intent.ACTION_MEDIA_UNMOUNTABLE)

    @JvmStatic
    fun isDatabaseOnSdCard(): Boolean = AppPreferences.dbOnSdCard.get()

    @JvmStatic
    fun isSdCardAvailable(context: Context): Boolean =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * Null when the database does not depend on the card or the card is mounted; the "checking"
     * text while the card is being checked; otherwise the "not reachable" text.
     */
    @JvmStatic
    fun getSdCardError(context: Context): String? {
        if (!isDatabaseOnSdCard()) {
            return null
        }
        return when (Environment.getExternalStorageState()) {
            Environment.MEDIA_MOUNTED -> null
            Environment.MEDIA_CHECKING -> context.getString(R.string.checking_sdcard)
            else -> context.getString(R.string.sd_not_reachable)
        }
    }

    @JvmStatic
    fun getSdCardState(context: Context): String? = getSdCardError(context)

    @JvmStatic
    fun getSdCardStatusMessage(context: Context): String? = getSdCardError(context)

    @JvmStatic
    fun getStorageError(context: Context): String? = getSdCardError(context)

    /** The path of the database on the card, or null when the database is in internal storage. */
    @JvmStatic
    fun getExternalDatabase(context: Context): String? {
        if (!isDatabaseOnSdCard()) {
            return null
        }
        val dir = context.getExternalFilesDir(null) ?: return null
        return dir.path
    }

    /** True while the database is set to live on the card but the card cannot be used. */
    @JvmStatic
    fun needsMigration(context: Context): Boolean = isDatabaseOnSdCard() && !isSdCardAvailable(context)

    @JvmStatic
    fun isSdCardErrorIntent(intent: Intent?): Boolean = intent?.action in ERROR_ACTIONS

    @JvmStatic
    fun isSdCardUnmounted(intent: Intent?): Boolean = isSdCardErrorIntent(intent)

    @JvmStatic
    fun isMediaRemovedIntent(intent: Intent?): Boolean =
        intent?.action == Intent.ACTION_MEDIA_UNMOUNTED || intent?.action == Intent.ACTION_MEDIA_EJECT

    @JvmStatic
    fun isSdCardIntent(intent: Intent?): Boolean {
        val action = intent?.action ?: return false
        return action in ERROR_ACTIONS || action == Intent.ACTION_MEDIA_MOUNTED ||
            action == Intent.ACTION_MEDIA_CHECKING || action == ACTION_SD_CARD_STILL_MOUNTED ||
            action == "android.intent.action.UMS_CONNECTED"
    }

    /** Card events (they carry a file: data scheme) plus the app's own "still mounted" action. */
    @JvmStatic
    fun registerSdCardReceiver(context: Context, receiver: BroadcastReceiver) {
        registerMediaReceiver(context, receiver)
        context.registerReceiver(receiver, IntentFilter().apply {
            addAction(ACTION_SD_CARD_STILL_MOUNTED)
            addAction("android.intent.action.UMS_CONNECTED")
        })
    }

    @JvmStatic
    fun registerMediaReceiver(context: Context, receiver: BroadcastReceiver) {
        context.registerReceiver(receiver, IntentFilter().apply {
            ERROR_ACTIONS.forEach { addAction(it) }
            addAction(Intent.ACTION_MEDIA_MOUNTED)
            addAction(Intent.ACTION_MEDIA_CHECKING)
            addDataScheme("file")
        })
    }

    /** Tells that the card holding the database cannot be reached; OK closes the app's screen. */
    @JvmStatic
    fun buildSdErrorDialog(activity: Activity): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(getSdCardError(activity) ?: activity.getString(R.string.sd_not_reachable))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> activity.finish() }
            .create()

    @JvmStatic
    fun createSdErrorDialog(activity: Activity): Dialog = buildSdErrorDialog(activity)

    @JvmStatic
    fun buildCheckingSdDialog(activity: Activity): Dialog =
        ProgressDialog(activity).apply {
            setMessage(activity.getString(R.string.checking_sdcard))
            isIndeterminate = true
            setCancelable(false)
        }

    @JvmStatic
    fun createCheckingSdDialog(activity: Activity): Dialog = buildCheckingSdDialog(activity)
}
