/*
 * Tracks the binding to the voice service. On connect it wraps the binder as the service
 * interface, stores it on TomatoVoicePlayer and registers TomatoVoicePlayer.controller as its
 * callback. On disconnect it updates the bind state and unregisters. Failures are logged, not
 * rethrown.
 */
package com.obnevio.task.tomato.voice

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.obnevio.task.tomato.TomatoVoiceServiceInterface
import logging.Logger2
class VoiceServiceConnection internal constructor() : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        logd { " onServiceConnected " }
        runCatching {
            TomatoVoicePlayer.player = TomatoVoiceServiceInterface.Stub.asInterface(service)
            TomatoVoicePlayer.player?.registerCallback(TomatoVoicePlayer.controller)
            // Set last, so a failed registration leaves the bind state unchanged.
            TomatoVoicePlayer.bindState.set(3)
        }.onFailure {
            logd { " error onServiceConnected - $it " }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        logd { " onServiceDisconnected " }
        runCatching {
            // Set first, so the state changes even if unregistering throws.
            TomatoVoicePlayer.bindState.set(1)
            TomatoVoicePlayer.player?.unregisterCallback(TomatoVoicePlayer.controller)
        }.onFailure {
            logd { " error onServiceDisconnected - $it " }
        }
    }
}

/** Debug log prefixed with the player's tag. */
private inline fun logd(message: () -> String) {
    if (Logger2.isLoggable(3, null)) {
        Logger2.log(3, null, null, " TomatoVoicePlayer " + message())
    }
}
