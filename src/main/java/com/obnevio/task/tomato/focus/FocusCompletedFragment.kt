/*
 * Shows the end of a focus period, offering to take a break, skip it, or quit. Each button gets
 * its own listener, which receives this fragment. It fills in the break length in minutes and
 * sizes the tomato image from the screen width. finishHostActivity exposes finishActivity to other
 * code in the module.
 */
package com.obnevio.task.tomato.focus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obnevio.evertask.R

/**
 * 番茄时间完成界面
 */
class FocusCompletedFragment : BaseFocusFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_focus_completed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 设置默认 actionView
        setActionView(view.findViewById(R.id.put_down))
        requireView().findViewById<TextView>(R.id.btn_tomato_finish_take_break).setOnClickListener(
            RelaxStartClickListener(this)
        )

        requireView().findViewById<TextView>(R.id.btn_tomato_finish_skip_break).setOnClickListener(
            RelaxSkipClickListener(this)
        )

        requireView().findViewById<TextView>(R.id.btn_tomato_finish_quit).setOnClickListener(
            FocusEndClickListener(this)
        )
        requireView().findViewById<TextView>(R.id.tomato_finish_tips).apply {
            // Dividing by 60 turns restDuration into minutes for the string's placeholder, so 300
            // becomes 5.
            text = getString(R.string.tomato_finish_rest_time, restDuration / 60)
        }

        requireView().findViewById<ImageView>(R.id.iv_get_tomato).apply {
            // The square side is half of screenWidth capped at 550, so 1080 gives 540 and 1440
            // gives 550.
            val minSide = minOf((screenWidth * 0.5f).toInt(), (550f).toInt())
            val layoutParams = LinearLayout.LayoutParams(minSide, minSide).apply {
                topMargin = dpSize40
            }
            this.layoutParams = layoutParams
        }
        // Runs after the listeners and sizes are set on the inflated view.
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        const val ZERO_CODE = 0
    }

    /**
     * Internal, so module code can close the host activity through this fragment.
     */
    internal fun finishHostActivity() {
        finishActivity()
    }

}
