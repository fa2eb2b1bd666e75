package com.obnevio.websocket.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.IBinder
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.bean.WebSocketCloseBean
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.bean.WebSocketStatus
import com.obnevio.websocket.db.WebSocketDatabase
import app.heartbeat.HeartBeatSender
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import logging.Logger2
import net.UserAgentInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import nl.ShareDispatcher
import socket.WebSocketConnection
import socket.WebSocketSender
import java.util.concurrent.TimeUnit

class WebSocketService : Service(), WebSocketSender, AnkoLogger {

  companion object {
    private var badgeBaseCount = 0
    private var unreadCount = 0
    private var isBound = false
    private var serviceConnection: WebSocketConnection? = null

    fun getBadgeBaseCount(): Int {
      return badgeBaseCount
    }

    fun setBadgeBaseCount(count: Int) {
      badgeBaseCount = count
    }

    fun bindWebSocketService(context: Context) {
      if (!AppComponents.accountManager().isLoggedIn) return
      try {
        setServiceConnection(WebSocketConnection())
        val intent = Intent(context, WebSocketService::class.java)
        setBound(context.bindService(intent, getServiceConnection()!!, Context.BIND_AUTO_CREATE))
      } catch (throwable: Throwable) {
        if (Logger2.isLoggable(6, null)) {
          Logger2.log(6, null, null, "WebSocketService" + "WebSocketService bindService error =" + throwable)
        }
      }
    }

    /** Starts the push connection for the signed-in account (binds the service). */
    @JvmStatic
    fun start(context: Context) {
      bindWebSocketService(context)
    }

    /** Ends the push connection started by [start]. */
    @JvmStatic
    fun stop(context: Context) {
      unbindWebSocketService(context)
    }

    fun unbindWebSocketService(context: Context) {
      try {
        getServiceConnection()?.let {
          if (isBound()) {
            context.unbindService(it)
            setBound(false)
            setServiceConnection(null)
          }
        }
      } catch (throwable: Throwable) {
        if (Logger2.isLoggable(6, null)) {
          Logger2.log(6, null, null, "WebSocketService" + "WebSocketService unbindService error =" + throwable)
        }
      }
    }

    fun getUnreadCount(): Int {
      return unreadCount
    }

    fun setUnreadCount(count: Int) {
      unreadCount = count
    }

    private fun isBound(): Boolean {
      return isBound
    }

    private fun setBound(boolean: Boolean) {
      isBound = boolean
    }

    fun getServiceConnection(): WebSocketConnection? {
      return serviceConnection
    }

    private fun setServiceConnection(serviceConnection: WebSocketConnection?) {
      Companion.serviceConnection = serviceConnection
    }

    fun getWebSocket(webSocketService: WebSocketService): WebSocket? {
      return webSocketService.webSocket
    }

    fun clearWebSocket(webSocketService: WebSocketService, webSocket: WebSocket?) {
      webSocketService.webSocket = null
    }

    fun clearClientBuilder(webSocketService: WebSocketService, clientBuilder: OkHttpClient.Builder?) {
      webSocketService.clientBuilder = null
    }

    fun getRetryCount(webSocketService: WebSocketService): Int {
      return webSocketService.retryCount
    }

    fun setRetryCount(webSocketService: WebSocketService, count: Int) {
      webSocketService.retryCount = count
    }

    fun reconnect(webSocketService: WebSocketService) {
      webSocketService.tryConnect()
    }

    /**
     * 清空红点数字
     */
    fun resetCounters() {
      setUnreadCount(0)
      setBadgeBaseCount(0)
    }

    private fun handleReceivedMessage(
        webSocketService: WebSocketService,
        webSocketReceiveBean: WebSocketReceiveBean
    ) {
      if (webSocketReceiveBean.type == "21") {
        webSocketReceiveBean.data.isRead = false
        WebSocketDatabase.insert(webSocketReceiveBean)
        val webSocketNotificationEmptyBean = WebSocketNotificationEmptyBean()
        EventBus.getInstance().post(webSocketNotificationEmptyBean)
        unreadCount++
      } else {
        webSocketReceiveBean.data.isRead = false
        WebSocketDatabase.insert(webSocketReceiveBean)

        val webSocketNotificationEmptyBean = WebSocketNotificationEmptyBean()
        EventBus.getInstance().post(webSocketNotificationEmptyBean)

        unreadCount++

        val webSocketBadgeBean = WebSocketBadgeBean()
        webSocketBadgeBean.badgeCount = badgeBaseCount + unreadCount
        EventBus.getInstance().post(webSocketBadgeBean)
      }
    }
  }

  private var retryCount = 0

  private var webSocket: WebSocket? = null

  private var networkFilter: IntentFilter? = null
  private var networkReceiver: NetworkChangeReceiver? = null

  private var socketHelper: HeartBeatSender? = null

  private var clientBuilder: OkHttpClient.Builder? = null

  private fun connect() {
    if (!AppComponents.accountManager().isLoggedIn) return
    val deviceId = ShareDispatcher.getInstance().md5(DisplayUtils.getDeviceId())
    val accountManager = AppComponents.accountManager()
    val accountInfo = accountManager.account.info()
    // The push channel is served by the account's service host (as RealTimeWebSocketService's).
    val url = "wss://" + accountInfo.serviceHost + "/ws"

    //Request
    val requestBuilder = Request.Builder()
    requestBuilder.addHeader("token", AppComponents.accountManager().account.info().authToken.toString())
    requestBuilder.addHeader("userId", AppComponents.accountManager().account.userId.toString())
    requestBuilder.addHeader("deviceId", deviceId)
    requestBuilder.addHeader("User-Agent", UserAgentInterceptor.getUserAgent())
    requestBuilder.url(url)
    val request = requestBuilder.build()

    //OkHttpClient
    clientBuilder = OkHttpClient.Builder()
    clientBuilder!!.connectTimeout(60 * 1000 + retryCount * 3 * 1000L, TimeUnit.MILLISECONDS)
    clientBuilder!!.readTimeout(10 * 60 * 1000L, TimeUnit.MILLISECONDS)
    clientBuilder!!.writeTimeout(10 * 60 * 1000L, TimeUnit.MILLISECONDS)

    webSocket = clientBuilder!!.build().newWebSocket(request, object : WebSocketListener() {
      override fun onFailure(
          webSocket: WebSocket,
          t: Throwable,
          response: Response?
      ) {
        info { "onFailure --- Throwable:$t --- response:$response" }

        socketHelper!!.stop()
        getWebSocket(this@WebSocketService)?.cancel()
        getWebSocket(this@WebSocketService)?.close(
            WebSocketStatus.CODE.NORMAL_CLOSE,
            WebSocketStatus.TIP.NORMAL_CLOSE
        )
        clearWebSocket(this@WebSocketService, null)
        clearClientBuilder(this@WebSocketService, null)
        if (getRetryCount(this@WebSocketService) < 10) {
          if (AppComponents.accountManager().isLoggedIn) {
            setRetryCount(this@WebSocketService, getRetryCount(this@WebSocketService) + 1)
            reconnect(this@WebSocketService)
          }
        }
      }

      override fun onOpen(webSocket: WebSocket, response: Response) {
        info { "onOpen --- $response" }
        socketHelper!!.start()
      }

      override fun onClosed(
          webSocket: WebSocket,
          code: Int,
          reason: String
      ) {
        info { "onClosed --- $reason" }

        socketHelper!!.stop()
        setRetryCount(this@WebSocketService, 0)
      }

      override fun onMessage(
          webSocket: WebSocket,
          text: String
      ) {
        info { "onMessage --- $text" }
        var webSocketReceiveBean: WebSocketReceiveBean? = null
        try {
          webSocketReceiveBean = Gson().fromJson(text, WebSocketReceiveBean::class.java)
        } catch (e: Exception) {
        }
        if (webSocketReceiveBean == null) {
          return
        }
        try {
          if (webSocketReceiveBean.type == "-1") {
            return
          }

          //收到消息后都要得到ack
          val webSocketSendBean = WebSocketSendBean()
          webSocketSendBean.id = webSocketReceiveBean.id
          webSocketSendBean.type = webSocketReceiveBean.type
          webSocketSendBean.data =
              WebSocketSendBean.receiveDataToSendData(webSocketReceiveBean.data)
          webSocketSendBean.data.clientActionType = 0
          sendMsgToWebSocketServer(webSocketSendBean)

          //子类型 11、12 只回复ack，不做处理
          if (webSocketReceiveBean.data.subType == 11) {
            return
          }

          if (webSocketReceiveBean.data.subType == 12) {
            return
          }

          handleReceivedMessage(this@WebSocketService, webSocketReceiveBean)
        } catch (e: Exception) {
        }
        setRetryCount(this@WebSocketService, 0)
      }

      override fun onClosing(
          webSocket: WebSocket,
          code: Int,
          reason: String
      ) {
        info { "onClosing --- $reason" }
      }
    })
  }

  private fun tryConnect() {
    if (!AppComponents.accountManager().isLoggedIn) return
    try {
      connect()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun disconnect() {
    socketHelper!!.stop()

    webSocket!!.cancel()
    webSocket!!.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
    webSocket = null

    clientBuilder = null
  }

  /**
   * Send a message to the server.
   */
  override fun sendMessageToServer(string: String) {
    val sendMessageOnSubscribe = SendMessageOnSubscribe(this, string)
    Observable.create(sendMessageOnSubscribe)
        .subscribe(object : Observer<String> {
          override fun onSubscribe(d: Disposable) {
          }

          override fun onNext(value: String) {
            info { "sendMessageToServer Success: $string" }
          }

          override fun onError(e: Throwable) {
          }

          override fun onComplete() {
          }
        })
  }

  @RxBusSubscribe
  @Keep
  fun sendMsgToWebSocketServer(bean: WebSocketSendBean) {
    val json = Gson().toJson(bean)
    sendMessageToServer(json)
  }

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  @RequiresApi(24)
  override fun onCreate() {
    super.onCreate()
    EventBus.getInstance().register(this)
    //心跳检查
    socketHelper = HeartBeatSender(this)
    //连接
    tryConnect()
    //网络监听
    networkReceiver = NetworkChangeReceiver(socketHelper!!)
    networkFilter = IntentFilter()
    networkFilter!!.addAction("android.net.conn.CONNECTIVITY_CHANGE")
    registerReceiver(networkReceiver, networkFilter)
  }

  override fun onDestroy() {
    networkReceiver?.let {
      unregisterReceiver(it)
    }
    EventBus.getInstance().post(WebSocketCloseBean())
    EventBus.getInstance().unregister(this)
    super.onDestroy()
  }

  override fun onLowMemory() {
    super.onLowMemory()
  }

  class NetworkChangeReceiver(socketHelper: HeartBeatSender) :
      BroadcastReceiver(), AnkoLogger {
    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
      val connectivityManager =
          Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      try {
        if (connectivityManager.activeNetworkInfo!!.isAvailable) {
          info { "\u7f51\u7edc\u53ef\u7528" }
        } else {
          info { "\u7f51\u7edc\u4e0d\u53ef\u7528" }
        }
      } catch (e: Exception) {
        info { e }
      }
    }
  }

  @Keep
  class SpeechToTextSuccessEvent(val id: String)

  @Keep
  @RxBusSubscribe
  fun closeWebSocket(bean: WebSocketCloseBean) {
    try {
      disconnect()
    } catch (e: Exception) {
      info { "$e" }
    }
  }
}
