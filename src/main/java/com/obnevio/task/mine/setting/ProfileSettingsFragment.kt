/*
 * Profile settings screen that wires three entries to their click listeners: dark mode, account
 * info and the notification switch. It also offers openNotificationSettings, which the
 * notification listeners call. The switch is refreshed from the system's notification permission
 * on every resume, so a change made in system settings shows up when the user comes back.
 */
package com.obnevio.task.mine.setting

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import com.obnevio.task.calendar.widget.NoToggleSwitch
import notification.NotificationUtils as AndroidUtils

class ProfileSettingsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<NoToggleSwitch>(R.id.switch_enable_notification).isChecked =
            AndroidUtils.areNotificationsEnabled(requireContext())

    }

    /**
     * Besides setting the toolbar title, this attaches the three listeners; it calls requireView,
     * so it must run only once the view exists.
     */
    fun initToolbar() {
        val toolBarView: Toolbar = requireView().findViewById(R.id.mine_toolbar)
        setToolbar(toolBarView)
        toolbar!!.title = ""

        toolbar!!.findViewById<TextView>(R.id.mine_toolbar_title).text =
            resources.getString(R.string.title_profile_setting)


        requireView().findViewById<TextView>(R.id.task_profile_dark)
            .setOnClickListener(OpenDarkModeClickListener(this))

        requireView().findViewById<TextView>(R.id.task_profile_manage_account)
            .setOnClickListener(OpenAccountInfoClickListener(this))

        requireView().findViewById<NoToggleSwitch>(R.id.switch_enable_notification)
            .setOnClickListener(NotificationToggleClickListener(this))
    }

    /**
     * Opens this package's page in the system notification settings. NEW_TASK lets that page start
     * as its own task, and runCatching ignores failures such as no activity handling the action.
     */
    internal fun openNotificationSettings() {
        runCatching {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            startActivity(intent)
        }
    }

    companion object {

        const val DEFAULT_FLAG = 0
    }

}
