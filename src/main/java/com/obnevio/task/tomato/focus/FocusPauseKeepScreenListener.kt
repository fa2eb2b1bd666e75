/*
 * Click handler for the paused screen. It flips the view model's screen-on setting and shows a
 * toast for whichever state results.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.obnevio.evertask.R
import com.obnevio.task.util.ToastUtils2

/**
 * <p>保持屏幕
 */
internal class FocusPauseKeepScreenListener(private val fragment: FocusPauseFragment) : View.OnClickListener {
  override fun onClick(v: View) {
    fragment.viewModel!!.toggleScreenOn()
    if (fragment.viewModel!!.isScreenOn()) {
      ToastUtils2.showToastById(R.string.tomato_keep_screen_on)
    } else {
      ToastUtils2.showToastById(R.string.tomato_keep_screen_off)
    }
  }
}
