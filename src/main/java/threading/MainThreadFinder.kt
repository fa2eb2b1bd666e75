package threading

import android.os.Looper

/** Finds the application's main (UI) thread. */
interface MainThreadFinder {

    fun getMainThread(): Thread = Looper.getMainLooper().thread

    fun isMainThread(): Boolean = Thread.currentThread() === getMainThread()
}
