/*
 * Lets the user view an event's attendees, turn sharing on or off, invite people, quit the event
 * and change an attendee's rights. The starting ScheduleShareState comes in the
 * "EVENT_SHARE_STATE" intent extra and is handed to AttendeeViewModel; without it the screen
 * finishes with RESULT_CANCELED. Click handlers start coroutines on lifecycleScope that call the
 * view model, then pass any non-NONE code to ScheduleOperationHelper.handleErrorCode, which
 * decides whether a failure toast appears. The share-state observer, switch, refresh and load-more
 * listeners are separate classes that get this activity and reach its state through the internal
 * accessors and companion functions. Leaving returns RESULT_OK with either the current share state
 * or an exit flag.
 */
package com.obnevio.task.calendar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.DialogHelper
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.adapter.AttendeeAdapter
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleAttendee
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.addLoadMoreListener
import com.obnevio.task.calendar.viewmodel.AttendeeViewModel
import com.obnevio.task.calendar.widget.NoToggleSwitch
import kotlinx.coroutines.launch
import me.drakeet.multitype.MultiTypeAdapter

class EventAttendeeActivity : EvernoteFragmentActivity() {
    override fun getLayoutId() = R.layout.activity_event_attendee
    override fun isPinLockable() = false

    private val viewModel by viewModels<AttendeeViewModel>()

    private val adapter = MultiTypeAdapter()

    /**
     * A tap logs two tracking events, then opens the rights dialog inside lifecycleScope, so the
     * coroutine is cancelled if the activity is destroyed.
     */
    private val attendeeAdapter = AttendeeAdapter(onAttendeeClick = {
            position, attendee -> Tracker.trackEvent("schedule_invite_set", "permission_set", "click_members", null)
            //点【高级设置】-点【权限设置】
        Tracker.trackEvent("schedule_invite_set", "permission_set", "click_sets", null)
        lifecycleScope.launch {
            showRightDialogContinuation(attendee, position)
        }
    })

    /**
     * One listener serves the back, quit, invite and share-switch views and picks the action by
     * view id.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_quit -> {
                shareEvent(false, true)
            }
            R.id.switch_enable_share -> {
                val switch = findViewById<NoToggleSwitch>(R.id.switch_enable_share)
                // A checked switch means sharing is on, so turning it off needs confirmation
                // first, while turning it on calls shareEvent(true) directly; runCatching drops
                // any exception from building or showing the dialog.
                if (switch.isChecked) {
                    runCatching {
                        val builder = DialogHelper.newBuilder(this@EventAttendeeActivity)
                        builder.setTitle(R.string.schedule_close_share_title)
                        builder.setMessage(R.string.schedule_close_share_msg)
                        builder.setPositiveButton(R.string.schedule_confirm_close) { _, _ ->
                            shareEvent(false)
                        }
                        builder.setNegativeButton(R.string.schedule_cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        builder.create().show()
                    }
                } else {
                    shareEvent(true)
                }
            }
            R.id.btn_invite -> {
                //[邀请]
                Tracker.trackEvent("schedule_invite_set", "click_invite2", "", null)
                // When offline, a toast is shown and no invite request is made.
                if (!ScheduleOperationHelper.instance.checkNetwork(false)) {
                    ToastUtils.showShortMessage(R.string.event_no_network)
                    return@OnClickListener
                }
                lifecycleScope.launch {
                    val errorCode = viewModel.inviteJoinPrevious()
                    if (errorCode == CommonCode.NONE) {
                        Tracker.trackEvent("schedule_invite_set", "invite_success", "", null)
                    } else {
                        val errMsg = ScheduleOperationHelper.instance.handleErrorCode(errorCode, false)
                        // A failure toast appears only when handleErrorCode does not return
                        // OPTION_NOTHING.
                        if (errMsg != CommonCode.OPTION_NOTHING) ToastUtils.showShortMessage(R.string.event_fail)
                    }
                }
            }
        }
    }

    /**
     * Returns the view model's result for the rights change, or false if that call throws.
     */
    internal suspend fun changeAttendeeRight(attendee: ScheduleAttendee, valueRight: EventRight) = runCatching {
        viewModel.changeAttendeeRight(attendee.attendeeId, valueRight)
    }.fold(
            onSuccess = {
                it
            }, onFailure = {
            false
    })

    override fun onBackPressed() {
        // The current share state is returned even when nothing changed, so the caller always gets
        // a RESULT_OK with a state.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("EVENT_SHARE_STATE", viewModel.shareState)
        })
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.shareStateLiveData.observe(this, AttendeeShareStateObserver(this))

        //展示邀请设置表
        Tracker.trackEvent("schedule_invite_set", "show", "", null)
        findViewById<NoToggleSwitch>(R.id.switch_enable_share).setOnCheckedChangeListener(InvitationSwitchCheckedListener(this))
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeResources(R.color.green_primary)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(AttendeeRefreshListener(this))
        findViewById<FrameLayout>(R.id.btn_invite).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.btn_quit).setOnClickListener(onClickListener)
        findViewById<NoToggleSwitch>(R.id.switch_enable_share).setOnClickListener(onClickListener)
        // Rows of type ScheduleAttendee in the shared MultiTypeAdapter are bound by
        // attendeeAdapter.
        adapter.register(ScheduleAttendee::class.java,attendeeAdapter)
        val attendeeList = findViewById<RecyclerView>(R.id.attendees_list)
        attendeeList.adapter = adapter
        attendeeList.addLoadMoreListener(AttendeeLoadMoreLambda(this))
        val shareState = intent.getParcelableExtra<ScheduleShareState>("EVENT_SHARE_STATE")
        shareState?.run {
            viewModel.setShareState(this, true)
        } ?: run {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * isQuit is true only from the quit button, which calls shareEvent(false, true): sharing is
     * turned off, and on success the screen exits through finishDetail instead of updating the
     * list.
     */
    private fun shareEvent(enableShare: Boolean, isQuit: Boolean = false) {
        if (!ScheduleOperationHelper.instance.checkNetwork(false)) {
            ToastUtils.showShortMessage(R.string.event_no_network)
            return
        }
        //防止连续点击
        val switch = findViewById<NoToggleSwitch>(R.id.switch_enable_share)
        // The switch and quit button stay unclickable while the request runs and are turned back
        // on once it returns, whether it succeeded or failed.
        switch.isClickable = false
        val quitClick = findViewById<TextView>(R.id.btn_quit)
        quitClick.isClickable = false
        lifecycleScope.launch {
            // A null result from the view model is treated as OPTION_ERROR, so it goes down the
            // failure path.
            val errorCode = viewModel.shareEvent(enableShare) ?: CommonCode.OPTION_ERROR
            val shareResult = errorCode == CommonCode.NONE
            switch.isClickable = true
            quitClick.isClickable = true
            if (shareResult) {
                //分享or关闭分享
                if (isQuit) {
                    finishDetail()
                } else {
                    // After a successful change, the local share flag is updated first; enabling
                    // sharing then fetches attendees, while disabling reloads the first page.
                    viewModel.setShare(enableShare)
                    if(enableShare)fetchAttendees()
                    else viewModel.reloadFirstPage()
                }
            } else {
                //分享出现错误时的通用处理
                val errMsg = ScheduleOperationHelper.instance.handleErrorCode(errorCode, false)
                if (errMsg != CommonCode.OPTION_NOTHING) ToastUtils.showShortMessage(R.string.event_fail)
            }
        }
    }



    private fun fetchAttendees() {
        // Unlike shareEvent, being offline gives no toast here; nothing happens.
        if (ScheduleOperationHelper.instance.checkNetwork(false)) {
            lifecycleScope.launch {
                viewModel.refreshData()
            }
        }
    }
    //退出详情界面
    private fun finishDetail() {
        val intent = Intent().apply {
            putExtra("EXIT_EVENT_DETAIL", true)
        }
        // The "EXIT_EVENT_DETAIL" flag is put in an OK result for the caller instead of the share
        // state.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // For the helpers that run this screen's steps.
    internal fun accessViewModel(): AttendeeViewModel = viewModel

    internal fun getAttendeeAdapter(): AttendeeAdapter = attendeeAdapter

    internal fun getMultiTypeAdapter(): MultiTypeAdapter = adapter

    /**
     * These companion functions let the helper classes run the private fetchAttendees and
     * shareEvent; shareEventStatic always uses the default isQuit of false.
     */
    companion object{
        const val DEFAULT_VALUE = 0

        internal fun fetchAttendees(activity: EventAttendeeActivity) {
            activity.fetchAttendees()
        }

        internal fun shareEventStatic(activity: EventAttendeeActivity, enableShare: Boolean) {
            activity.shareEvent(enableShare)
        }
    }
}
