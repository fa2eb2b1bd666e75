package service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/** A ServiceConnection whose callbacks do nothing; subclasses override the ones they need. */
open class ServiceConnectionAdapter : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
    }

    override fun onServiceDisconnected(name: ComponentName) {
    }
}
