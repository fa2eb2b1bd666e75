/*
 * Receives player callbacks through the AIDL stub and forwards each one to every listener on
 * TomatoVoicePlayer. onRest is delivered as onCompletion and onFinish as onDownloading.
 */
package com.obnevio.task.tomato.voice

import com.obnevio.task.tomato.TomatoVoiceCallback

class VoicePlayerCallbackDispatcher internal constructor() : TomatoVoiceCallback.Stub() {
    override fun onProgress(currentMicros: Int, totalDurationMicros: Int) {
        TomatoVoicePlayer.listeners.forEach {
            it.onProgress(currentMicros, totalDurationMicros)
        }
        // Stops playback when vipMode is set and either a clip of at most 10,000 has reached its
        // end (current equals total) or the total exceeds 10,000. For example, a total of 20,000
        // stops at the first progress call.
        TomatoVoicePlayer.vipMode.takeIf {
            it.get().and(currentMicros <= 10 * 1000 && currentMicros == totalDurationMicros
                    || totalDurationMicros > 10 * 1000)
        }?.run {
            TomatoVoicePlayer.stopPlay()
        }
    }

    override fun onError() {
        TomatoVoicePlayer.listeners.forEach(PlaybackCallback::onError)
    }

    override fun onStart() {
        TomatoVoicePlayer.listeners.forEach(PlaybackCallback::onStart)
    }

    override fun onRest() {
        TomatoVoicePlayer.listeners.forEach(PlaybackCallback::onCompletion)
    }

    override fun onFinish() {
        TomatoVoicePlayer.listeners.forEach(PlaybackCallback::onDownloading)
    }
}
