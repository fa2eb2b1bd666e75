/*
 * Plays one looping audio track for bound clients, either from a cached file or by streaming a
 * url, and reports events to registered callbacks. ServiceBinder calls drive a single lazily built
 * MediaPlayer through reset, configure, prepareAsync and start. Audio focus is requested for each
 * new track and abandoned on reset. playbackState and a one-second main-looper progress loop are
 * shared by binder calls, player listeners and the focus listener. broadcastEvent maps codes 1, 4,
 * 8, 16 and 32 to onStart, onRest, onError, onProgress and onFinish on each registered callback.
 */
package com.obnevio.task.tomato.voice

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.RemoteCallbackList
import android.util.Log
import com.obnevio.task.tomato.TomatoVoiceCallback
import com.obnevio.task.tomato.TomatoVoiceServiceInterface
import com.obnevio.task.util.NetworkUtil
import logging.Logger2 as Logger
class TomatoVoiceService : Service() {
    /**
     * Holds client callbacks across the binder and drops any whose process dies; broadcastEvent
     * walks them.
     */
    private val callbacks: RemoteCallbackList<TomatoVoiceCallback> = RemoteCallbackList<TomatoVoiceCallback>()
    /**
     * Synchronized init so concurrent first calls share one player; the same instance is reused
     * after reset, and once released it cannot play again.
     */
    private val mediaPlayer: Lazy<MediaPlayer> = lazy(MediaPlayerFactory)
    private val downloadManager: Lazy<TomatoVoiceCacheHelper> = lazy(DownloadManagerFactory)
    private val binder: ServiceBinder = ServiceBinder()
    /**
     * Bound to the main looper, so progress ticks and their removal share one queue; the NONE mode
     * skips locking on first access.
     */
    private val handler: Lazy<Handler> = lazy(LazyThreadSafetyMode.NONE, MainHandlerFactory)
    /**
     * The string is the value of the Context audio service constant.
     */
    private val audioManager: Lazy<AudioManager> = lazy { getSystemService("audio") as AudioManager }
    private val audioFocusListener: Lazy<AudioManager.OnAudioFocusChangeListener> = lazy {
        // Focus change 1 is a gain; playbackState 2 means a prepared track had started and was not
        // paused by the user, so a player paused on focus loss resumes only in that case.
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            runCatching {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    val message = " OnAudioFocusChangeListener $focusChange - $playbackState"
                    Logger.log(Log.DEBUG, null, null, " TomatoVoiceService $message")
                }
                // Resume when focus comes back while playback was active
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN && playbackState == 2) {
                    resumePlayback()
                } else if (focusChange < 0 && playbackState == 2) {
                    getPlayer().pause()
                    cancelProgressUpdate()
                }
            }
        }
    }
    private var audioFocusRequest: AudioFocusRequest? = null
    @Volatile
    private var playbackState: Int = 1 // 1: stopped, 2: playing
    /**
     * Each tick sends event 16 and re-posts itself one second later, repeating until
     * cancelProgressUpdate removes it.
     */
    private val progressRunnable: Lazy<Runnable> = lazy {
        Runnable {
            broadcastEvent(16)
            scheduleProgressUpdate()
        }
    }

    private object MainHandlerFactory : Function0<Handler> {
        override fun invoke(): Handler {
            return Handler(Looper.getMainLooper())
        }
    }

    private object MediaPlayerFactory : Function0<MediaPlayer> {
        override fun invoke(): MediaPlayer {
            return MediaPlayer()
        }
    }

    private object DownloadManagerFactory : Function0<TomatoVoiceCacheHelper> {
        override fun invoke(): TomatoVoiceCacheHelper {
            return TomatoVoiceCacheHelper()
        }
    }

    /**
     * Methods that touch the player wrap those calls in runCatching, so player exceptions are
     * swallowed instead of being returned to the client.
     */
    private inner class ServiceBinder : TomatoVoiceServiceInterface.Stub() {
        override fun isPlaying(): Boolean {
            // Reports false whenever the player call throws.
            return runCatching { getPlayer().isPlaying() }.getOrDefault(false)
        }

        override fun pause() {
            runCatching {
                getPlayer().pause()
                // State 1 keeps the focus listener from resuming a track the client paused on
                // purpose.
                playbackState = 1
                getPlayer().isPlaying()
                cancelProgressUpdate()
            }
        }

        override fun playText(url: String) {
            playUrl(url)
        }

        override fun registerCallback(callback: TomatoVoiceCallback) {
            callbacks.register(callback)
        }

        override fun release() {
            releasePlayer()
        }

        override fun resume() {
            runCatching {
                getPlayer().start()
                // State 2 makes focus loss and gain apply to this track again.
                playbackState = 2
                scheduleProgressUpdate()
            }
        }

        override fun stop() {
            runCatching {
                resetPlayer()
                cancelProgressUpdate()
            }
        }

        override fun unregisterCallback(callback: TomatoVoiceCallback) {
            callbacks.unregister(callback)
        }
    }

    // Plays a cached file when present, otherwise streams the url while it is downloaded
    private fun playUrl(url: String) {
        runCatching {
            // An empty url does nothing: no event is sent and the player is not touched.
            if (url.length > 0) {
                val cachedFile = downloadManager.value.getCachedFile(url)
                if (cachedFile != null) {
                    initMediaPlayer(cachedFile.path)
                } else if (!NetworkUtil.isNetworkAvailable()) {
                    // With no cached copy and no network, clients get onError and the player is
                    // reset.
                    broadcastEvent(8)
                    resetPlayer()
                } else {
                    // After the download is requested, event 32 is sent and the url itself is
                    // streamed rather than waiting for a cached copy.
                    downloadManager.value.download(url)
                    broadcastEvent(32)
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, " TomatoVoiceService  download ")
                    }
                    initMediaPlayer(url)
                }
            }
        }.exceptionOrNull()?.let { error ->
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, " TomatoVoiceService " + " $error ")
            }
            // Any exception from the branches above ends here as event 8; the broadcast is guarded
            // too, so a failure there is dropped.
            runCatching { broadcastEvent(8) }
        }
    }

    private fun scheduleProgressUpdate() {
        // Clearing first keeps at most one pending tick, so repeated start or resume calls do not
        // multiply progress reports.
        cancelProgressUpdate()
        runCatching {
            getHandler().postDelayed(progressRunnable.value, 1000L)
        }
    }

    private fun resumePlayback() {
        runCatching {
            // Only a player that is not playing is restarted, so a gain during playback does not
            // restart the progress loop.
            if (!getPlayer().isPlaying()) {
                getPlayer().start()
                scheduleProgressUpdate()
            }
        }
    }

    private fun initMediaPlayer(dataSource: String) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, " TomatoVoiceService  initMediaPlayer ")
        }
        // Reset returns the player to the idle state that setDataSource requires; resetPlayer also
        // abandons the earlier focus request before a new one is made below.
        resetPlayer()
        getPlayer().setLooping(true)
        getPlayer().setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
        getPlayer().setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK)
        getPlayer().setDataSource(dataSource)
        getPlayer().setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mediaPlayer: MediaPlayer) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, " TomatoVoiceService  start ")
                }
                mediaPlayer.start()
                // State 2 lets focus loss pause this track and a later gain resume it.
                playbackState = 2
                broadcastEvent(1)
                scheduleProgressUpdate()
            }
        })
        getPlayer().setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, " TomatoVoiceService  completion ")
                }
                cancelProgressUpdate()
                playbackState = 1
                broadcastEvent(4)
            }
        })
        getPlayer().setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, " TomatoVoiceService  error ")
                }
                cancelProgressUpdate()
                playbackState = 1
                broadcastEvent(8)
                // Returning true marks the error as handled, so the completion listener does not
                // also fire.
                return true
            }
        })
        runCatching<Unit> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The request is built once and reused, so abandonAudioFocus later passes the same
                // object that was requested.
                audioFocusRequest = audioFocusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(getAudioFocusListener()).build()
                val request = audioFocusRequest
                if (request != null) {
                    getAudioManager().requestAudioFocus(request)
                }
            } else {
                // Before O, focus is tied to the listener object, which abandonAudioFocus passes
                // again to release it.
                getAudioManager().requestAudioFocus(getAudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            }
        }
        // Preparation runs asynchronously; playback begins only in onPrepared, and a preparation
        // failure goes to the error listener.
        getPlayer().prepareAsync()
    }

    /**
     * Synchronized because RemoteCallbackList allows one broadcast at a time, and events come from
     * binder, handler and player-listener calls.
     */
    @Synchronized
    private fun broadcastEvent(event: Int) {
        val callbackCount: Int = callbacks.beginBroadcast()
        var index: Int = 0
        while (index < callbackCount) {
            val callback: TomatoVoiceCallback = callbacks.getBroadcastItem(index)
            when (event) {
                1 -> callback.onStart()
                4 -> callback.onRest()
                8 -> callback.onError()
                // Progress is sent only while playing, as total duration then current position,
                // both in milliseconds.
                16 -> runCatching {
                    if (getPlayer().isPlaying()) {
                        callback.onProgress(getPlayer().getDuration(), getPlayer().getCurrentPosition())
                    }
                }
                32 -> callback.onFinish()
            }
            index++
        }
        callbacks.finishBroadcast()
    }

    private fun releasePlayer() {
        // State 1 is set first so a focus change arriving during release does not resume the
        // player.
        playbackState = 1
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, " TomatoVoiceService  releasePlayer ")
        }
        cancelProgressUpdate()
        runCatching {
            getPlayer().pause()
            getPlayer().release()
        }
    }

    private fun abandonAudioFocus() {
        runCatching<Unit> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val request = audioFocusRequest
                if (request != null) {
                    getAudioManager().abandonAudioFocusRequest(request)
                }
            } else {
                getAudioManager().abandonAudioFocus(getAudioFocusListener())
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onDestroy() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, " TomatoVoiceService  onDestroy ")
        }
        super.onDestroy()
        // Focus is abandoned before the player is released.
        abandonAudioFocus()
        releasePlayer()
    }

    private fun getAudioFocusListener(): AudioManager.OnAudioFocusChangeListener {
        return this.audioFocusListener.value
    }

    private fun getAudioManager(): AudioManager {
        return this.audioManager.value
    }

    private fun getHandler(): Handler {
        return this.handler.value
    }

    private fun getPlayer(): MediaPlayer {
        return this.mediaPlayer.value
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the process is killed while the service is started, the system recreates it and calls
        // this again with a null intent.
        return Service.START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        cancelProgressUpdate()
        // When the last client unbinds, the progress loop stops and the player returns to idle.
        resetPlayer()
        return super.onUnbind(intent)
    }

    private fun resetPlayer() {
        runCatching {
            playbackState = 1
            getPlayer().pause()
            getPlayer().seekTo(0)
            getPlayer().stop()
            getPlayer().reset()
        }
        // This runs outside runCatching, so focus is abandoned even when a player call above
        // throws.
        abandonAudioFocus()
    }

    private fun cancelProgressUpdate() {
        runCatching {
            getHandler().removeCallbacks(progressRunnable.value)
            // The null token clears every callback and message on this handler, which only ever
            // holds progress ticks.
            getHandler().removeCallbacksAndMessages(null)
        }
    }
}
