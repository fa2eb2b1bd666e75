/*
 * Keeps the screen-light icon in step with the view model's screenOnState, setting the on or off
 * drawable for each emitted value while the calling coroutine collects.
 */
package com.obnevio.task.tomato.focus

import android.widget.ImageView
import com.obnevio.evertask.R
import kotlinx.coroutines.flow.collectLatest

/**
 * <p>屏幕常亮图标
 */
internal class FocusIngScreenLightCollector(private val fragment: FocusIngFragment) {
  suspend fun collectScreenLight() {
    fragment.viewModel.screenOnState.collectLatest { value ->
      fragment.view!!.findViewById<ImageView>(R.id.tomato_light).setImageResource(
          if (value) R.drawable.ic_tomato_screen_on else R.drawable.ic_tomato_screen_off
      )
    }
  }
}
