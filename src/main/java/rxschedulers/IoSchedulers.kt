package rxschedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The schedulers the app runs its work on: blocking I/O, computation, and the main thread for
 * callbacks to the UI.
 */
object IoSchedulers {
    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    @JvmStatic
    fun computation(): Scheduler = Schedulers.computation()

    @JvmStatic
    fun callbackScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
