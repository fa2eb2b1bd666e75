/*
 * Switches the focusing screen between full and reduced controls on each click. The fragment's
 * paused flag is flipped first, and its new value decides whether the pause button, bottom bar,
 * put-down icon and focus layout are hidden or shown.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.evertask.R

/**
 * <p>放下时点击事件
 */
internal class FocusIngToggleControlsListener(private val fragment: FocusIngFragment) : View.OnClickListener {
  override fun onClick(v: View) {
    fragment.paused = !fragment.paused
    if (fragment.paused) {
      fragment.requireView().findViewById<TextView>(R.id.btn_pause).visibility = View.INVISIBLE

      fragment.requireView().findViewById<LinearLayout>(R.id.tomato_bottom_ll).visibility = View.INVISIBLE
      fragment.requireView().findViewById<ImageView>(R.id.put_down).visibility = View.INVISIBLE
      fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_focus).visibility = View.INVISIBLE
      val focusVM = fragment.viewModel
      // While the controls are hidden, the view model is asked to keep the screen on; showing the
      // controls again posts false.
      focusVM?.postScreenOnValue(true)
    } else {
      fragment.requireView().findViewById<TextView>(R.id.btn_pause).visibility = View.VISIBLE

      fragment.requireView().findViewById<LinearLayout>(R.id.tomato_bottom_ll).visibility = View.VISIBLE
      fragment.requireView().findViewById<ImageView>(R.id.put_down).visibility = View.VISIBLE
      fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_focus).visibility = View.VISIBLE
      fragment.viewModel?.postScreenOnValue(false)
    }
  }
}
