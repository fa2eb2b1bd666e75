package app.heartbeat

import io.reactivex.android.schedulers.AndroidSchedulers as MainSchedulers
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import socket.WebSocketSender
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import io.reactivex.Observable as Observable2
import io.reactivex.Observer as ObserverCompat
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers as IoSchedulers

class HeartBeatSender(
        private val sender: WebSocketSender?
) : AnkoLogger {
    private var disposable: Disposable? = null
    private var timer: Observable2<Long>? = null

    fun start() {
        if (timer == null) {
            // start heartbeat
            timer = Observable2.interval(HEARTBEAT_INTERVAL_SEC, TimeUnit.SECONDS)
                    .subscribeOn(IoSchedulers.io())
                    .filter(AlwaysPassFilter)
                    .observeOn(MainSchedulers.mainThread())
            timer!!.subscribe(object : ObserverCompat<Long> {
                        override fun onSubscribe(d: Disposable) {
                            disposable = d
                        }

                        override fun onNext(t: Long) {
                            if (DisplayUtils.isNetworkUnavailable(Evernote.getAppContext())) return
                            info { "heartBeat onNext" }
                            val jsonHeartBeat = JsonObject()
                            jsonHeartBeat.addProperty("type", "-1")
                            sender!!.sendMessageToServer(Gson().toJson(jsonHeartBeat))
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onComplete() {
                        }
                    })
        }
    }

    fun stop() {
        // stop heartbeat; start() begins a new one
        disposable?.dispose()
        disposable = null
        timer = null
    }

    companion object {
        private val HEARTBEAT_INTERVAL_SEC: Long = 30

        private object AlwaysPassFilter : Predicate<Long> {
            override fun test(value: Long): Boolean {
                return true
            }
        }
    }
}
