/*
 * Shows a paused focus session. The clock is set from the stored record, and the continue, end,
 * keep-screen and music buttons get listeners that receive this fragment. A coroutine tied to the
 * view lifecycle follows the view model's screen-on flow to set or clear the keep-screen flag and
 * recolour the action button, without the screen-on receiver the running screen registers.
 * createFinishDialog builds the early-end dialog whose buttons hand off to the give-up and confirm
 * listeners, and exitFocus closes the activity.
 */
package com.obnevio.task.tomato.focus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.evertask.R
import com.obnevio.task.tomato.getTomatoCurrentSp
import com.obnevio.task.tomato.weight.CountDownProgressView
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class FocusPauseFragment : BaseFocusFragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_focus_pause, container, false)
    }

    override fun onDestroyView() {
        // Runs before super so requireView still returns the view; calling requireView after the
        // view is gone would throw.
        requireView().findViewById<CountDownProgressView>(R.id.tomato_clock).reset()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume from the stored record, so the displayed value is refreshed
        // after returning from the background.
        requireView().findViewById<CountDownProgressView>(R.id.tomato_clock).setCurrentDownMillisValue(
            focusDuration, getClockTime(tomatoState, getTomatoCurrentSp())
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionView(view.findViewById(R.id.put_down))
        setFocusTitleView(view.findViewById(R.id.tv_tomato_task_name))
        setContainerLayout(view.findViewById(R.id.layout_focus))

        // Sized like the running screen: for a screenWidth of 1000 the clock is 700 by 700, and
        // the continue and end buttons are each 300 wide. Both casts need the buttons to sit in a
        // LinearLayout.
        val layoutParams = LinearLayout.LayoutParams((screenWidth * 0.7f).toInt(),
            (screenWidth * 0.7f).toInt()
        ).also {
            it.topMargin = dpSize40
        }
        view.findViewById<CountDownProgressView>(R.id.tomato_clock).layoutParams = layoutParams
        view.findViewById<CountDownProgressView>(R.id.tomato_clock)?.setCenterText(dpSize48)
        (view.findViewById<TextView>(R.id.btn_continue).layoutParams as LinearLayout.LayoutParams).also {
            it.width = (screenWidth * 0.3f).toInt()
        }.let {
            view.findViewById<TextView>(R.id.btn_continue).layoutParams = it
        }

        (view.findViewById<TextView>(R.id.btn_end).layoutParams as LinearLayout.LayoutParams).also {
            it.width = (screenWidth * 0.3f).toInt()
        }.let {
            view.findViewById<TextView>(R.id.btn_end).layoutParams = it
        }


        // The clock is set here for the first display; onResume sets it again from the same
        // inputs.
        requireView().findViewById<CountDownProgressView>(R.id.tomato_clock).setCurrentDownMillisValue(
            focusDuration, getClockTime(tomatoState, getTomatoCurrentSp())
        )
        requireView().findViewById<CountDownProgressView>(R.id.tomato_clock)
            .setTomatoClockState(tomatoState)
        //继续专注
        requireView().findViewById<TextView>(R.id.btn_continue)
            .setOnClickListener(FocusPauseContinueListener(this))
        //结束专注
        requireView().findViewById<TextView>(R.id.btn_end)
            .setOnClickListener(FocusPauseEndClickListener(this))
        requireView().findViewById<ImageView>(R.id.tomato_light)
            .setOnClickListener(FocusPauseKeepScreenListener(this))
        requireView().findViewById<ImageView>(R.id.tomato_voice)
            .setOnClickListener(FocusPauseBgmListener(this))

        // Unlike the running screen, no screen-on broadcast receiver is registered here, so only
        // the flag and the button colour follow this value. With false, the button stays green
        // while showWindow is true.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.screenOnState.collect {
                if (it) {
                    FocusKeepScreenOnMgr.getInstance().startKeepScreenOn(this@FocusPauseFragment.activity)
                    view?.findViewById<View>(R.id.put_down)?.background =
                        this@FocusPauseFragment.context?.getDrawable(R.drawable.shape_bg_focus_action_green)
                } else {
                    FocusKeepScreenOnMgr.getInstance().stopKeepScreenOn(this@FocusPauseFragment.activity)
                    view?.findViewById<View>(R.id.put_down)?.background =
                        if (viewModel?.showWindow == true) this@FocusPauseFragment.context?.getDrawable(R.drawable.shape_bg_focus_action_green) else this@FocusPauseFragment.context?.getDrawable(
                            R.drawable.shape_bg_focus_action
                        )
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.backgroundMusicState.collect { }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * isCanGetTomato picks the title and message strings and decides whether a third, neutral
     * confirm button is added. With false, the dialog offers only cancel, which just dismisses,
     * and give up. The dialog is only created; the caller has to show it.
     */
    fun createFinishDialog(isCanGetTomato: Boolean): AlertDialog {
        val title = if (isCanGetTomato) getString(R.string.tomato_pause_advance_finish)
        else getString(R.string.tomato_pause_advance_give_up)
        val message = if (isCanGetTomato) getString(R.string.tomato_pause_advance_finish_tips)
        else getString(R.string.tomato_pause_advance_get_tomato, 5)
        val build = ENAlertDialogBuilder(requireActivity()).setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setNegativeButton(R.string.tomato_pause_advance_finish_give_up, FocusPauseGiveUpListener(this))
        if (isCanGetTomato) {
            build.setNeutralButton(
                getString(R.string.tomato_pause_advance_finish_sure),
                FocusPauseEndConfirmListener(this)
            )
        }
        return build.create()
    }

    /**
     * Returns null once the view is destroyed, because the lookup goes through the fragment's
     * current view.
     */
    fun getCachedView(id: Int): View? = view?.findViewById(id)

    /**
     * Public so listeners holding this fragment can close the activity through the base class's
     * finishActivity.
     */
    fun exitFocus() = finishActivity()

}
