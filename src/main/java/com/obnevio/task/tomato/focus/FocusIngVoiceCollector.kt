/*
 * Drives the voice icon from the view model's backgroundMusicState, showing the on or off drawable
 * for each emitted value while the calling coroutine collects.
 */
package com.obnevio.task.tomato.focus

import android.widget.ImageView
import com.obnevio.evertask.R
import kotlinx.coroutines.flow.collectLatest

/**
 * <p>声音图标
 */
internal class FocusIngVoiceCollector(private val fragment: FocusIngFragment) {
  suspend fun collectVoice() {
    // The voice icon follows the background sound state, not the screen-on state.
    fragment.viewModel.backgroundMusicState.collectLatest { on ->
      if (on) {
        // requireView throws once the fragment's view is gone, so collection has to end before the
        // view is destroyed.
        fragment.requireView().findViewById<ImageView>(R.id.tomato_voice).setImageResource(R.drawable
            .ic_tomato_voice_on)
      } else {
        fragment.requireView().findViewById<ImageView>(R.id.tomato_voice).setImageResource(R.drawable
            .ic_tomato_voice_off)
      }
    }
  }
}
