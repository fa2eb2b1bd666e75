/*
 * Plays a background sound for the tomato timer through a bound service, and keeps VIP sounds from
 * basic accounts. play() uses the chosen voice, or the stored currentUrl, to decide whether to
 * stop, show the paywall, or load a URL. Loading, stopping and pausing each launch a coroutine
 * that first runs checkBindState. That call binds the service on demand and waits until bindState
 * is BIND_FINISHED or BIND_FAIL, and the player command runs only after BIND_FINISHED. setUrl
 * saves each selection through setBgMusic, and lastUrl records what was last sent to the service,
 * so a URL that is already playing is not reloaded.
 */
package com.obnevio.task.tomato.voice

import android.content.Context
import android.content.ServiceConnection
import android.content.Intent
import android.util.Log
import com.evernote.Evernote
import com.evernote.task.paywall.PayWallDialogActivity
import com.evernote.util.AppComponents
import com.obnevio.task.tomato.TomatoVoiceCallback
import com.obnevio.task.tomato.TomatoVoiceServiceInterface
import com.obnevio.task.tomato.bean.TomatoVoice
import com.obnevio.task.tomato.getBgMusic
import com.obnevio.task.tomato.setBgMusic
import com.obnevio.utils.JsonHelper
import app.config2.ConfigManager
import app.auth.ServiceLevel
import logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object TomatoVoicePlayer {
    /** This object; callers also reach it as TomatoVoicePlayer.instance. */
    val instance: TomatoVoicePlayer
        get() = this
    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the others; each launch moves
     * its work to Dispatchers.Default.
     */
    private val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
    private val bindMutex by lazy { Mutex() }
    /**
     * Every playback command reaches the service through this field with a safe call, so commands
     * are skipped while it is null.
     */
    internal var player: TomatoVoiceServiceInterface? = null
    /**
     * Holds UNBIND, BINDING, BIND_FINISHED or BIND_FAIL; it starts at UNBIND, so the first command
     * triggers a bind.
     */
    internal val bindState by lazy { AtomicInteger(UNBIND) }
    /**
     * Read from storage through getBgMusic when the object is first used; an empty string means no
     * sound is selected.
     */
    var currentUrl = getBgMusic()
        private set
    /**
     * Set by play when a VIP voice is chosen on a basic account; while it is true, play still
     * sends the URL to the player but does not store it with setUrl.
     */
    internal val vipMode by lazy { AtomicBoolean(false) }
    private val serviceConnection: ServiceConnection by lazy { VoiceServiceConnection() }
    internal val controller: TomatoVoiceCallback.Stub by lazy { VoicePlayerCallbackDispatcher() }
    internal val listeners = mutableSetOf<PlaybackCallback>()

    fun play(voice: TomatoVoice?) {
        // Reset on each call, so an earlier VIP refusal does not affect a later voice.
        vipMode.set(false)
        kotlin.runCatching {
            if (voice != null) {
                if (voice.vip && isBasicAccount()) {
                    vipMode.set(true)
                    showVipDialog()
                }
                // A voice with no URL counts as choosing silence: the selection is cleared and
                // playback stops.
                if (voice.url.isNullOrEmpty()) {
                    setUrl("")
                    stopPlay()
                } else {
                    if (!vipMode.get()) {
                        setUrl(voice.url)
                    }
                    setDataSource(voice.url)
                }
            } else {
                // With no voice given, the stored selection is replayed.
                if (currentUrl.isNotEmpty()) {
                    // A stored VIP sound is cleared instead of played for basic accounts;
                    // isCurrentVip also clears currentUrl itself when the URL is not in the config
                    // list.
                    if (isCurrentVip() && isBasicAccount()) {
                        showVipDialog()
                        setUrl("")
                    } else if (currentUrl.isEmpty()) {
                        stopPlay()
                    } else if (!isPrepared() || lastUrl != currentUrl) {
                        if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                            Logger2.instance.log(Log.DEBUG, null, null, " TomatoVoicePlayer  startPlay setDataSource ")
                        }
                        setDataSource(currentUrl)
                    }
                } else {
                    setUrl("")
                    stopPlay()
                }
            }
        }
    }

    /**
     * Looks up currentUrl in the JSON list stored under KEY. A parse failure gives an empty list,
     * an unknown URL clears the selection and returns false, and any other exception also returns
     * false.
     */
    private fun isCurrentVip() = kotlin.runCatching {
        val voices = runCatching {
            JsonHelper.fromJsonList(
                ConfigManager.getInstance().getConfig(KEY, ""),
                TomatoVoice::class.java
            )
        }.getOrDefault(emptyList())
        voices.firstOrNull {
            it.url == currentUrl
        }.also {
            if (it == null) {
                setUrl("")
            }
        }?.vip ?: false
    }.getOrDefault(false)

    private fun setDataSource(url: String) {
        if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
            Logger2.instance.log(Log.DEBUG, null, null, " TomatoVoicePlayer  setDataSource ")
        }
        if (!android.support.v4.media.a_2.hasActiveAccount("AppComponents.accountManager()")) {
            return
        }
        kotlin.runCatching {
            // launch returns at once, and the bind wait and the player call run on the background
            // coroutine, so callers are never blocked.
            scope.launch(Dispatchers.Default) {
                checkBindState()
                // If binding failed, the URL is dropped and not retried.
                if (bindState.get() == BIND_FINISHED) {
                    setDataSourceToPlayer(url)
                }
            }
        }.onFailure {
            if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                Logger2.instance.log(Log.DEBUG, null, null, " TomatoVoicePlayer  error setDataSource - $it ")
            }
        }
    }

    private fun unbindService() {
        runCatching {
            Evernote.getInstance().unbindService(serviceConnection)
            bindState.set(UNBIND)
        }.onFailure {
            if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                Logger2.instance.log(Log.DEBUG, null, null, " TomatoVoicePlayer  error unbindService - $it ")
            }
        }
    }

    private suspend fun setDataSourceToPlayer(url: String) {
        runCatching {
            // The lastUrl write and the service call run on the main thread; immediate skips a
            // redispatch when the code is already on it.
            withContext(Dispatchers.Main.immediate) {
                lastUrl = url
                player?.playText(url)
            }
        }.onFailure {
            if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                Logger2.instance.log(Log.DEBUG, null, null, " TomatoVoicePlayer  error setDataSourceToPlayer - $it ")
            }
        }
    }

    private fun showVipDialog() {
        kotlin.runCatching {
            val currentContext = AppComponents.visibility().getCurrentContext() ?: return
            val map = mutableMapOf<String, String>()
            // The account counts as expired when it has a premium upgrade time but is back at
            // BASIC, and the paywall then gets the expired flag.
            val isExpired = AppComponents.accountManager().activeAccountOrDefault.info()
                .let { it.getPremiumUpgradeTime() > 0L && it.getServiceLevel() == ServiceLevel.BASIC }
            if (isExpired) {
                map["extra_data_vip_expired"] = "expired"
            }
            currentContext.startActivity(
                PayWallDialogActivity.createIntentWithData(
                    currentContext,
                    ENTRANCE,
                    map,
                    false
                )
            )
        }
    }

    /**
     * Updates memory and storage together, so the next play(null) picks up this URL.
     */
    fun setUrl(url: String) {
        currentUrl = url
        setBgMusic(url)
    }

    fun stopPlay() {
        kotlin.runCatching {
            scope.launch(Dispatchers.Default) {
                checkBindState()
                if (bindState.get() == BIND_FINISHED) {
                    player?.stop()
                }
            }
        }
    }

    /**
     * The URL last sent to the service through playText, compared with currentUrl in play.
     */
    private var lastUrl = ""

    fun pausePlay() {
        kotlin.runCatching {
            scope.launch(Dispatchers.Default) {
                checkBindState()
                if (bindState.get() == BIND_FINISHED) {
                    player?.pause()
                }
            }
        }
    }

    /**
     * Returns false when there is no service or the call throws.
     */
    fun isPrepared(): Boolean {
        return runCatching {
            return@runCatching player?.isPlaying ?: false
        }.getOrDefault(false)
    }

    /**
     * The service player is released before unbinding. currentUrl is cleared only in memory, and
     * the value stored by setBgMusic is left untouched.
     */
    fun release() {
        kotlin.runCatching {
            player?.release()
            unbindService()
            listeners.clear()
            currentUrl = ""
        }.onFailure {
            if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                Logger2.instance.log(Log.DEBUG, null, null, " TomatoVoicePlayer  error release - $it ")
            }
        }
    }

    fun addListener(listener: PlaybackCallback) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlaybackCallback) {
        listeners.remove(listener)
    }

    fun isBasicAccount(): Boolean {
        return AppComponents.accountManager().activeAccountOrDefault.info()
            .let { it.getServiceLevel() == ServiceLevel.BASIC }
    }

    /**
     * Returns at once when the state is already bound or binding. Otherwise it sets BINDING before
     * calling bindService on the main thread, so a second caller sees BINDING. A false result or
     * an exception sets BIND_FAIL, which checkBindState treats as final.
     */
    private suspend fun bindService() {
        runCatching {
            val state = bindState.get()
            if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                Logger2.instance.log(Log.DEBUG, null, null, " TomatoVoicePlayer  bindService - $state ")
            }
            if (state == BIND_FINISHED || state == BINDING) return
            withContext(Dispatchers.Main.immediate) {
                bindState.set(BINDING)
                val application = Evernote.getInstance()
                val bound = application.bindService(
                    Intent(
                        application,
                        TomatoVoiceService::class.java
                    ),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
                )
                if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                    Logger2.instance.log(Log.DEBUG, null, null, " TomatoVoicePlayer  bindService result $bound ")
                }
                if (!bound) {
                    bindState.set(BIND_FAIL)
                }
            }
        }.onFailure {
            bindState.set(BIND_FAIL)
            if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                Logger2.instance.log(Log.DEBUG, null, null, " TomatoVoicePlayer  error bindService - $it ")
            }
        }
    }

    /**
     * bindMutex lets only one coroutine drive binding at a time. The loop keeps polling while the
     * state is BINDING, calls bindService when it is UNBIND, and exits only on BIND_FINISHED or
     * BIND_FAIL.
     */
    private suspend fun checkBindState() {
        runCatching {
            if (bindState.get() == BIND_FINISHED) return
            bindMutex.withLock {
                // Wait until the service connection has either finished or failed
                while (true) {
                    if (bindState.get() == BINDING) continue
                    if (bindState.get() == UNBIND) {
                        bindService()
                        continue
                    }
                    if (bindState.get() == BIND_FINISHED || bindState.get() == BIND_FAIL) break
                }
            }
        }
    }

    /**
     * Values for bindState.
     */
    private const val UNBIND = 1
    private const val BINDING = 2
    private const val BIND_FINISHED = 3
    private const val BIND_FAIL = 4
    /**
     * Config key for the JSON voice list read by isCurrentVip.
     */
    private const val KEY = "tomato_background_music"
    /**
     * Entrance name passed to the paywall dialog.
     */
    private const val ENTRANCE = "task_tomato_background_sound"

}
