package com.obnevio.task.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.calendar.SystemCalendar
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import com.obnevio.websocket.db.WebSocketDatabase
import kotlinx.android.synthetic.main.fragment_task_mine.*

/**
 * The "mine" tab of the task home: account level (premium or upgrade), messages, profile,
 * settings, about, update check, WeChat and the system calendar switch. Each row hands its tap to
 * the listener class of this package.
 */
class TaskMineFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_task_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        upgrade_view.setOnClickListener(UpgradeClickListener(this))
        premium_view.setOnClickListener(PrivilegeClickListener(this))
        view.findViewById<View>(R.id.mine_msg_container).setOnClickListener(MessageClickListener(this))
        view.findViewById<View>(R.id.mine_area_account_info).setOnClickListener(ProfileInfoClickListener(this))
        view.findViewById<View>(R.id.mine_settings).setOnClickListener(ProfileSettingsClickListener(this))
        view.findViewById<View>(R.id.mine_about).setOnClickListener(ProfileAboutClickListener(this))
        view.findViewById<View>(R.id.mine_update_check_layout).setOnClickListener(CheckUpdateClickListener(this))
        view.findViewById<View>(R.id.profile_wechat).setOnClickListener(OpenWeChatClickListener(this))
        val calendarSwitch = view.findViewById<SwitchCompat>(R.id.switch_subscribe_system_calednar)
        calendarSwitch.isChecked = SystemCalendar.isSystemCalendarSubscribed(requireContext())
        calendarSwitch.setOnCheckedChangeListener(SystemCalendarSwitchListener(this))
        account.info().workspaceLive.observe(viewLifecycleOwner, PremiumStatusObserver(this))
        refreshVersion()
    }

    override fun onResume() {
        super.onResume()
        // Unread messages are counted again each time the tab comes back.
        WebSocketDatabase.countUnread(MineUnreadBadgeListener(this))
    }

    /**
     * Shows the installed version name in the update row.
     */
    fun refreshVersion() {
        val version = runCatching {
            requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName
        }.getOrNull() ?: ""
        mine_current_version.text = getString(R.string.version_number, version)
    }

}
