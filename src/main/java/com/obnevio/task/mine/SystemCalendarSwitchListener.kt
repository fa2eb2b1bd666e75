/*
 * Keeps the system-calendar subscription in step with the switch. Turning it on without calendar
 * permission resets the switch, shows an explanation layer and requests READ_CALENDAR, leaving the
 * subscription as it was. Turning it off always unsubscribes and tracks a close event.
 */
package com.obnevio.task.mine

import android.Manifest
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import app.calendar.SystemCalendar
import com.evernote.android.permission.Permission
import com.evernote.android.permissions.PermissionExplainLayer
import com.evernote.client.tracker.Tracker
import com.obnevio.evertask.R

internal class SystemCalendarSwitchListener(
    private val fragment: TaskMineFragment
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked && !SystemCalendar.hasCalendarPermission(fragment.mActivity)) {
            // 开权限
            fragment.requireView().findViewById<SwitchCompat>(
                R.id.switch_subscribe_system_calednar
            ).isChecked = false
            fragment.mActivity?.run { PermissionExplainLayer.showExplainLayer(this, Permission.CALENDAR) }
            // 108: 日历权限请求码
            fragment.requestPermissions(
                arrayOf(Manifest.permission.READ_CALENDAR),
                108
            )
        }
        if (isChecked) {
            // Checked again because the request above is answered asynchronously, so in the
            // no-permission case this is still false and nothing is tracked.
            if (SystemCalendar.hasCalendarPermission(fragment.mActivity)) {
                SystemCalendar.setSystemCalendarSubscribed(true)
                // 开=open=已开启
                Tracker.trackEvent("my", "system_task", "open", null)
            }
        } else {
            SystemCalendar.setSystemCalendarSubscribed(false)
            // 关=close=已关闭
            Tracker.trackEvent("my", "system_task", "close", null)
        }
    }
}
