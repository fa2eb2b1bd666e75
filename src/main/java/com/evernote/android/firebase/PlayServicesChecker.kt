/*
 * Reports whether Google Play Services can be used on the device by reducing the library's status
 * code to one of three Availability values. The check runs once, on the first getAvailability
 * call, and the lazy delegate keeps that result for the life of the instance. hasPlayStoreApp, by
 * contrast, queries the package manager again on every call. An out-of-date install counts as
 * UPDATE_REQUIRED only when the Play Store app can handle the update link; otherwise it is
 * UNAVAILABLE.
 */
package com.evernote.android.firebase

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import logging.Logger2 as Logger
class PlayServicesChecker(private val context: Context, private val googleApiAvailability: GoogleApiAvailability) {

    enum class Availability(val supported: Boolean) {
        AVAILABLE(true),
        UPDATE_REQUIRED(false),
        UNAVAILABLE(false)
    }

    private val availability = lazy {
        val check = googleApiAvailability.isGooglePlayServicesAvailable(context)
        val availability = when (check) {
            ConnectionResult.SUCCESS -> Availability.AVAILABLE

            // Example: an outdated install on a device without the Play Store app ends as
            // UNAVAILABLE, so shouldPromptUpdate returns false for it.
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> if (hasPlayStoreApp()) {
                Availability.UPDATE_REQUIRED
            } else {
                Logger.w("Cannot update Google Service although an update is required")
                Availability.UNAVAILABLE
            }

            else -> Availability.UNAVAILABLE
        }

        Logger.i("Google Play Services availability: $availability")

        availability
    }

    fun hasPlayStoreApp(): Boolean {
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"))
                .setPackage("com.android.vending")

        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category. An empty list
        // means nothing in the Play Store package handles the market link.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
    }

    fun getAvailability(): Availability = availability.value

    /**
     * Play Services is installed but too old, and the Play Store is there to update it: the user should
     * be asked to update.
     */
    fun shouldPromptUpdate(): Boolean = getAvailability() == Availability.UPDATE_REQUIRED && hasPlayStoreApp()
}
