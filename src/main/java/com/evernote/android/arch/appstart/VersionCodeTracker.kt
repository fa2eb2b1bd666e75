/*
 * Compares the installed version code with the one stored for a given process to tell whether this
 * launch follows an upgrade. On construction it reads the last code from the long key, then the
 * legacy int key, then the default preferences file, caps it at the current code, and immediately
 * overwrites the stored code and name with the current ones. So only the first tracker built for a
 * process after an upgrade sees the old value.
 */
package com.evernote.android.arch.appstart

import android.content.Context
import android.os.Build
import kotlin.math.min

class VersionCodeTracker(context: Context, process: ProcessType) {

    private val currentVersionCode: Long = with(context) {
        val packageInfo = packageManager.getPackageInfo(
            packageName, 0
        )

        // The long version code exists from API 28; older releases only offer the int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            packageInfo.longVersionCode
        else
            packageInfo.versionCode.toLong()
    }

    private val currentVersionName: String = with(context) {
        // Falls back to the numeric code as text when the package has no version name.
        packageManager.getPackageInfo(packageName, 0).versionName ?: currentVersionCode.toString()
    }

    val lastVersionCode: Long

    init {
        val prefs = context.getSharedPreferences(
            "${PREFIX_TAG}${process.id}",
            0
        )

        // IMPORTANT: We have to migrate the values into a "modern" getter
        // read everything into memory then make a write
        val lastVersionname =
            prefs.getString(
                "PREF_VERSION_NAME",
                null
            )

        var lastVersionCode = prefs.getLong(
            "PREF_VERSION_CODE_LONG",
            -1
        )

        // -1 marks an absent value at each level; for example, an install that stored int 120
        // under the legacy key yields 120 here.
        if (lastVersionCode == -1L) {
            lastVersionCode = prefs.getInt(
                "PREF_VERSION_CODE",
                -1
            ).toLong()

            if (lastVersionCode == -1L) {
                lastVersionCode = context
                    .getSharedPreferences(
                        "${context.packageName}_preferences",
                        0
                    )
                    .getInt(
                        "version_code",
                        -1
                    ).toLong()
            }
        }

        // The last version code never exceeds the current one
        this.lastVersionCode = min(lastVersionCode, currentVersionCode)

        // Cleanup with proper migration
        prefs.edit()
            .putLong(
                "PREF_VERSION_CODE_LONG",
                currentVersionCode
            )
            .putString(
                "PREF_VERSION_NAME",
                currentVersionName
            ).apply()
    }

    /**
     * True only when an earlier code was found and is lower: stored 120 and current 130 gives
     * true, while a fresh install (-1) or equal codes give false; a stored code above the current
     * one is capped to equal, so it gives false.
     */
    val isVersionUpgraded: Boolean
        get() = lastVersionCode > -1 && lastVersionCode < currentVersionCode

    companion object {
        private const val PREFIX_TAG = "app_version_code_"
    }
}
