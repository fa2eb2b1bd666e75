/*
 * Context extensions that read device state (notification permission, screen orientation,
 * dp-to-pixel size) and send app broadcasts. Both broadcast senders first call setAppPackage on
 * the intent, which may limit it to the app's own package. They then send it guarded by the app
 * event permission on Android 8.0 and later, and with no permission on older versions.
 */
@file:JvmName("ContextDeviceKt")

package app.broadcast

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build

import androidx.core.app.NotificationManagerCompat

/**
 * runCatching turns any exception thrown while querying the notification manager into false, so
 * callers never see a failure.
 */
fun Context.areNotificationsEnabled(): Boolean {
    return kotlin.runCatching { NotificationManagerCompat.from(this).areNotificationsEnabled() }
        .getOrDefault(false)
}

/**
 * Adding 0.5 before truncating rounds to the nearest pixel for non-negative input: 10 dp at
 * density 1.5 gives 15.5, which truncates to 15.
 */
fun Context.dpToPx(dp: Int) = (dp * resources.displayMetrics.density + 0.5F).toInt()

/**
 * Both this and isPortrait return false when the orientation is undefined.
 */
fun Context.isLandscape(): Boolean =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Context.isPortrait(): Boolean =
    resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

fun Context.sendEvernoteBroadcast(intent: Intent) {
    intent.setAppPackage()

    // From Android 8.0 on, only receivers holding the app event permission get the broadcast.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        sendBroadcast(intent, "com.obnevio.evertask.android.permission.APP_EVENT")
    } else {
        sendBroadcast(intent)
    }
}

fun Context.sendOrderedEvernoteBroadcast(intent: Intent) {
    intent.setAppPackage()

    // From Android 8.0 on, only receivers holding the app event permission get the broadcast.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        sendOrderedBroadcast(intent, "com.obnevio.evertask.android.permission.APP_EVENT")
    } else {
        // A null permission means no receiver needs any permission to get this ordered broadcast.
        sendOrderedBroadcast(intent, null)
    }
}

/**
 * A package set by the caller wins, and listed actions stay implicit. Every other intent is pinned
 * to the app package, so receivers outside the app never get it.
 */
private fun Intent.setAppPackage() {
    if (`package` != null) {
        // Package explicitly set by the caller.
        return
    }

    if (action != null && action in appBroadcastActions) {
        // Implicitly whitelisted broadcast actions.
        return
    }

    setPackage("com.obnevio.evertask")
}

/**
 * Intents whose action is in this list are never pinned to the app package.
 */
private val appBroadcastActions = listOf(
    "com.obnevio.action.SAVE_NOTE_DONE",
    "com.obnevio.action.NOTE_UPDATED_INTERNAL",
    "com.obnevio.action.NOTE_UPLOADED",
    "com.obnevio.action.LOGOUT_DONE.V2",
    "com.obnevio.action.LOGOUT_DONE",
    "com.obnevio.action.SYNC_DONE",
    "com.android.launcher.action.INSTALL_SHORTCUT"
)
