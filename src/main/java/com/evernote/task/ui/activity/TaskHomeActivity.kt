/*
 * Hosts the task app's tab home: the tab saved in MainViewModel decides which of five lazily built
 * fragments is shown, and the bottom tab bar also runs the pomodoro countdown. Pomodoro state is
 * kept in three places that the code keeps in step: the tab bar's own state, the session stored
 * through getTomatoCurrentSp/saveTomatoCurrentSp, and TomatoStateManager. State changes arrive
 * through RxBus subscriber methods and the tab bar's finish callbacks. These start focus or rest,
 * record finished pomodoros through saveAndUploadPomodoro and reset the cycle. Durations and auto
 * flags come from loadTomatoConfig, which runs again on every resume and before each focus starts.
 */
package com.evernote.task.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Task
import com.evernote.task.ui.fragment.TaskHomeFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.util.DialogHelper
import com.evernote.util.AppComponents
import com.evernote.util.ThreadUtils
import com.obnevio.base.BaseActivity
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.evertask.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.task.calendar.CalendarFragment
import com.obnevio.task.calendar.common.CalendarViewType
import com.obnevio.task.calendar.helper.ReminderScheduler
import com.obnevio.task.calendar.viewmodel.CalendarViewModel
import com.obnevio.task.calendar.viewmodel.FestivalViewModel
import com.obnevio.task.main.MainTab
import com.obnevio.task.main.MainViewModel
import com.obnevio.task.main.guidance.TaskGuideActivity
import com.obnevio.task.main.view.tab.OnTabItemClickListener
import com.obnevio.task.matrix.MatrixFragment
import com.obnevio.task.matrix.MatrixViewModel
import com.obnevio.task.mine.TaskMineFragment
import com.obnevio.main.activity.MainActivity
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.task.task.model.RxBusTaskSortOption
import com.obnevio.task.tomato.ShowDrawerEvent
import com.obnevio.task.tomato.TomatoFragment
import com.obnevio.task.tomato.TomatoSettingActivity
import com.obnevio.task.tomato.addPomodoroItem
import com.obnevio.task.tomato.getBgMusic
import com.obnevio.task.tomato.getPomodoroItems
import com.obnevio.task.tomato.getTomatoConfig
import com.obnevio.task.tomato.getTomatoCurrentSp
import com.obnevio.task.tomato.isOffNetTomato
import com.obnevio.task.tomato.isRingNote
import com.obnevio.task.tomato.saveTomatoCount
import com.obnevio.task.tomato.saveTomatoCurrentSp
import com.obnevio.task.tomato.sendTomatoNotification
import com.obnevio.task.tomato.setOffNetTomato
import com.obnevio.task.tomato.TomatoStateManager
import com.obnevio.task.tomato.bean.PomodoroItem
import com.obnevio.task.tomato.bean.TomatoCurrentSP
import com.obnevio.task.tomato.focus.FocusActivity
import com.obnevio.task.tomato.http.TomatoRequestHelper
import com.obnevio.task.tomato.voice.TomatoVoicePlayer
import com.obnevio.task.util.NetworkUtil
import com.obnevio.task.util.RxBusNetworkState
import com.obnevio.task.util.TaskTipUtils
import com.obnevio.utils.ThemeUtils
import com.obnevio.websocket.service.WebSocketService
import app.config2.ConfigManager
import kotlinx.android.synthetic.main.activity_main_task.*
import logging.Logger2 as Logger
import notification.NotificationUtils
import push.PushManager
import app.task.TaskRepository
import com.obnevio.rxbus.RxBus
import com.obnevio.task.main.view.tab.OnTomatoClockFinishListener
import tomatostate.TomatoRxBus
import tomatostate.TomatoState

class TaskHomeActivity : BaseActivity(), OnTabItemClickListener, OnTomatoClockFinishListener {

    /**
     * Start of the pomodoro being timed, in ms. It is set when focus starts, or copied from the
     * session, and becomes the recorded item's startTime.
     */
    private var tomatoStartTime = 0L
    /**
     * Time at which saveAndUploadPomodoro last recorded a pomodoro. It is also that item's
     * finishTime.
     */
    private var pomodoroEndTime = 0L
    /**
     * Kept equal to currentTask?.guid by setCurrentTask. It is sent as the taskId of uploaded
     * pomodoros.
     */
    private var taskGuid: String? = null
    /**
     * Passed as "task_info" to FocusActivity. It is null when no task is picked.
     */
    private var currentTask: Task? = null

    /**
     * Each tab fragment is built on its first show and then reused. showFragment hides and shows
     * the same instance instead of creating a new one.
     */
    private val taskHomeFragment: TaskHomeFragment by lazy {
        TaskHomeFragment();
    }
    private val calendarFragment: CalendarFragment by lazy {
        CalendarFragment();
    }
    private val tomatoFragment: TomatoFragment by lazy {
        TomatoFragment();
    }
    private val matrixFragment: MatrixFragment by lazy {
        MatrixFragment();
    }
    private val taskMineFragment: TaskMineFragment by lazy {
        TaskMineFragment();
    }

    /**
     * View models scoped to this activity. The tab held in mainViewModel drives fragment switching
     * through its LiveData.
     */
    private val calendarViewModel: CalendarViewModel by viewModels()
    private val mainViewModel: MainViewModel by viewModels()
    private val festivalViewModel: FestivalViewModel by viewModels()
    private val matrixViewModel: MatrixViewModel by viewModels()

    /**
     * autoStartNext makes a finished rest start a new focus. autoRest makes a finished focus start
     * a rest. loadTomatoConfig overwrites both.
     */
    private var autoStartNext = false
    private var autoRest = false

    //番茄钟模式配置
    private var focusDuration = 1500  //专注时长（秒）
    private var restDuration = 300   //休息时长（秒）
    private var autoPomodoroCount = 4      //自动番茄数量
    /**
     * Counts the focus rounds in a continuous run. startFocus copies it from the session, and
     * onTomatoClockFinish pre-increments it and compares it with autoPomodoroCount.
     */
    private var focusRepeatCount = 0//专注重复次数

    /**
     * Writes nothing to the bundle and skips the super call, so the system gets no saved fragment
     * or view state from this activity.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration comes first, so that the subscriber methods below can receive events posted
        // during the rest of setup. onDestroy undoes it.
        RxBus.getDefault().register(this)
        // The window is drawn edge to edge behind a transparent status bar. The insets listener
        // below pads the root by the system bar sizes, so content stays clear of them. For
        // example, a 24 px status bar and a 48 px navigation bar give 24 px top padding and 48 px
        // bottom padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = 0

        setContentView(R.layout.activity_main_task)
        ViewCompat.setOnApplyWindowInsetsListener(task_main_layout) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Taps on the tab bar go to onTabSelected. The end of its focus countdown goes to
        // onTomatoClockFinish, and the end of a rest goes to onTomatoRestFinish.
        task_main_tab.setOnTabItemClickListener(this)
        task_main_tab.setOnTomatoClockFinishListener(this)

        // On every emitted tab, the visible fragment is swapped, the status bar icons are
        // refreshed, the tab bar highlight is synced and the root background is chosen. Saving a
        // tab through mainViewModel is therefore enough to switch pages.
        mainViewModel.mainTabLiveData.observe(this, Observer { tab ->
            showCurrentTabFragment()
            setStatusBarColor()
            task_main_tab?.setCurrentTab(tab)
            updateBackgroundForTab()
        })
        PushManager.registerPush(this)

        // The profile is fetched only for a logged-in user.
        if (UserProfileManager.isLoggedIn()) {
            UserProfileManager.getInstance().fetchProfile()
        }

        // testPerformance is run 1.5 s after creation.
        ThreadUtils.runDelayed(1500L, Runnable {
            testPerformance()
        })
        Tracker.trackEvent("homepage", "show_homepage", "show", null)

        // Remote settings are requested first, then the local config is loaded, then a running
        // pomodoro is restored. loadTomatoConfig has to run before resumeTomatoState, because the
        // restore compares elapsed time with focusDuration and restDuration. Passing false keeps
        // the restore from opening the focus screen.
        TomatoRequestHelper.fetchSetting(null)
        loadTomatoConfig()
        resumeTomatoState(false)
        calendarViewModel.syncEvents(null)
        festivalViewModel.ensureCurrentYearLoaded()
        ReminderScheduler.computeReminders()

        // A remote flag, false by default, asks the user to update through the store page. The
        // view intent is started only if some activity resolves it.
        val needUpdateApp: Boolean = ConfigManager.getInstance().getConfig(
            "upgrade_app_for_event", false
        );
        if (needUpdateApp) {
            DialogHelper.createPaddedAlertBuilder(this).apply {
                setMessage(R.string.version_unsupported_app)
                setNegativeButton(R.string.schedule_cancel) { _, _ -> }
                setPositiveButton(R.string.apply) { _, _ ->
                    val intent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse("market://details?id=$packageName")
                    }
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                }
                create().show()
            }
        }
        WebSocketService.start(this)
        NetworkUtil.register()
        matrixViewModel.loadMatrix()
        // Reports whether system notifications are on, as "1" or "0".
        if (NotificationUtils.areNotificationsEnabled(this)) {
            Tracker.trackEvent("push_notification", "system_push_switch", "1", null)
        } else {
            Tracker.trackEvent("push_notification", "system_push_switch", "0", null)
        }

        // Guidance is shown to accounts younger than a week that have no tasks yet
        val shouldShowGuidance = runCatching {
            val showGuidance = if (!TaskTipUtils.isGuidanceShown()) {
                runCatching {
                    // An account created at time T qualifies while T + 604,800,000 ms (7 days) is
                    // at least now. Any failure reading the account counts as not qualifying.
                    AppComponents.accountManager().account.info().accountCreatedDate + 7 * 24 * 3600 * 1000L >= System.currentTimeMillis()
                }.getOrDefault(false) && TaskRepository().taskCount() == 0
            } else {
                false
            }
            // A user who already has tasks is marked as having seen the guidance, so later
            // launches skip the account check. Any exception in the whole block gives false.
            if (TaskRepository().taskCount() != 0 && !TaskTipUtils.isGuidanceShown()) {
                TaskTipUtils.markGuidanceShown()
            }
            showGuidance
        }.getOrDefault(false)

        if (shouldShowGuidance) {
            // The guidance is marked before the screen opens, so it is shown only once.
            TaskTipUtils.markGuidanceShown()
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "showGuidance")
            }
            startActivity(Intent(this, TaskGuideActivity::class.java))
        } else if (mainViewModel.getMainTab() != MainTab.TAB_TOMATO) {
            runCatching {
                main_frame.post(tomatoTipRunnable { //首页提示
                    tv_play.setOnClickListener { //播放
                        layout_tomato_tip_main.isVisible = false
                        mainViewModel.saveMainTab(MainTab.TAB_TOMATO)
                    }
                    tv_cancel.setOnClickListener { //取消
                        layout_tomato_tip_main.isVisible = false
                    }
                })
            }
        }
        // The launching intent's FRAGMENT_ID is handled here. onNewIntent does the same for later
        // intents.
        openFragmentPage(intent)
    }

    /**
     * The FRAGMENT_ID pages that callers send here and that are not task tabs: 3750 the message
     * list, 6375 the discovery feed (a tab of the notes home).
     */
    private fun openFragmentPage(intent: Intent?) {
        // A missing extra reads as 0 and a null intent gives null. Neither matches a branch, so
        // nothing opens.
        when (intent?.getIntExtra("FRAGMENT_ID", 0)) {
            MineMessageActivity.MODE_MESSAGE -> MineMessageActivity.start(this)
            6375 -> startActivity(Intent(this, MainActivity::class.java).putExtra("FRAGMENT_ID", 6375))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
        // Stops the socket service that onCreate started.
        WebSocketService.stop(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here makes changes made on the settings screens take effect. Pomodoros queued
        // after a failed upload are sent again. The offline flag is cleared before the resend.
        loadTomatoConfig()
        if (isOffNetTomato()) {
            setOffNetTomato(false)
            val pomodoroItems = getPomodoroItems()
            if (pomodoroItems.isNotEmpty()) {
                TomatoRequestHelper.updateQuickItems(pomodoroItems, StopTomatoAction, StartTomatoAction)
            }
        }
    }

    /**
     * The tab bar calls this when a rest countdown ends. With autoStartNext on, a new focus starts
     * at once. Otherwise the session and the tab show REST_FINISHED and a notification is sent
     * with true.
     */
    override fun onTomatoRestFinish() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "TaskHomeActivity OnTomatoRestFinish ")
        }
        playAlertRingtone()
        if (autoStartNext) {
            startFocus()
        } else {
            val tomatoState = TomatoState.TOMATO_REST_FINISHED
            saveTomatoCurrentSp(getTomatoCurrentSp().apply {
                this.tomatoCurrentState =
                    if (tomatoState == TomatoState.TOMATO_END) TomatoState.TOMATO_READY else tomatoState
            })
            task_main_tab.setTomatoState(tomatoState)
            sendTomatoNotification(this, true)
        }
    }

    /**
     * TOMATO_STARTING, a tap while a pomodoro runs, opens FocusActivity with the current task and
     * the tab's state. That tab is never saved as the main tab, so the visible fragment stays. Any
     * tap hides the home tip.
     */
    override fun onTabSelected(tabType: MainTab) {
        when (tabType) {
            MainTab.TAB_CALENDAR -> Tracker.trackEvent(
                "calendar",
                "click", " ", null)

            MainTab.TAB_TOMATO -> Tracker.trackEvent(
                "tomato",
                "click", " ", null)

            MainTab.TAB_TOMATO_STARTING -> {
                val currentState = task_main_tab.getTomatoState()
                val intent = Intent(this@TaskHomeActivity, FocusActivity::class.java).apply {
                    putExtra("task_info", currentTask)
                    putExtra("current_state", currentState)
                }
                startActivity(intent)
            }

            else -> {

            }
        }
        runCatching {
            layout_tomato_tip_main?.isVisible =
                false
        }

        if (tabType != MainTab.TAB_TOMATO_STARTING) {
            mainViewModel.saveMainTab(tabType)
        }
    }

    @Keep
    @RxBusSubscribe
    fun rxBusNetworkState(state: RxBusNetworkState) {
        // Calendar events are synced again when the network becomes available.
        if (state.available) {
            calendarViewModel.syncEvents(null)
        }
    }

    /** The focus tab's settings icon asks for the focus settings ("SettingPreference"). */
    @Keep
    @RxBusSubscribe
    fun showDrawer(event: ShowDrawerEvent) {
        if (event.target == "SettingPreference") startActivity(Intent(this, TomatoSettingActivity::class.java))
    }

    @Keep
    @RxBusSubscribe
    fun rxBusTaskSortOption(option: RxBusTaskSortOption) {
        // The chosen sort option is passed to the matrix view model.
        matrixViewModel.updateSortOption(option)
    }

    /**
     * Light status bars (dark icons) are used by day and dark bars at night. Any error is ignored.
     */
    override fun setStatusBarColor() {
        runCatching {
            if (ThemeUtils.isNightMode()) {
                setLightStatusBars(false)
            } else {
                setLightStatusBars(true)
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun tasRxBean(task: Task?) {
        // The picked task becomes current and is also stored in the session, so resumeTomatoState
        // can bring it back after the activity is recreated.
        setCurrentTask(task)
        saveTomatoCurrentSp(getTomatoCurrentSp().apply { this.task = task })
    }

    @Keep
    @RxBusSubscribe
    fun tomatoStateRxBean(tomatoRxBusBean: TomatoRxBus) {
        // Dispatches pomodoro states posted by other screens, such as the focus screen, onto this
        // activity's timer and stored session.
        val tomatoState = tomatoRxBusBean.state
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "TaskHomeActivity tomatoStateRxBean currentTomatoState is $tomatoState")
        }

        when (tomatoState) {
            TomatoState.TOMATO_START -> {
                startFocus()
            }

            TomatoState.TOMATO_REST_ING -> {
                // The focusing screen's automatic rest can come before the tab's clock has ended
                // the pomodoro: it has ended, and is counted (which starts the rest).
                val tabState = task_main_tab.getTomatoState()
                if (tabState == TomatoState.TOMATO_START || tabState == TomatoState.TOMATO_CONTINUE) {
                    onTomatoClockFinish()
                } else {
                    startRest()
                }
            }

            TomatoState.TOMATO_REST_FINISHED -> {
                // The continuous mode resumes the focus countdown from the elapsed time that
                // matches the tab's current state. For example, in TOMATO_START with a session
                // start of 10:00:00 and a current time of 10:02:00, the elapsed time is 120,000
                // ms. The countdown then continues with 120 s of its 1500 s used.
                if (autoStartNext) {
                    //如果是连续番茄模式-专注
                    task_main_tab.setCurrentDownValue(
                        focusDuration,
                        when (task_main_tab.getTomatoState()) {
                            TomatoState.TOMATO_START, TomatoState.TOMATO_REST_ING -> {
                                System.currentTimeMillis() - getTomatoCurrentSp().tomatoStartTime
                            }

                            TomatoState.TOMATO_PAUSE -> {
                                getTomatoCurrentSp().tomatoPauseCurrentTime
                            }

                            TomatoState.TOMATO_CONTINUE -> {
                                getTomatoCurrentSp().tomatoPauseCurrentTime + System.currentTimeMillis() - getTomatoCurrentSp().tomatoContinueTime
                            }

                            else -> {
                                0L
                            }
                        }

                    )

                    // The session's start is copied, so a pomodoro recorded later uses the start
                    // kept by the focus screen.
                    tomatoStartTime = getTomatoCurrentSp().tomatoStartTime
                    task_main_tab.setTomatoState(TomatoState.TOMATO_START)
                    val tomatoState = TomatoState.TOMATO_START
                    saveTomatoCurrentSp(getTomatoCurrentSp().apply {
                        this.tomatoCurrentState =
                            if (tomatoState == TomatoState.TOMATO_END) TomatoState.TOMATO_READY else tomatoState
                    })
                } else {
                    // Outside continuous mode, the whole focus length is passed as elapsed. For
                    // example, 1500 s gives 1,500,000 ms. The session is then marked
                    // REST_FINISHED.
                    task_main_tab.setCurrentDownValue(focusDuration, focusDuration * 1000L)
                    val tomatoState = TomatoState.TOMATO_REST_FINISHED
                    saveTomatoCurrentSp(getTomatoCurrentSp().apply {
                        this.tomatoCurrentState =
                            if (tomatoState == TomatoState.TOMATO_END) TomatoState.TOMATO_READY else tomatoState
                    })
                    task_main_tab.setTomatoState(tomatoState)
                    saveTomatoCurrentSp(getTomatoCurrentSp().apply {
                        this.tomatoCurrentState =
                            if (tomatoState == TomatoState.TOMATO_END) TomatoState.TOMATO_READY else tomatoState
                    })
                }
            }

            TomatoState.TOMATO_FINISHED -> {
                // A non-null duration means the focus screen ended the pomodoro with that length.
                // It is recorded with the session's start time. In every case the cycle is then
                // reset.
                val hasNote = tomatoRxBusBean.duration != null
                if (hasNote) {
                    tomatoStartTime = getTomatoCurrentSp().tomatoStartTime
                    saveAndUploadPomodoro(tomatoRxBusBean.duration?.toInt())
                }
                resetTomato()
            }

            else -> {
                // Any other state is stored as it is, except that TOMATO_END is stored as
                // TOMATO_READY. Only TOMATO_END is also passed to TomatoStateManager.
                saveTomatoCurrentSp(getTomatoCurrentSp().apply {
                    this.tomatoCurrentState =
                        if (tomatoState == TomatoState.TOMATO_END) TomatoState.TOMATO_READY else tomatoState
                })
                if (tomatoState == TomatoState.TOMATO_END) TomatoStateManager.updateState(tomatoState)
                task_main_tab.setTomatoState(tomatoState)
            }
        }
    }

    override fun onTomatoClockFinish() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "TaskHomeActivity OnTomatoClockFinish ")
        }
        // The pomodoro is recorded before the rest or reset logic runs, so it is saved even if the
        // cycle ends here. Its start is the one kept when it started: by now the focus screen's
        // automatic rest may have stored the rest's start in the session.
        saveAndUploadPomodoro(null)

        playAlertRingtone()
        // When autoRest and autoStartNext are both on and autoPomodoroCount is 4, rounds 1 to 3
        // each start a rest and add one to the session's count. Round 4 reaches 4, and the cycle
        // is reset. When only autoRest is on, every round starts a rest. When autoRest is off, the
        // tab and the session show FINISHED and a notification is sent with false.
        if (autoRest) {
            //开启自动休息
            if (autoStartNext) {
                //连续
                if (++focusRepeatCount < autoPomodoroCount) {
                    startRest()
                    saveTomatoCurrentSp(getTomatoCurrentSp().apply {
                        this.focusRepeatCount += 1
                    })
                } else {
                    resetTomato()
                }
            } else {
                //非连续
                startRest()
            }
        } else {
            task_main_tab.setTomatoState(TomatoState.TOMATO_FINISHED)
            val tomatoState = TomatoState.TOMATO_FINISHED
            saveTomatoCurrentSp(getTomatoCurrentSp().apply {
                this.tomatoCurrentState =
                    if (tomatoState == TomatoState.TOMATO_END) TomatoState.TOMATO_READY else tomatoState
            })
            sendTomatoNotification(this, false)
        }
        // The focus-finish event is tracked and the background sound is stopped in every branch.
        Tracker.trackEvent("tomato_focus", "focus_finish", " ", null)
        TomatoVoicePlayer.instance.stopPlay()
    }

    @Keep
    @RxBusSubscribe
    fun tasRxBean(taskIsNull: String) {
        if (taskIsNull == "taskIsNull") {
            setCurrentTask(null)
        }
        saveTomatoCurrentSp(getTomatoCurrentSp().apply {
            this.task = null
        })
    }

    /**
     * Wraps the lambda in a Runnable, so it can be passed to View.post.
     */
    private fun tomatoTipRunnable(action: () -> Unit) = Runnable {
        action()
    }

    /**
     * Every change of task goes through here, so currentTask and taskGuid never disagree.
     */
    private fun setCurrentTask(task: Task?) {
        currentTask = task
        taskGuid = task?.guid
    }

    /**
     * A zero in the stored config means unset, so the current value is kept. For example, a stored
     * focus of 0 keeps 1500, while a stored 3000 sets 3000. Once changed, a later 0 keeps the last
     * value, not the default. The auto flags are copied as they are.
     */
    fun loadTomatoConfig() {
        TomatoVoicePlayer.instance.setUrl(getBgMusic())
        val tomatoConfig = getTomatoConfig()
        focusDuration = if (tomatoConfig.focusDuration == 0) focusDuration else tomatoConfig.focusDuration
        restDuration = if (tomatoConfig.restDuration == 0) restDuration else tomatoConfig.restDuration
        autoPomodoroCount =
            if (tomatoConfig.autoPomodoroCount == 0) autoPomodoroCount else tomatoConfig.autoPomodoroCount
        autoStartNext = tomatoConfig.autoStartNext
        autoRest = tomatoConfig.autoRest
    }

    /**
     * Clears the task and sets the tab to END. The session is then replaced with a fresh
     * TomatoCurrentSP before READY is written onto it, so the stored session ends as READY with
     * every other field at its default.
     */
    private fun resetTomato() {
        setCurrentTask(null)
        task_main_tab.setTomatoState(TomatoState.TOMATO_END)
        saveTomatoCurrentSp(TomatoCurrentSP())
        task_main_tab.selectTab(R.id.tab_tomato)
        saveTomatoCurrentSp(getTomatoCurrentSp().apply { this.tomatoCurrentState = TomatoState.TOMATO_READY })
    }

    private fun playAlertRingtone() {
        // The default notification sound plays only if ringing is enabled. Failures are ignored.
        if (isRingNote()) {
            runCatching {
                RingtoneManager.getRingtone(
                    Evernote.getAppContext(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                ).play()
            }
        }
    }

    private fun startFocus() {
        // The duration picked or set since the home last resumed counts, as on the focus screen.
        loadTomatoConfig()
        // The new start time is the one that saveAndUploadPomodoro records for this pomodoro.
        tomatoStartTime = System.currentTimeMillis()
        if (!TomatoStateManager.getRinging()) {
            TomatoStateManager.startTomato()
        }
        // The repeat count continues from the session, so a continuous run keeps counting across
        // focus rounds.
        focusRepeatCount = getTomatoCurrentSp().focusRepeatCount
        // The countdown starts over the full focusDuration, with 0 ms elapsed.
        task_main_tab.setCurrentDownValue(focusDuration, 0L)
        task_main_tab.setTomatoState(TomatoState.TOMATO_START)
        task_main_tab.selectTab(R.id.tab_task)
        val tomatoState = TomatoState.TOMATO_START
        TomatoStateManager.updateState(tomatoState)
        TomatoVoicePlayer.instance.play(null)
    }

    private fun startRest() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "TaskHomeActivity startRestIng ")
        }
        if (!TomatoStateManager.getRinging()) {
            TomatoStateManager.startTomato()
        }
        // The countdown runs over the full restDuration, from 0 ms elapsed.
        task_main_tab.setCurrentDownValue(restDuration, 0L)
        task_main_tab.setTomatoState(TomatoState.TOMATO_REST_ING)
        val tomatoState = TomatoState.TOMATO_REST_ING
        TomatoStateManager.updateState(tomatoState)
    }

    /**
     * Rebuilds the tab countdown from the stored session when a pomodoro was running. The elapsed
     * seconds are compared with the configured length. For example, with focusDuration 1500 and
     * 1620 s elapsed in START, the focus counts as finished and is recorded with an actual
     * duration of 1500. A paused focus is restored without this check.
     */
    private fun resumeTomatoState(isOnNewIntent: Boolean) {
        val sp = getTomatoCurrentSp()
        setCurrentTask(sp.task)
        tomatoStartTime = sp.tomatoStartTime
        val isStart = sp.tomatoIsStartIng
        if (isStart) {
            val state = sp.tomatoCurrentState
            task_main_tab.setTomatoIsStart(isOnNewIntent)
            val currentTime = TomatoStateManager.getElapsedTime(state) / 1000
            when (state) {
                TomatoState.TOMATO_START -> {
                    if (currentTime < focusDuration) {
                        task_main_tab.setCurrentDownValue(focusDuration, TomatoStateManager.getElapsedTime(state))
                        task_main_tab.setTomatoState(state)
                        TomatoVoicePlayer.instance.play(null)
                    } else {
                        task_main_tab.setTomatoState(TomatoState.TOMATO_FINISHED)
                        TomatoStateManager.updateState(TomatoState.TOMATO_FINISHED)
                        saveAndUploadPomodoro(null)
                    }
                }

                TomatoState.TOMATO_REST_ING -> {
                    if (currentTime < restDuration) {
                        task_main_tab.setCurrentDownValue(restDuration, TomatoStateManager.getElapsedTime(state))
                        task_main_tab.setTomatoState(state)
                    } else {
                        task_main_tab.setTomatoState(TomatoState.TOMATO_REST_FINISHED)
                        TomatoStateManager.updateState(TomatoState.TOMATO_REST_FINISHED)
                    }
                }

                TomatoState.TOMATO_PAUSE -> {
                    task_main_tab.setCurrentDownValue(focusDuration, TomatoStateManager.getElapsedTime(state))
                    task_main_tab.setTomatoState(state)
                }

                TomatoState.TOMATO_CONTINUE -> {
                    if (currentTime < focusDuration) {
                        task_main_tab.setCurrentDownValue(focusDuration, TomatoStateManager.getElapsedTime(state))
                        task_main_tab.setTomatoState(state)
                        TomatoVoicePlayer.instance.play(null)
                    } else {
                        task_main_tab.setTomatoState(TomatoState.TOMATO_FINISHED)
                        TomatoStateManager.updateState(TomatoState.TOMATO_FINISHED)
                        saveAndUploadPomodoro(null)
                    }
                }

                else -> {
                    task_main_tab.setTomatoState(state)
                    TomatoStateManager.updateState(state)
                }
            }

            val tomatoState = task_main_tab.getTomatoState()
            // Only when called from onNewIntent: a finished focus or rest resets the cycle, and
            // any other state opens the focus screen.
            if (isOnNewIntent) {
                if (tomatoState == TomatoState.TOMATO_FINISHED || tomatoState == TomatoState.TOMATO_REST_FINISHED) {
                    resetTomato()
                } else {
                    val intent = Intent(this@TaskHomeActivity, FocusActivity::class.java).apply {
                        putExtra("task_info", currentTask)
                        putExtra("current_state", tomatoState)
                    }
                    startActivity(intent)
                }
            }
        }
    }

    private fun saveAndUploadPomodoro(finishTime: Int?) {
        // A null finishTime means the full focus was done. For example, null with focusDuration
        // 1500 records 1500 of 1500, while 600 records 600 of 1500.
        val time = finishTime ?: focusDuration
        saveTomatoCount(1, time, true)
        pomodoroEndTime = System.currentTimeMillis()
        val pomodoroItems = mutableListOf<PomodoroItem>()
        // Each call builds one item with a fresh guid. It is linked to the current task through
        // taskGuid.
        val pomodoroItem = PomodoroItem(
            uuid = Evernote.generateGuid(),
            startTime = tomatoStartTime,
            finishTime = pomodoroEndTime,
            targetDuration = focusDuration,
            actualDuration = time,
            receivePomodoro = true,
            taskId = taskGuid
        )
        pomodoroItems.add(pomodoroItem)
        TomatoRequestHelper.updateQuickItems(pomodoroItems, {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "TaskHomeActivity OnTomatoClockFinish upload tomato success")
            }
        }, {
            addPomodoroItem(pomodoroItem)
            setOffNetTomato(true)
        })
    }

    private fun setLightStatusBars(isLight: Boolean) {
        val decorView = window.decorView
        val wic = WindowInsetsControllerCompat(window, decorView)
        // true gives dark status bar icons for a light background.
        wic.isAppearanceLightStatusBars = isLight
    }

    fun selectMyTab() {
        // Saving the tab lets the observer swap in the mine fragment. The tab bar is also updated
        // directly.
        mainViewModel.saveMainTab(MainTab.TAB_MY)
        val navigationView = task_main_tab
        navigationView?.setCurrentTab(MainTab.TAB_MY)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        openFragmentPage(intent)
        val extras = intent?.extras
        if (extras?.containsKey("EXTRA_TAB_ID") == true) {
            // A missing tab id falls back to the current tab's value. Asking for the tomato tab
            // while a pomodoro runs goes to resumeTomatoState(true) instead of saving the tab.
            val tabId = extras.getInt("EXTRA_TAB_ID", mainViewModel.getMainTab().value)
            val targetTab = MainTab.fromValue(tabId)
            val isStart = getTomatoCurrentSp().tomatoIsStartIng
            if (targetTab == MainTab.TAB_TOMATO && isStart) {
                resumeTomatoState(true)
            } else {
                mainViewModel.saveMainTab(targetTab)
            }

            if (extras.containsKey("extra_view_type_id")) {
                val viewTypeId = extras.getInt("extra_view_type_id")
                // Maps 0 to LIST, 1 to DAY, 2 to WEEK and 3 to MONTH. Any other id gives LIST. The
                // view type is read only when EXTRA_TAB_ID is present.
                calendarViewModel.setDisplayMode(
                    when (viewTypeId) {
                        0 -> CalendarViewType.LIST
                        1 -> CalendarViewType.DAY
                        2 -> CalendarViewType.WEEK
                        3 -> CalendarViewType.MONTH
                        else -> CalendarViewType.LIST
                    }
                )
            }
        }
    }

    override fun showFragment(fragment: EvernoteFragment) {
        if (fragment == null) return
        runCatching {
            val ft = supportFragmentManager.beginTransaction()

            // A fragment not yet added is put into main_frame, with the activity intent's extras
            // copied into its arguments. Its existing arguments are kept, and keys that appear in
            // both are overwritten. An already added fragment is only shown. In both cases the
            // outgoing fragment is hidden and capped at STARTED.
            if (!fragment.isAdded) {
                getCurrentFragment()?.let {
                    ft.hide(it)
                    getCurrentFragment()?.let { fragment ->
                        ft.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                    }
                }
                val previousArgs = intent.extras
                previousArgs?.let { args ->
                    val newArgs = fragment.arguments ?: Bundle()
                    newArgs.putAll(args.clone() as Bundle)
                    fragment.arguments = newArgs
                }
                ft.add(R.id.main_frame, fragment)
            } else {
                getCurrentFragment()?.let {
                    ft.hide(it)
                    getCurrentFragment()?.let { fragment ->
                        ft.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                    }
                }
                ft.show(fragment)
            }

            // Only the visible tab reaches RESUMED. Any failure in building or committing the
            // transaction is ignored.
            ft.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)

            setCurrentFragment(fragment)
            ft.commitAllowingStateLoss()
        }
    }

    private fun showCurrentTabFragment() {
        // Any tab without its own case falls back to the task home fragment.
        when (mainViewModel.getMainTab()) {
            MainTab.TAB_TASK -> showFragment(taskHomeFragment)
            MainTab.TAB_CALENDAR -> showFragment(calendarFragment)
            MainTab.TAB_TOMATO -> showFragment(tomatoFragment)
            MainTab.TAB_MATRIX -> showFragment(matrixFragment)
            MainTab.TAB_MY -> showFragment(taskMineFragment)
            else -> showFragment(taskHomeFragment)
        }
    }

    private fun updateBackgroundForTab() {
        when (mainViewModel.getMainTab()) {
            // The calendar and matrix tabs use the calendar background color, and every other tab
            // uses white.
            MainTab.TAB_CALENDAR, MainTab.TAB_MATRIX ->
                task_main_layout.setBackgroundResource(R.color.calendar_background_color)
            else ->
                task_main_layout.setBackgroundResource(R.color.white)
        }
    }

    private fun testPerformance() {
    }

    companion object {
        @JvmStatic
        fun startTaskHome(context: Context?) {
            // A null context does nothing.
            context?.startActivity(Intent(context, TaskHomeActivity::class.java))
        }
    }
}
