/*
 * Sends the chosen background-music URL through TomatoRequestHelper and, only if that reports
 * success, sets the voice player to the same URL.
 */
package com.obnevio.task.tomato.dialog

import com.obnevio.task.tomato.bean.TomatoVoice
import com.obnevio.task.tomato.http.TomatoRequestHelper
import com.obnevio.task.tomato.voice.TomatoVoicePlayer

suspend fun updateTomatoBgm(
    item: TomatoVoice
) {
    val success = TomatoRequestHelper.updateTomatoBgm(item.url)
    if (success) {
        TomatoVoicePlayer.setUrl(item.url)
    }
}
