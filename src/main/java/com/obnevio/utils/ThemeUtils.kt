/*
 * Chooses the app's night mode from stored preferences and reports which theme is active. On API
 * 29 and up, a follow-system flag hands the choice to the system. Otherwise, and always below 29,
 * the stored dark-theme flag forces night mode on or off. The same rules give currentThemeName,
 * "dark" or "light", which the dark-mode and theme-key queries read. After the mode is applied, an
 * analytics event describing the app and system modes is sent, but only once the privacy policy is
 * agreed.
 */
package com.obnevio.utils

import android.app.UiModeManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.obnevio.privacy.PrivacyPolicyManager
import app.broadcast.isNightModeEnabled
import java.util.HashMap

object ThemeUtils {
    @JvmStatic
    fun applyNightMode() {
        // Any exception is swallowed, so failures never reach the caller; if one occurs before
        // setDefaultNightMode, the previous mode stays in effect.
        runCatching {
            if (Build.VERSION.SDK_INT < 29) {
                applyDarkThemePref()
            } else {
                val useFollowSystem = AppPreferences.useFollowSystem.get()
                if (useFollowSystem) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                } else {
                    applyDarkThemePref()
                }
            }
            // Tracking runs only after the mode has been set, so a tracking failure does not undo
            // the mode.
            trackDarkModeUsage()
        }
    }

    private fun applyDarkThemePref() {
        val useDarkTheme = AppPreferences.useDarkTheme.get()
        if (useDarkTheme) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    @JvmStatic
    val currentThemeName: String
        get() {
            // This mirrors the branching in applyNightMode, so the reported name matches the mode
            // that was applied.
            return if (Build.VERSION.SDK_INT < 29) {
                themeName
            } else {
                if (AppPreferences.useFollowSystem.get()) {
                    val context = Evernote.getAppContext()
                    // When following the system, the answer comes from the app context's current
                    // configuration, not from the stored dark-theme flag.
                    if (context.isNightModeEnabled()) "dark" else "light"
                } else {
                    themeName
                }
            }
        }

    @JvmStatic
    val isDarkTheme: Boolean
        get() = "dark" == currentThemeName

    /** True when the app shows its dark theme (the stored choice, or the system's when followed). */
    @JvmStatic
    fun isDarkMode(): Boolean = isDarkTheme

    /** True when the app context's current configuration is in night mode. */
    @JvmStatic
    fun isNightMode(): Boolean = Evernote.getAppContext().isNightModeEnabled()

    /** The key ("dark" or "light") of the current theme, as remote icon sets are keyed. */
    @JvmStatic
    fun getThemeKey(): String = currentThemeName

    /**
     * This reads only the stored preference; it is the whole answer below API 29 or when the
     * system is not followed.
     */
    private val themeName: String
        get() = if (AppPreferences.useDarkTheme.get()) "dark" else "light"

    private fun trackDarkModeUsage(){
        // Without agreement nothing is tracked, although the night mode has already been applied
        // by then.
        if (!PrivacyPolicyManager.isAgreed) {
            return
        }
        if (Build.VERSION.SDK_INT < 29) {
            trackManualDarkMode()
        } else {
            if (AppPreferences.useFollowSystem.get()) {
                val propeties = HashMap<String, String>()
                val uiModeManager =
                    Evernote.getAppContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
                // The system state here comes from UiModeManager.nightMode; a missing manager is
                // reported as normal_system_mode.
                if (uiModeManager != null && uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES) {
                    propeties["ui_mode"] = "dark_system_mode"
                } else {
                    propeties["ui_mode"] = "normal_system_mode"
                }
                propeties["android_system_version"] = "Android ${Build.VERSION.RELEASE}"
                Tracker.trackEvent(
                    "android_darkmode",
                    "app_darkmode",
                    "app_follow_system_on",
                    null,
                    propeties
                )
            }else{
                trackManualDarkMode()
            }
        }
    }
    /**
     * This path is labelled app_follow_system_off on every API level, including below 29, where
     * following the system is not offered.
     */
    private fun trackManualDarkMode(){
        val propeties = HashMap<String, String>()
        // The stored choice goes under ui_mode and the system's state under
        // android_system_ui_mode, so both are recorded in one event.
        if(AppPreferences.useDarkTheme.get()){
            propeties["ui_mode"] = "dark_manully_mode"
        }else{
            propeties["ui_mode"] = "normal_manully_mode"
        }

        val uiModeManager =
            Evernote.getAppContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        if (uiModeManager != null && uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES) {
            propeties["android_system_ui_mode"] = "dark_system_mode"
        } else {
            propeties["android_system_ui_mode"] = "normal_system_mode"
        }
        propeties["android_system_version"] = "Android ${Build.VERSION.RELEASE}"
        Tracker.trackEvent(
            "android_darkmode",
            "app_darkmode",
            "app_follow_system_off",
            null,
            propeties
        )
    }

}
