/*
 * Click handler for the paused screen that opens TomatoBgmDialog on the hosting activity's
 * fragment manager.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.obnevio.task.tomato.dialog.TomatoBgmDialog

/**
 * <p>白噪音
 */
internal class FocusPauseBgmListener(private val fragment: FocusPauseFragment) : View.OnClickListener {
  override fun onClick(v: View) {
    TomatoBgmDialog.show(fragment.requireActivity().supportFragmentManager)
  }
}
