package rawquery

import com.evernote.client.BaseAccount
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Runs a raw SQL query on the account's database and gives the int in the first column of the
 * first row (0 when there is no row).
 */
fun BaseAccount.rawQueryForInt(sql: String): Single<Int> = Single.fromCallable {
    val helper = database ?: throw IllegalStateException("no database for account ${getUserId()}")
    helper.readableDatabase.rawQuery(sql, null).use { cursor ->
        if (cursor.moveToFirst()) cursor.getInt(0) else 0
    }
}

/**
 * Error fallback of query streams: logs the failure and ends the stream empty (or passes the
 * error on when not swallowing).
 */
class QueryErrorHandler<T>(private val swallow: Boolean) : Function<Throwable, ObservableSource<T>> {
    override fun apply(error: Throwable): ObservableSource<T> {
        android.util.Log.w("QueryErrorHandler", "query failed", error)
        return if (swallow) Observable.empty() else Observable.error(error)
    }
}
