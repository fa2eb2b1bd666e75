/*
 * Once bound, casts the binder to RealTimeWebSocketService.LocalBinder and starts recognition with
 * the ZH language and audio-transcription record type; any other binder type throws
 * ClassCastException.
 */
package com.obnevio.audiotranscribe.controller

import android.content.ComponentName
import android.os.IBinder
import app.speech.LanguageType
import app.speech.RecordType
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import service.ServiceConnectionAdapter

class RecordingServiceConnection : ServiceConnectionAdapter() {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        (service as RealTimeWebSocketService.LocalBinder).startRecognition("", LanguageType.ZH.value, RecordType.AUDIO_TRANSCRIPTION.value)
    }
}
