/*
 * Shows the screen reached after a rest ends, offering to continue focusing or to quit through
 * listeners that receive this fragment. The clock is set once from restDuration in onViewCreated,
 * with no flows collected and no refresh on resume. exitFocus lets the listeners close the
 * activity.
 */
package com.obnevio.task.tomato.focus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.obnevio.evertask.R
import com.obnevio.task.tomato.weight.CountDownProgressView

class FocusRestCompletedFragment : BaseFocusFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_focus_rest_completed, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionView(view.findViewById(R.id.put_down))
        setFocusTitleView(view.findViewById(R.id.tv_tomato_task_name))
        setContainerLayout(view.findViewById(R.id.layout_focus))
        //继续专注
        requireView().findViewById<TextView>(R.id.btn_rest_finish_keep)
            .setOnClickListener(FocusRestCompletedContinueListener(this))
        //结束专注
        requireView().findViewById<TextView>(R.id.btn_rest_finish_quit)
            .setOnClickListener(FocusRestCompletedEndListener(this))
        // Passes 0L as the second value instead of a time from getClockTime, so this clock does
        // not depend on the stored start time.
        requireView().findViewById<CountDownProgressView>(R.id.tomato_clock).setCurrentDownMillisValue(
            restDuration, 0L
        )
        requireView().findViewById<CountDownProgressView>(R.id.tomato_clock)
            .setTomatoClockState(tomatoState)
        // For a screenWidth of 1000 the clock is 700 by 700 and each of the two buttons is 400
        // wide. Unlike the focus screens, no center text size is set.
        val layoutParams = LinearLayout.LayoutParams((screenWidth * 0.7f).toInt(),
            (screenWidth * 0.7f).toInt()
        ).also {
            it.topMargin = dpSize40
        }
        view.findViewById<CountDownProgressView>(R.id.tomato_clock).layoutParams = layoutParams
        (view.findViewById<TextView>(R.id.btn_rest_finish_keep).layoutParams as LinearLayout.LayoutParams).also {
            it.width = (screenWidth * 0.4f).toInt()
        }.let {
            view.findViewById<TextView>(R.id.btn_rest_finish_keep).layoutParams = it
        }

        (view.findViewById<TextView>(R.id.btn_rest_finish_quit).layoutParams as LinearLayout.LayoutParams).also {
            it.width = (screenWidth * 0.4f).toInt()
        }.let {
            view.findViewById<TextView>(R.id.btn_rest_finish_quit).layoutParams = it
        }


        // The base class's setup runs last, after the action, title and container views have been
        // handed to it.
        super.onViewCreated(view, savedInstanceState)
    }

    fun getCachedView(id: Int): View? = view?.findViewById(id)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Public so the quit listener holding this fragment can close the activity through the base
     * class's finishActivity.
     */
    fun exitFocus() = finishActivity()


}
