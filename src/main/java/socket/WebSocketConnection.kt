package socket

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Keeps the web-socket service bound (and so alive) while the app's home screen runs; the service
 * hands out no binder, so connecting needs no further work.
 */
class WebSocketConnection : ServiceConnection {

    var isConnected = false
        private set

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        isConnected = true
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        isConnected = false
    }
}
