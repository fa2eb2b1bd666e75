/*
 * Click handler for the focusing screen. It flips the view model's screen-on setting, then reads
 * the setting back to choose which toast to show.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.obnevio.evertask.R
import com.obnevio.task.util.ToastUtils2

/**
 * <p>保持屏幕
 */
internal class FocusIngKeepScreenListener(private val fragment: FocusIngFragment) : View.OnClickListener {
  override fun onClick(v: View) {
    fragment.viewModel!!.toggleScreenOn()
    if (fragment.viewModel!!.isScreenOn()) {
      ToastUtils2.showToastById(R.string.tomato_keep_screen_on)
    } else {
      ToastUtils2.showToastById(R.string.tomato_keep_screen_off)
    }
  }
}
