/*
 * Click handler for the focusing screen that opens TomatoBgmDialog on the hosting activity's
 * fragment manager.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.obnevio.task.tomato.dialog.TomatoBgmDialog

/**
 * <p>白噪音
 */
internal class FocusIngBgmListener(private val fragment: FocusIngFragment) : View.OnClickListener {
  override fun onClick(v: View) {
    TomatoBgmDialog.show(fragment.requireActivity().supportFragmentManager)
  }
}
