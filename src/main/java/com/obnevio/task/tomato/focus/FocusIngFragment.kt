/*
 * Runs the active focus countdown screen. When the view is created, it moves a ready session into
 * the started state and stores its start time. It then sizes the countdown clock and sets it from
 * the stored record, and wires the pause, controls, keep-screen and music buttons to listeners
 * that receive this fragment. Two coroutines tied to the view lifecycle follow the view model's
 * screen-on and background-music flows, switching the keep-screen flag, a screen-on broadcast
 * receiver and the player. When the clock calls onFinish, the autoRest, autoStartNext and
 * autoPomodoroCount settings decide whether to start a rest, close the activity or mark the focus
 * as finished.
 */
package com.obnevio.task.tomato.focus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.obnevio.evertask.R
import com.obnevio.task.tomato.getTomatoCurrentSp
import com.obnevio.task.tomato.saveTomatoCurrentSp
import com.obnevio.task.tomato.voice.TomatoVoicePlayer
import com.obnevio.task.tomato.weight.CountDownProgressView
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import logging.Logger2 as Logger
import tomatostate.TomatoState

/**
 * onViewCreated registers this fragment as the clock's finish listener, so onFinish runs when the
 * focus countdown ends.
 */
class FocusIngFragment : BaseFocusFragment(), CountDownProgressView.OnFinishListener {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Changed only through setPaused and read through isPaused; nothing else in this class touches
     * it.
     */
    internal var paused = false

    //当前专注第N轮
    private var currentRound: Int = DEFAULT_VALUE

    /**
     * While the screen is to be kept on, turning the screen back on (or unlocking) applies the
     * keep-screen-on flag again to the focus window.
     */
    private var screenReceiver: BroadcastReceiver? = null

    private fun registerScreenReceiver() {
        // Returning early stops a second receiver from being registered each time screenOnState
        // emits true again.
        if (screenReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                FocusKeepScreenOnMgr.getInstance().startKeepScreenOn(this@FocusIngFragment.activity)
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        // The receiver is registered on the activity, so unRegisterScreenReceiver must unregister
        // it through the activity as well.
        activity?.registerReceiver(receiver, filter)
        screenReceiver = receiver
    }

    private fun unRegisterScreenReceiver() {
        val receiver = screenReceiver ?: return
        // The field is cleared before unregistering, so a later register call builds a fresh
        // receiver. runCatching absorbs the IllegalArgumentException that unregisterReceiver
        // throws for a receiver that is not registered.
        screenReceiver = null
        runCatching { activity?.unregisterReceiver(receiver) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_focus_ing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionView(view.findViewById(R.id.put_down))
        setFocusTitleView(view.findViewById(R.id.tv_tomato_task_name))
        setContainerLayout(view.findViewById(R.id.layout_focus))
        // Only a session still in TOMATO_READY is moved to TOMATO_START and given a new start
        // timestamp. A view recreated for an already started session leaves the saved start time
        // untouched.
        if (tomatoState == TomatoState.TOMATO_READY) {
            tomatoState = TomatoState.TOMATO_START
            postTomatoState(tomatoState)
            saveTomatoCurrentSp(getTomatoCurrentSp().apply {
                tomatoStartTime = System.currentTimeMillis()//专注开始时间戳
                tomatoIsStartIng = true
            })
        }

        // 4 = info level
        val logger = Logger.INSTANCE
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "TomatoStartingFragment initView currentState is ${tomatoState}")
        }
        // The clock value comes from getClockTime with the current state and the stored record,
        // with focusDuration passed alongside it.
        view.findViewById<CountDownProgressView>(R.id.tomato_clock)
            ?.setCurrentDownMillisValue(
                focusDuration, getClockTime(tomatoState, getTomatoCurrentSp())
            )
        view.findViewById<CountDownProgressView>(R.id.tomato_clock)?.setTomatoClockState(tomatoState)
        view.findViewById<TextView>(R.id.btn_pause).setOnClickListener(FocusIngPauseClickListener(this))
        view.findViewById<CountDownProgressView>(R.id.tomato_clock)?.setOnFinishListener(this)
        view.findViewById<LinearLayout>(R.id.content).setOnClickListener(FocusIngToggleControlsListener(this))
        //当前是第N轮专注
        currentRound = getTomatoCurrentSp().focusRepeatCount
        view.findViewById<ImageView>(R.id.tomato_light).setOnClickListener(FocusIngKeepScreenListener(this))
        view.findViewById<ImageView>(R.id.tomato_voice).setOnClickListener(FocusIngBgmListener(this))
        // Collection is tied to the view lifecycle and stops when the view is destroyed; true keeps
        // the screen on and turns the action button green.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.screenOnState.collect {
                if (it) {
                    // The receiver is registered before the flag is applied, so a screen that
                    // turns off and on again gets the flag reapplied while this value stays true.
                    registerScreenReceiver()
                    FocusKeepScreenOnMgr.getInstance().startKeepScreenOn(this@FocusIngFragment.activity)
                    view?.findViewById<View>(R.id.put_down)?.background =
                        this@FocusIngFragment.context?.getDrawable(R.drawable.shape_bg_focus_action_green)
                } else {
                    unRegisterScreenReceiver()
                    FocusKeepScreenOnMgr.getInstance().stopKeepScreenOn(this@FocusIngFragment.activity)
                    // With screen-on false, the action button still stays green while the view
                    // model's showWindow is true.
                    view?.findViewById<View>(R.id.put_down)?.background =
                        if (viewModel?.showWindow == true) this@FocusIngFragment.context?.getDrawable(R.drawable.shape_bg_focus_action_green) else this@FocusIngFragment.context?.getDrawable(
                            R.drawable.shape_bg_focus_action
                        )
                }
            }
        }
        // Music starts as soon as the view is built. The collector below then plays or pauses it
        // each time backgroundMusicState emits.
        TomatoVoicePlayer.instance.play(null)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.backgroundMusicState.collect {
                if (it) {
                    TomatoVoicePlayer.instance.play(null)
                } else {
                    TomatoVoicePlayer.instance.pausePlay()
                }
            }
        }

        // The clock is a square 70% of screenWidth, and the pause button is 30% wide. For a
        // screenWidth of 1000 that gives 700 by 700 and 300. The cast needs the button's parent to
        // be a LinearLayout.
        val layoutParams = LinearLayout.LayoutParams((screenWidth * 0.7f).toInt(),
            (screenWidth * 0.7f).toInt()
        ).also {
            it.topMargin = dpSize40
        }
        view.findViewById<CountDownProgressView>(R.id.tomato_clock).layoutParams = layoutParams
        view.findViewById<CountDownProgressView>(R.id.tomato_clock)?.setCenterText(dpSize48)
        (view.findViewById<TextView>(R.id.btn_pause).layoutParams as LinearLayout.LayoutParams).also {
            it.width = (screenWidth * 0.3f).toInt()
        }.let {
            view.findViewById<TextView>(R.id.btn_pause).layoutParams = it
        }

        // The base class's setup runs last, after the action, title and container views have been
        // handed to it above.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // Runs before super so the view still exists when the clock is reset. Posting false sets
        // the shared screen-on value back to false when this view goes away.
        view?.findViewById<CountDownProgressView>(R.id.tomato_clock)?.reset()
        viewModel?.postScreenOnValue(false)
        super.onDestroyView()
    }

    override fun onFinish() {
        //处理状态的变化
        TomatoVoicePlayer.instance.stopPlay()
        // With autoRest and autoStartNext on and autoPomodoroCount 4, a session whose stored
        // focusRepeatCount is 0 goes to rest after the first three focus ends (1, 2 and 3 are
        // below 4) and calls finishActivity on the fourth. The incremented count is kept only in
        // currentRound.
        if (autoRest) {
            //自动进入休息
            if (autoStartNext) {
                //自动进入下轮番茄
                //如果专注倒计时完成是自动进入休息 然后 休息自动开始下一轮，且当前专注的番茄轮数小于循环次数
                //则 番茄钟继续
                if (++currentRound < autoPomodoroCount) {
                    //继续下一轮，从0开始所以没等于
                    saveTomatoCurrentSp(getTomatoCurrentSp().apply {
                        tomatoStartTime = System.currentTimeMillis()//休息开始时间戳
                        tomatoIsStartIng = true
                    })
                    //休息自动开始
                    viewModel?.postTomatoState(TomatoState.TOMATO_REST_ING)
                } else {
                    //专注轮次到了 此时番茄钟任务结束了，exit，
                    finishActivity()
                }
            } else {
                //不自动进入下一轮，进入休息 但是没有自动开始
                saveTomatoCurrentSp(getTomatoCurrentSp().apply {
                    tomatoStartTime = System.currentTimeMillis()//休息开始时间戳
                    tomatoIsStartIng = true
                })
                // This branch posts the rest state through both the base class and the view model,
                // while the auto-start branch posts only through the view model.
                postTomatoState(TomatoState.TOMATO_REST_ING)
                viewModel?.postTomatoState(TomatoState.TOMATO_REST_ING)
            }
        } else {
            //手动休息
            //状态改变为专注结束待休息
            viewModel?.postTomatoState(TomatoState.TOMATO_FINISHED)
        }
    }

    override fun onResume() {
        super.onResume()
        // Recomputed from the stored record on every resume, so the clock is refreshed after
        // returning from the background instead of keeping the value set in onViewCreated.
        view?.findViewById<CountDownProgressView>(R.id.tomato_clock)?.setCurrentDownMillisValue(
            focusDuration, getClockTime(tomatoState, getTomatoCurrentSp())
        )
    }

    /**
     * Looks the view up on every call, and returns null before the view exists or after it is
     * destroyed.
     */
    fun getCachedView(id: Int): View? = view?.findViewById<View>(id)

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun isPaused(): Boolean {
        return paused
    }
}
