/*
 * Sets the voice icon in the pause fragment's view to its on or off drawable each time the view
 * model's background music flag emits, with true meaning on.
 */
package com.obnevio.task.tomato.focus

import android.widget.ImageView
import com.obnevio.evertask.R
import kotlinx.coroutines.flow.collectLatest

/**
 * 获取音量icon的显示状态
 */
internal suspend fun FocusPauseFragment.collectVoiceIcon() {
    viewModel.backgroundMusicState.collectLatest { it ->
        if (it) {
            requireView().findViewById<ImageView>(R.id.tomato_voice)
                .setImageResource(R.drawable.ic_tomato_voice_on)
        } else {
            requireView().findViewById<ImageView>(R.id.tomato_voice)
                .setImageResource(R.drawable.ic_tomato_voice_off)
        }
    }
}
