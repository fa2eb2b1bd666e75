/*
 * Decides from remote config whether three promotional elements should show: an entrance icon, a
 * popup, and a red dot. Each check reads an on/off flag first. It then tests a start/end window
 * with isWithinPeriod, and for the icon and popup it also reads a JSON payload of image URLs. The
 * icon and popup checks cache their URLs, remaining time, count and interval in this object's
 * fields, so getters such as getSelectedIconUrl or getPopupTotalCount report the latest visibility
 * call and belong after it. Persistent counters and last-seen values live in AppPreferences, and a
 * change in configured values resets them.
 */
package com.obnevio.discoveryinxiang

import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.AppPreferences
import app.config2.ConfigManager
import logging.Logger2 as Logger
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object EverHubConfigManager {

    /**
     * Parses every configured start and end time. Text that does not fit this pattern, including
     * the empty default of a missing key, makes parse throw, and the callers then treat the
     * element as hidden.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Milliseconds from now until the icon window ends. It is set only when isEntranceIconVisible
     * reaches its last step; otherwise it keeps the value from an earlier call.
     */
    private var remainingMillis = 0L

    /**
     * Cached icon URLs. An early return in isEntranceIconVisible leaves them unchanged, while a
     * JSON failure clears both to empty.
     */
    private var unselectedIconUrl = ""
    private var selectedIconUrl = ""

    /**
     * Returns true only if the flag is on, now lies in the window, both URLs for this screen
     * density resolve to non-empty strings, and the end time is still ahead.
     */
    fun isEntranceIconVisible(): Boolean {
        val changeIcon = ConfigManager.getInstance().getConfig("everhub_entrance_icon_show", false)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - entranceIcon: changeIcon = $changeIcon")
        }
        if (!changeIcon) {
            return false
        }

        // 基于服务端的时间来校验
        val startTime = ConfigManager.getInstance().getConfig("everhub_entrance_icon_start", "")
        val endTime = ConfigManager.getInstance().getConfig("everhub_entrance_icon_end", "")
        val isEffective = isWithinPeriod(startTime, endTime)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                "[SCAN_PEN] - entranceIcon: startTime = $startTime, endTime = $endTime, isEffective = $isEffective")
        }
        if (!isEffective) {
            return false
        }

        val sourceUrl = ConfigManager.getInstance().getConfig("everhub_entrance_icon_sourceurl", "")
        if (TextUtils.isEmpty(sourceUrl)) {
            return false
        }
        // A missing JSON level makes optJSONObject return null and the chain throw; the URLs are then
        // cleared.
        try {
            val response = JSONObject(sourceUrl)
            // Picks the density bucket key used one level down in the payload, e.g. "3x" on a 480
            // dpi screen.
            val iconSize = getIconSizeKey()
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - IconSize iconSize = $iconSize")
            }
            unselectedIconUrl = response.optJSONObject("unselected")
                .optJSONObject(iconSize)
                .optJSONObject("light")
                .optString("phone")
            selectedIconUrl = response.optJSONObject("selected")
                .optJSONObject(iconSize)
                .optJSONObject("light")
                .optString("phone")
        } catch (e: Exception) {
            e.printStackTrace()
            unselectedIconUrl = ""
            selectedIconUrl = ""
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                "[SCAN_PEN] - entranceIcon: unselectedUrl = $unselectedIconUrl, selectedUrl = $selectedIconUrl")
        }
        if (unselectedIconUrl.isEmpty() || selectedIconUrl.isEmpty()) {
            return false
        }

        // Stores the payload only when it differs, so an unchanged config causes no preference
        // write.
        if (sourceUrl != AppPreferences.everhubEntranceIconUrl.value) {
            AppPreferences.everhubEntranceIconUrl.value = sourceUrl
        }

        val endDate: Date
        try {
            endDate = dateFormat.parse(endTime)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        val nowDate = Date()
        // The end time was already parsed by isWithinPeriod, so this parse normally succeeds. With
        // an end of 18:00 checked at exactly 17:30, the result is 1,800,000.
        remainingMillis = endDate.time - nowDate.time
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - entranceIcon: changeLong = $remainingMillis")
        }
        return remainingMillis > 0
    }

    fun getUnselectedIconUrl(): String {
        return unselectedIconUrl
    }

    fun getSelectedIconUrl(): String {
        return selectedIconUrl
    }

    fun getRemainingMillis(): Long {
        return remainingMillis
    }

    /**
     * Returns false if either time fails to parse. Otherwise both ends are exclusive through
     * after/before, except that a millisecond-exact match with either bound counts as inside. For
     * example, start 10:00 and end 12:00 accept 11:59 but not 12:01. If start is after end, only
     * such an exact match can pass.
     */
    private fun isWithinPeriod(startTime: String, endTime: String): Boolean {
        val now = Calendar.getInstance()
        val nowDate = now.time
        val startDate: Date
        val endDate: Date
        try {
            startDate = dateFormat.parse(startTime)
            endDate = dateFormat.parse(endTime)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        if (nowDate.time == startDate.time || nowDate.time == endDate.time) {
            return true
        }
        val beginCal = Calendar.getInstance()
        beginCal.time = startDate
        val endCal = Calendar.getInstance()
        endCal.time = endDate
        return now.after(beginCal) && now.before(endCal)
    }


    /**
     * Popup image URLs from the latest isPopupVisible call, empty after a JSON failure.
     */
    val popupLandscapeUrl: String get() = landscapeUrl
    val popupPortraitUrl: String get() = portraitUrl

    private var portraitUrl = ""
    private var landscapeUrl = ""

    /**
     * The show limit and the interval in seconds, refreshed only when isPopupVisible gets past its
     * URL checks.
     */
    private var totalCount = 0
    private var interval = 0L

    /**
     * Visible only when the flag, window and both orientation URLs check out, the stored show
     * count is below the limit, the shown flag is false, and more than the interval has passed
     * since the last dismiss.
     */
    fun isPopupVisible(): Boolean {
        val showPopup = ConfigManager.getInstance().getConfig("everhub_pop_show", false)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - popup: showPopup = $showPopup")
        }
        if (!showPopup) {
            return false
        }

        val startTime = ConfigManager.getInstance().getConfig("everhub_pop_start", "")
        val endTime = ConfigManager.getInstance().getConfig("everhub_pop_end", "")
        val isEffective = isWithinPeriod(startTime, endTime)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                "[SCAN_PEN] - popup: startTime = $startTime, endTime = $endTime, isEffective = $isEffective")
        }
        if (!isEffective) {
            return false
        }

        val sourceUrl = ConfigManager.getInstance().getConfig("everhub_pop_sourceurl", "")
        if (TextUtils.isEmpty(sourceUrl)) {
            return false
        }
        try {
            val response = JSONObject(sourceUrl)
            // Unlike the entrance icon, the popup always uses the "3x" bucket regardless of screen
            // density.
            portraitUrl = response.optJSONObject("portrait")
                .optJSONObject("3x")
                .optJSONObject("light")
                .optString("phone")
            landscapeUrl = response.optJSONObject("landscape")
                .optJSONObject("3x")
                .optJSONObject("light")
                .optString("phone")
        } catch (e: Exception) {
            e.printStackTrace()
            portraitUrl = ""
            landscapeUrl = ""
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                "[SCAN_PEN] - popup: portraitUrl = $portraitUrl, landscapeUrl = $landscapeUrl")
        }
        if (portraitUrl.isEmpty() || landscapeUrl.isEmpty()) {
            return false
        }

        // A new payload starts over: dismiss time, show count and shown flag are reset. With the
        // dismiss time at 0, the interval check below passes at once.
        if (sourceUrl != AppPreferences.everhubPopupIconUrl.value) {
            AppPreferences.everhubPopupIconUrl.value = sourceUrl
            AppPreferences.everhubPopupLastDismissTime.value = 0L
            AppPreferences.everhubPopupShowCount.value = 0
            AppPreferences.everhubPopupShow.value = false
        }

        val hasShowCount = AppPreferences.everhubPopupShowCount.value
        // The default limit of 0 makes the count check reject any stored count of 0 or more.
        totalCount = ConfigManager.getInstance().getConfig("everhub_pop_count", 0)
        val intervalMinutes = ConfigManager.getInstance().getConfig("everhub_pop_interval", "")
        // The config holds minutes as text, so "1.5" becomes 90 seconds. Empty or non-numeric text
        // gives 0, which lets the popup show once any time has passed since a dismiss.
        interval = (intervalMinutes.toFloatOrNull() ?: 0F).times(60).toLong()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                "[SCAN_PEN] - popup: hasShowCount = $hasShowCount, totalCount = $totalCount, interval = $interval")
        }

        if (hasShowCount >= totalCount) {
            return false
        }

        if (AppPreferences.everhubPopupShow.value) {
            return false
        }

        val lastDismissTime = AppPreferences.everhubPopupLastDismissTime.value
        val nowDate = Date()
        val remainingMillis = nowDate.time - lastDismissTime
        // Interval is already in seconds, so it is converted to milliseconds: 90 seconds requires
        // 90000 ms since the last dismiss.
        return remainingMillis > interval.times(1000)
    }

    fun getPopupTotalCount(): Int {
        return totalCount
    }

    fun getPopupIntervalSeconds(): Long {
        return interval
    }

    /**
     * Shows the red dot at most once per configured window. The stored "start/end" pair names the
     * window last seen, and a different pair resets the stored count. This method only reads the
     * count and never raises it.
     */
    fun isRedPointVisible(): Boolean {
        val showRedPoint = ConfigManager.getInstance().getConfig("everhub_entrance_red_show", false)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - redPoint: showRedPoint = $showRedPoint")
        }
        if (!showRedPoint) {
            return false
        }

        val str = AppPreferences.everhubRedPointStartEnd.value ?: ""
        // The stored pair's two halves are compared with the current config below to detect a new
        // window.
        val limit = str.split("/")
        val lastStartTime = limit[0]
        val lastEndTime = limit[1]

        val startTime = ConfigManager.getInstance().getConfig("everhub_entrance_red_start", "")
        val endTime = ConfigManager.getInstance().getConfig("everhub_entrance_red_end", "")
        val isEffective = isWithinPeriod(startTime, endTime)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                "[SCAN_PEN] - redPoint: startTime = $startTime, endTime = $endTime, isEffective = $isEffective")
        }
        if (!isEffective) {
            return false
        }

        if (startTime != lastStartTime || endTime != lastEndTime) { // 新的限制时间，清空数据
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - redPoint: new value")
            }
            AppPreferences.everhubRedPointStartEnd.value = "$startTime/$endTime"
            AppPreferences.everhubRedPointShowCount.value = 0
        }

        val hasShowCount = AppPreferences.everhubRedPointShowCount.value
        if (hasShowCount >= 1) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - redPoint: already shown")
            }
            return false
        }
        return true
    }

    /**
     * Maps screen density to the payload's size key using the standard Android dpi steps: 640 and
     * up gives "4x", 480 gives "3x", 320 gives "2x", and anything lower gives "1x". A 420 dpi
     * screen falls to "2x".
     */
    private fun getIconSizeKey(): String {
        val resources = Evernote.getAppContext().resources
        val metrics = resources.displayMetrics
        val densityDpi = metrics.densityDpi
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - IconSize densityDpi = $densityDpi")
        }
        return when {
            densityDpi >= 640 -> "4x"
            densityDpi >= 480 -> "3x"
            densityDpi >= 320 -> "2x"
            else -> "1x"
        }
    }
}
