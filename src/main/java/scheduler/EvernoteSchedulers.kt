package scheduler

import android.database.sqlite.SQLiteDatabase
import database.DatabaseScheduler
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * Schedulers for database work: the database's own thread, or the caller's thread while it holds
 * an open transaction (work must then stay on that thread).
 */
object EvernoteSchedulers {
    @JvmStatic
    fun db(inTransaction: Boolean): Scheduler =
        if (inTransaction) Schedulers.trampoline() else Schedulers.io()

    @JvmStatic
    fun forDatabase(database: SQLiteDatabase): Scheduler = DatabaseScheduler.forDatabase(database)
}
