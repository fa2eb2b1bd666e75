/*
 * Wraps a lazily built Retrofit client for the pomodoro service and offers one call per endpoint:
 * today's count, reading and writing settings, background music, per-task statistics, and quick
 * durations or items. Every call first goes through ensureService, which yields null while no
 * account is logged in; the Rx calls then do nothing and run no callback, and updateTomatoBgm
 * returns false. Each request carries the Base64 account token from encodeAccountToken. The Rx
 * calls run on the io scheduler and deliver results on the main thread, while updateTomatoBgm
 * suspends on Dispatchers.IO. A reply counts as success only when its code equals "NONE".
 */
package com.obnevio.task.tomato.http

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import android.util.Base64
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.task.tomato.bean.PomodoroItem
import com.obnevio.task.tomato.bean.TaskPomodoro
import com.obnevio.task.tomato.bean.TaskPomodoroRequest
import com.obnevio.task.tomato.bean.TodayTomatoCount
import com.obnevio.task.tomato.bean.TomatoBaseBean
import com.obnevio.task.tomato.bean.TomatoConfig
import com.obnevio.task.tomato.voice.TomatoVoicePlayer
import com.obnevio.task.util.NetworkUtil as NetworkUtil2
import com.obnevio.utils.JsonHelper
import retrofit2.converter.gson.GsonConverterFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Retrofit

/**
 * 用来获取团队番茄钟的帮助类
 */

object TomatoRequestHelper {
    /**
     * Built once, then reused for the life of the process. Nothing in this object resets it, so it
     * keeps the base URL read when it was first built. It stays null while logged out, so each
     * later call tries the build again.
     */
    private var cachedService: TomatoApi? = null

    private fun encodeAccountToken(): String {
        val accountManager = AppComponents.accountManager()
        // A null token becomes "", which makes the encoded result "" as well.
        val rawToken = accountManager.account.info().authToken.orEmpty()
        return if (rawToken.isEmpty()) {
            ""
        } else {
            // NO_WRAP keeps the output free of line breaks and trailing newlines; e.g. the token
            // "abc" encodes to "YWJj".
            Base64.encode(rawToken.toByteArray(), Base64.NO_WRAP).toString(Charset.defaultCharset())
        }
    }

    /**
     * Returns the cached client, or builds and caches it when it is absent and the account is
     * logged in; otherwise returns null.
     */
    private fun ensureService(): TomatoApi? {
        if (cachedService == null) {
            val account: BaseAccount = AppComponents.accountManager().account

            cachedService = if (account.isLoggedIn) {
                // The connect timeout is 60 s; read and write each allow 600 s, i.e. ten minutes
                // per operation.
                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60000, TimeUnit.MILLISECONDS)
                    .readTimeout(600000, TimeUnit.MILLISECONDS)
                    .writeTimeout(600000, TimeUnit.MILLISECONDS)
                    .build()
                val viewMode = AppComponents.accountManager().account.info().serviceUrl
                // A non-empty viewMode from the account info is the base URL, else the service's
                // (ShardUrls).
                val url = if (viewMode.isNullOrEmpty()) ai.ShardUrls.baseUrl() else viewMode
                // Gson parses reply bodies into the bean types, and the RxJava2 adapter lets the
                // endpoint methods return the reactive streams that the callers below subscribe
                // to.
                Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(url)
                    .build()
                    .create(TomatoApi::class.java)
            } else {
                null
            }
        }
        return cachedService
    }

    fun fetchTodayTomatoCount(
        onSuccessListener: TomatoCallback<TodayTomatoCount>,
        onSubscribeListener: ((Disposable) -> Unit)?
    ) {
        // A null service short-circuits the whole chain, so neither onSuccess nor onError runs
        // when logged out. onSubscribeListener receives the Disposable so the caller can cancel
        // the request.
        ensureService()?.getTodayCount(encodeAccountToken())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { t ->
                    if (Logger2.instance.isLoggable(Log.INFO, null)) {
                        Logger2.instance.log(Log.INFO, null, null, "TomatoRequestHelper getTomatoData is $t")
                    }
                    // Any code other than "NONE" goes to onError with a fixed message, and the
                    // server's code is dropped.
                    if (t.code == "NONE") {
                        onSuccessListener.onSuccess(t)
                    } else {
                        onSuccessListener.onError("TomatoRequestHelper getTomatoData error")
                    }
                },
                { onSuccessListener.onError("TomatoRequestHelper getTomatoData throw exception:${it.message}") },
                {},
                { onSubscribeListener?.invoke(it) }
            )
    }

    // 查询番茄钟设置,未传回调时写入缓存
    fun fetchSetting(listener: TomatoCallback<String>?) {
        ensureService()?.getConfig(encodeAccountToken())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { t: ResponseBody ->
                    try {
                        // string() consumes the body, so it can be read only once. The same text
                        // is then cached or handed to the listener, and parsed again for the music
                        // URL.
                        val json = t.string()
                        // An empty body ends here silently, with no callback.
                        if (!TextUtils.isEmpty(json)) {
                            // optString yields "" when code is missing; that fails the check and
                            // reaches onError as "".
                            val code = JSONObject(json).optString("code")
                            if (TextUtils.equals(code, "NONE")) {
                                if (listener == null) {
                                    // 设置属于内部逻辑。
                                    AppPreferences2.writeString(
                                        AppComponents.accountManager()
                                            .account.getUserId().toString() + "key_setting_preferences",
                                        json
                                    )
                                } else {
                                    listener.onSuccess(json)
                                }
                                // 更新缓存的mp3地址
                                try {
                                    // Runs on every successful fetch, with or without a listener.
                                    // A missing bgMusic sets the URL to "", and a parse failure is
                                    // swallowed so it cannot turn a success into an onError.
                                    TomatoVoicePlayer.instance.setUrl(
                                        JsonHelper.getGson().fromJson(json, TomatoConfig::class.java).bgMusic ?: ""
                                    )
                                } catch (t: Throwable) {
                                }
                            } else {
                                listener?.onError(code)
                            }
                        }
                    } catch (t: Throwable) {
                        // Catches body-read and JSON failures. listener.onSuccess also runs inside
                        // this try, so an exception thrown from it arrives here as onError.
                        listener?.onError(t.message ?: "")
                    }
                },
                {
                    // Transport and HTTP failures from the stream arrive here.
                    listener?.onError(it.message ?: "")
                    if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                        Logger2.instance.log(Log.ERROR, null, null, "fetchSetting throw exception: $it")
                    }
                }
            )
    }

    fun updateSetting(info: TomatoConfig, listener: TomatoCallback<String>?) {
        ensureService()?.putConfig(encodeAccountToken(), info)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ baseBean ->
                try {
                    if (TextUtils.equals(baseBean.code, "NONE")) {
                        // 缓存: the config that was sent, not the server's reply; written before
                        // the success callback, which may read it.
                        val json = JsonHelper.getGson().toJson(info)
                        // Uses the same key as fetchSetting's cache, so a later fetchSetting
                        // without a listener overwrites this value.
                        AppPreferences2.writeString(
                            AppComponents.accountManager().account.getUserId().toString() + "key_setting_preferences",
                            json
                        )
                        listener?.onSuccess("update success")
                    } else {
                        // For a null msg, toString() passes the text "null".
                        listener?.onError(baseBean.msg.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener?.onError(e.message.toString())
                }
            }, {
                val context: Context = Evernote.getAppContext()
                // The toast appears only when the device is offline; other failures reach the
                // listener without any UI.
                if (!NetworkUtil2.isNetworkConnected()) {
                    Toast.makeText(context, context.getString(R.string.tomato_network_error_text), Toast.LENGTH_SHORT).show()
                }
                listener?.onError(it.message ?: "")
                if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                    Logger2.instance.log(Log.ERROR, null, null, "updateSetting throw exception:  $it")
                }
            })
    }

    // 更新番茄钟背景音乐设置
    suspend fun updateTomatoBgm(url: String?) = try {
        // Runs the call on the IO dispatcher and yields true only for a "NONE" code. A null
        // service or body compares null with "NONE" and yields false.
        withContext(Dispatchers.IO) {
            val response = ensureService()?.updateBgMusic(encodeAccountToken(), mapOf("bgMusic" to url))
            val baseBean = response?.body()
            baseBean?.code == "NONE"
        }
    } catch (t: Throwable) {
        // Cancellation is rethrown so the calling coroutine stops; every other failure is logged
        // and mapped to false.
        if (t is CancellationException) throw t
        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null, "TomatoRequestHelper updateTomatoBgm e $t")
        }
        false
    }

    /**
     * 查询任务番茄钟的结果
     */
    fun fetchTaskPomodoro(taskId: String?, listener: TomatoCallback<TaskPomodoro>?) {
        // A null or empty id returns at once, with no callback.
        if (taskId.isNullOrEmpty()) {
            return
        }
        ensureService()?.postTaskStatistic(
            encodeAccountToken(),
            TaskPomodoroRequest(taskId)
        )
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ taskPomodoro ->
                if (taskPomodoro.code == "NONE") {
                    listener?.onSuccess(taskPomodoro)
                } else {
                    // Unlike fetchTodayTomatoCount, this passes the server's own code to onError.
                    listener?.onError(taskPomodoro.code)
                }
            }, {
                listener?.onError(it.message.toString())
            })
    }

    /**
     * There is no failure callback. A non-"NONE" code or a stream error is only logged.
     */
    fun updateQuickDurations(durations: List<Int>, onSuccessListener: () -> Unit) {
        ensureService()?.updateDefaultDurations(encodeAccountToken(), mapOf("durations" to durations))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ baseBean ->
                if (TextUtils.equals(baseBean.code, "NONE")) {
                    onSuccessListener.invoke()
                } else {
                    if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                        Logger2.instance.log(Log.ERROR, null, null, "updateQuickSetting failed : ${baseBean.code}")
                    }
                }
            }, {
                if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                    Logger2.instance.log(Log.ERROR, null, null, "updateQuickSetting:error = $it")
                }
            })
    }

    /**
     * items may be null and goes into the body unchanged. Both a non-"NONE" code and a stream
     * error call onErrorListener, without any detail.
     */
    fun updateQuickItems(items: List<PomodoroItem>?, onSuccessListener: () -> Unit, onErrorListener: () -> Unit) {
        ensureService()?.uploadPomodoroItems(encodeAccountToken(), mapOf("items" to items))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ baseBean: TomatoBaseBean ->
                if (TextUtils.equals(baseBean.code, "NONE")) {
                    onSuccessListener.invoke()
                } else {
                    onErrorListener.invoke()
                }
            }, {
                onErrorListener.invoke()
                if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                    Logger2.instance.log(Log.ERROR, null, null, "updateQuickSetting:error = $it")
                }
            })
    }
}
