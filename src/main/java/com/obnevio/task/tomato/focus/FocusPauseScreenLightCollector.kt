/*
 * Keeps the paused screen's light icon in step with screenOnState, setting the on or off drawable
 * for each value; requireView throws if the view is gone while collecting.
 */
package com.obnevio.task.tomato.focus

import android.widget.ImageView
import com.obnevio.evertask.R
import kotlinx.coroutines.flow.collectLatest

/**
 * <p>屏幕常亮图标
 */
internal class FocusPauseScreenLightCollector(private val fragment: FocusPauseFragment) {
  suspend fun collectScreenLight() {
    fragment.viewModel.screenOnState.collectLatest { value ->
      fragment.requireView().findViewById<ImageView>(R.id.tomato_light).setImageResource(
          if (value) R.drawable.ic_tomato_screen_on else R.drawable.ic_tomato_screen_off
      )
    }
  }
}
