/*
 * Runs a bound Android service that streams recorded audio to a speech-transcription server over
 * an OkHttp WebSocket and relays the replies on the app's event bus. A caller binds through
 * bindToService, which puts the business type and a UUID in the intent. onCreate registers the
 * service with the bus, and the LocalBinder's startRecognition stores state, language and biz
 * before opening the socket. Audio chunks arrive as WebSocketRealTimeBean events and go out
 * through sendMessage, which sends only while webSocket is non-null. Server replies, connection
 * changes and limit notices are posted back as beans, and onDestroy sends an end message, closes
 * the socket and unregisters.
 */
package com.obnevio.websocket.realtimeservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.TranslateLimitBean
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.rxbus.RxBus as EventBus
import io.reactivex.Observable
import logging.Logger2
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import realtime.RealTimeCallback
import realtime.RealTimeServiceConnection
import app.speech.Bit3Type
import app.speech.Bit4Type
import app.speech.BitOneTwoType
import app.speech.LanguageType
import app.speech.RecordType
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 输出带 [SCAN_PEN] 前缀的调试日志，只有可输出时才生成日志内容
 */
internal inline fun telmeRoDebug(message: () -> String) {
    // The message lambda is inlined and runs only when level 3 is loggable, so callers can build
    // costly strings that are never built while debug logging is off.
    if (Logger2.isLoggable(3, null)) {
        Logger2.log(3, null, null, "[SCAN_PEN] - " + message())
    }
}

/**
 * 实时语音转写的 service
 */
open class RealTimeWebSocketService : Service(), RealTimeCallback {

    /**
     * Other classes in the module can read it, so SendMessageSource can send on it, but only this
     * class replaces it. It is null before connecting, after a failure and after onDestroy, and
     * sends are dropped while it is null.
     */
    internal var webSocket: WebSocket? = null
        private set
    /**
     * Recording identifier set by startRecognition; a null or empty value becomes an empty state
     * parameter in the URL.
     */
    private var state: String? = null
    private var language: String? = LanguageType.EN.value
    private val binder = LocalBinder()
    /**
     * Refreshed from the active account on each connect and placed last in the URL.
     */
    private var token: String = ""
    private var clientBuilder: OkHttpClient.Builder? = null
    /**
     * Taken from the bind intent. It decides how onMessage, onClosing, onClosed and the end
     * message behave, separately from biz, which only goes into the URL.
     */
    private var bizType = RecordType.PEN.value
    /**
     * Session id from the bind intent; when it is empty, onDestroy puts a random UUID in the end
     * message.
     */
    private var uuid: String = ""
    /**
     * Set at the start of onDestroy so that a failure during teardown posts no disconnected
     * status.
     */
    private var isDestroyed = false
    /**
     * Adds 3000 ms per count to the connect timeout. It is reset to 0 when a message takes the
     * segment path and when the socket closes.
     */
    private var retryCount = 0
    private var biz = RecordType.PEN.value

    /**
     * Handed to clients by onBind; nothing connects until startRecognition is called on it.
     */
    inner class LocalBinder : Binder() {

        /**
         * 开始语音识别
         * @param state   录音标识
         * @param language  语言类型
         * @param biz  录音类型  点读笔 会议记录
         */
        fun startRecognition(state: String?, language: String, biz: Int) {
            this@RealTimeWebSocketService.state = state
            this@RealTimeWebSocketService.language = language
            this@RealTimeWebSocketService.biz = biz
            // The fields are written before connect because connectWebSocket reads them to build
            // the URL.
            connect()
        }
    }

    /**
     * Reads the values bindToService put in the intent; a missing type falls back to pen and a
     * missing UUID to an empty string.
     */
    override fun onBind(intent: Intent): IBinder {
        bizType = intent.getIntExtra(EXTRA_BIZ_TYPE, RecordType.PEN.value)
        uuid = intent.getStringExtra(EXTRA_UUID_STRING) ?: ""
        return binder
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate() {
        super.onCreate()
        // Registration lets the bus deliver WebSocketRealTimeBean events to
        // sendMsgToWebSocketServer; onDestroy unregisters.
        EventBus.getDefault()
            .register(this)
    }

    private fun connect() {
        val accountManager = AppComponents.accountManager()
        // Without an active account nothing happens. Exceptions thrown while building the request
        // or client are printed, not passed back to the binder caller.
        if (accountManager.hasActiveAccount()) {
            try {
                connectWebSocket()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 构建webSocket，并连接
     */
    private fun connectWebSocket() {
        val accountManager = AppComponents.accountManager()
        if (!accountManager.hasActiveAccount()) {
            return
        }
        // A null auth token becomes an empty string, so the URL still ends with token=.
        token = AppComponents.accountManager().activeAccountOrDefault.info().authToken ?: ""
        val tempState: String
        val tempBiz: String
        val tempLanguage: String?
        val tempToken: String

        //录音标识，为空时传空字符串
        tempState = if (TextUtils.isEmpty(state)) "" else state!!

        //业务类型，语音识别服务可以根据 biz 应用不同的识别算法
        tempBiz = biz.toString()

        //请求服务的语言类型
        tempLanguage = language

        //令牌，取自当前账户信息
        tempToken = token

        // The parameters are joined in a fixed order with the token always last, e.g.
        // biz=1&state=&lang=en&token=… for an empty state.
        val webUrl = "wss://" + AppComponents.accountManager().activeAccountOrDefault.info().serviceHost + CHAT_PATH + "biz=" + tempBiz + "&" + "state=" + tempState + "&" + "lang=" + tempLanguage + "&" + "token=" + tempToken
        // Cutting at &token= keeps the credential out of the log because the token is the final
        // parameter.
        telmeRoDebug { "webUrl = " + webUrl.substringBefore("&token=") }
        //创建一个Request
        val request = Request.Builder()
            .url(webUrl)
            .build()
        //创建一个WebSocket
        clientBuilder = OkHttpClient.Builder()
        // With TIME_OUT 60000 and retryCount 2, the connect timeout is 60000 + 2 * 3000 = 66000
        // ms.
        clientBuilder!!.connectTimeout(TIME_OUT + retryCount * 3000, TimeUnit.MILLISECONDS)
        // Read and write timeouts are 600000 ms, ten minutes each.
        clientBuilder!!.readTimeout(600000L, TimeUnit.MILLISECONDS)
        clientBuilder!!.writeTimeout(600000L, TimeUnit.MILLISECONDS)
        val client = clientBuilder!!.build()
        webSocket = client.newWebSocket(request, object : WebSocketListener() {

            // Posts a connected status for every business type.
            override fun onOpen(webSocket: WebSocket, response: Response) {
                //建立连接成功
                telmeRoDebug {
                    "RealTimeWebSocketService onOpen --- $response"
                }
                //发送连接状态消息
                EventBus.getDefault().post(
                    WebSocketConnectStatusBean(true)
                )
            }

            override fun onMessage(webSocket: WebSocket, text: String) {

                telmeRoDebug { "RealTimeWebSocketService onMessage --- $text" }
                // A reply with an integer code and a message string is a status reply. Any text
                // where parsing or getInt or getString throws falls to the catch, which treats it
                // as a transcription result.
                try {
                    val jsonObject = JSONObject(text)
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("message")
                    val data = jsonObject.optString("data")
                    telmeRoDebug { "RealTimeWebSocketService code --- " + code + " ----" + msg + "--" + data }
                    // For pen sessions only code 66612 is acted on and posted as
                    // TranslateLimitBean; other status codes post no event.
                    if (bizType == RecordType.PEN.value) {
                        if (code == 66612) {
                            //  转写时长达到限制
                            EventBus.getDefault()
                                .post(TranslateLimitBean(code))
                            return
                        }
                    } else if (bizType == RecordType.AUDIO_TRANSCRIPTION.value) {
                        // Transcription sessions forward every status reply, with its data, as a
                        // WebSocketConnectStatusBean.
                        EventBus.getDefault()
                            .post(
                                WebSocketConnectStatusBean(
                                    code,
                                    data,
                                    msg
                                )
                            )
                        return
                    }
                } catch (e: Exception) {
                    try {
                        telmeRoDebug { "RealTimeWebSocketService onMessage e...... " + e.message }
                        //解析text
                        var webSocketReceiveRealTimeBean: WebSocketReceiveRealTimeBean? = null
                        // A Gson failure leaves the bean null.
                        try {
                            webSocketReceiveRealTimeBean =
                                    Gson().fromJson(text, WebSocketReceiveRealTimeBean::class.java)
                        } catch (ee: Exception) {
                            telmeRoDebug { "RealTimeWebSocketService onMessage ee = " + ee.message }
                        }
                        // A result with an empty segment list is dropped without resetting
                        // retryCount.
                        if (webSocketReceiveRealTimeBean != null && webSocketReceiveRealTimeBean.segmentList != null && webSocketReceiveRealTimeBean.segmentList!!.size == 0) {
                            telmeRoDebug { "RealTimeWebSocketService onMessage ...... " }
                            return
                        } else {
                            telmeRoDebug { "RealTimeWebSocketService onMessage  post" + webSocketReceiveRealTimeBean!!.segmentList }
                            // A non-empty result is posted as it was parsed for bus subscribers.
                            EventBus.getDefault()
                                .post(webSocketReceiveRealTimeBean)
                        }
                    } catch (ee: Exception) {
                        telmeRoDebug { "RealTimeWebSocketService onMessage eee......" + ee.message + " " }
                    }

                    // Reached only after the segment path, not after status replies or dropped
                    // empty results.
                    retryCount = 0 //保证重连次数归零
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                telmeRoDebug {
                    "RealTimeWebSocketService onClosing --- $reason ---$code"
                }
                //正在断开连接
                //发送连接状态消息
                if (bizType != RecordType.AUDIO_TRANSCRIPTION.value) {
                    EventBus.getDefault().post(
                        WebSocketConnectStatusBean(false)
                    )
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                //已经断开连接
                telmeRoDebug {
                    ("RealTimeWebSocketService onClosed --- "
                            + reason)
                }
                // A clean close also resets the timeout growth.
                retryCount = 0
                //发送连接状态消息
                if (bizType != RecordType.AUDIO_TRANSCRIPTION.value) {
                    EventBus.getDefault().post(
                        WebSocketConnectStatusBean(false)
                    )
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                //连接失败
                telmeRoDebug {
                    "RealTimeWebSocketService onFailure --- Throwable:$t --- response:$response"
                }
                // Once onDestroy has begun, no disconnected status is posted.
                if (!isDestroyed) {
                    EventBus.getDefault().post(
                        WebSocketConnectStatusBean(false)
                    )
                }
                // Cancelling and nulling the socket makes later sendMessage calls no-ops until
                // startRecognition connects again.
                this@RealTimeWebSocketService.webSocket?.cancel()
                this@RealTimeWebSocketService.webSocket = null
                clientBuilder = null
            }
        })
    }

    /**
     * 发送消息到WebSocket服务器
     */
    open fun sendMessage(sendMsg: ByteString) {
        // Observable.create runs SendMessageSource on the calling thread as soon as it is
        // subscribed, so the send has been handed to OkHttp by the time this returns.
        val sendMessageSource = SendMessageSource(this, sendMsg)
        Observable.create<String>(sendMessageSource)
            .subscribe(SendMessageObserver())
    }

    override fun onDestroy() {
        // 退出前先发送结束消息
        isDestroyed = true
        // An empty session id is replaced by a random UUID.
        val tempUUIDString = if (TextUtils.isEmpty(uuid)) UUID.randomUUID().toString() else uuid
        // Pen is the default, so bizType values other than pen and transcription also end with the
        // pen marker.
        var bit3Type = Bit3Type.BIT3_PEN.value
        if (bizType == RecordType.PEN.value) {
            bit3Type = Bit3Type.BIT3_PEN.value
        } else if (bizType == RecordType.AUDIO_TRANSCRIPTION.value) {
            bit3Type = Bit3Type.BIT3_LONG_SPEECH.value
        }
        // The end message joins the type markers and the session id and is sent as a binary frame.
        val endMessage = BitOneTwoType.BIT_1_2_YX.value + bit3Type + Bit4Type.BIT4_END.value + tempUUIDString
        val byteArray: ByteArray = ByteArray(endMessage.length)
        System.arraycopy(
            endMessage.toByteArray(),
            0,
            byteArray,
            0,
            endMessage.toByteArray().size
        )

        // The end message must go out before the socket is closed below, or the send finds
        // webSocket null and is skipped.
        sendMessage(byteArray.toByteString(0, endMessage.length))

        if (webSocket != null) {
            // Code 1000 requests a normal closure, with no reason text.
            webSocket!!.close(1000, null)
            webSocket = null
            clientBuilder = null
        }

        // Unregistering stops further bus events from reaching a destroyed service.
        EventBus.getDefault().unregister(this)
        telmeRoDebug { "RealTimeWebSocketService onDestroy" }
        super.onDestroy()
    }

    @Keep
    @RxBusSubscribe
    fun sendMsgToWebSocketServer(webSocketRealTimeBean: WebSocketRealTimeBean) {
        try {
            telmeRoDebug { "SendRecordingToServerController sendMsgToWebSocketServer" }
            sendMessage(webSocketRealTimeBean.byteArray)
        } catch (e: Exception) {
            telmeRoDebug { "RealTimeWebSocketService e = " + e.message }
        }

    }

    companion object {

        private const val EXTRA_UUID_STRING = "extra_uuid_string"
        private const val EXTRA_BIZ_TYPE = "extra_biz_type"
        /**
         * The path ends in ?, so connectWebSocket appends the query directly.
         */
        private const val CHAT_PATH = "/third/voice/ws/actualTimeConverterText?"
        /**
         * Base connect timeout in milliseconds, before retry growth.
         */
        private const val TIME_OUT = 60000L

        @JvmStatic
        fun bindToService(
            type: Int,
            uuidString: String,
            context: Context,
            serviceConnection: RealTimeServiceConnection
        ) {

            // Without an active account no bind happens, and the caller's connection gets no
            // callback.
            val accountManager = AppComponents.accountManager()
            if (!accountManager.hasActiveAccount()) {
                return
            }

            val service = Intent(context, RealTimeWebSocketService::class.java)
            service.putExtra(EXTRA_BIZ_TYPE, type)
            service.putExtra(EXTRA_UUID_STRING, uuidString)
            // BIND_AUTO_CREATE creates the service if needed, which runs onCreate before onBind.
            context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)
        }

        @JvmStatic
        fun unbindFromService(context: Context, connection: RealTimeServiceConnection) {
            val accountManager = AppComponents.accountManager()
            if (!accountManager.hasActiveAccount()) {
                return
            }
            try {
                // unbindService throws when the connection is not bound; that is logged instead of
                // crashing.
                context.unbindService(connection)
            } catch (e: Exception) {
                telmeRoDebug {
                    "RealTimeWebSocketService stop e = " + e.message
                }
            }

        }
    }

    override fun onResult(text: String?) {

    }
}
