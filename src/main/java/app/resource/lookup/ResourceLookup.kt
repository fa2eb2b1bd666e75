/*
 * Looks up resource rows in an account's local database. One lookup goes from a resource guid to
 * its note guid and hex hash; the other goes from a stored file's path to its filename. Each query
 * is an observable that reads a cursor row by row and runs on the io scheduler. Errors are turned
 * into an empty stream, and the caller blocks for the first element, so callers wait and get a
 * nullable value.
 */
package app.resource.lookup

import android.net.Uri
import app.resource.lookup.SharingResourceResolver.SharingResource
import com.evernote.client.AccountManager
import com.evernote.client.BaseAccount
import io.reactivex.internal.operators.observable.ObservableCreate
import java.io.File
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** Resolves resources by guid, and file names by note guid and file hash. */
class ResourceLookup(private val appAccountManager: AccountManager) : SharingResourceResolver {

  /**
   * Emits one (note guid, hash) pair per row, from columns 0 and 1 of the query.
   */
  class ResourceHashQuery<T : Any>(
          private val account: BaseAccount,
          private val query: String,
          private val args: Array<String>
  ) : ObservableOnSubscribe<Pair<String, String>> {
    override fun subscribe(emitter: ObservableEmitter<Pair<String, String>>) {
      try {
        val helper = account.databaseHelper
        helper.getWritableDatabase().rawQuery(query, args).use { cursor ->
          if (cursor == null || cursor.getCount() == 0) return@use
          // Stops reading once the subscriber disposes, as happens after firstElement has taken
          // its item.
          while (cursor.moveToNext() && !emitter.isDisposed()) {
            emitter.onNext(Pair(cursor.getString(0), cursor.getString(1)))
          }
        }
      } catch (e: Throwable) {
        // Delivering the error leaves the emitter disposed, so the finally block does not also
        // complete it.
        emitter.tryOnError(e)
      } finally {
        if (!emitter.isDisposed()) {
          emitter.onComplete()
        }
      }
    }
  }

  class FilenameQuery<T : Any>(
          private val account: BaseAccount,
          private val query: String,
          private val args: Array<String>
  ) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
      try {
        val helper = account.databaseHelper
        helper.getWritableDatabase().rawQuery(query, args).use { cursor ->
          if (cursor == null || cursor.getCount() == 0) return@use
          while (cursor.moveToNext() && !emitter.isDisposed()) {
            // A null filename is skipped rather than emitted, and the loop moves on to the next
            // row.
            val filename = cursor.getString(0) ?: continue
            emitter.onNext(filename)
          }
        }
      } catch (e: Throwable) {
        emitter.tryOnError(e)
      } finally {
        if (!emitter.isDisposed()) {
          emitter.onComplete()
        }
      }
    }
  }

  private fun queryResources(
          account: BaseAccount,
  query: String,
  args: Array<String>
  ): SharingResource? {
    // Errors become an empty stream, so a failed query and a missing row both end as null.
    val observable =
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(ResourceHashQuery<Pair<String, String>>(account, query, args)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .onErrorResumeNext(io.reactivex.Observable.empty())
    // Maps only the first row and blocks the calling thread until the io query finishes;
    // blockingGet returns null for an empty Maybe.
    return observable.firstElement()
            .map(ResourceRowMapper)
            .blockingGet()
  }

  override fun findResource(
          accountId: Int,
          resourceGuid: String
  ): SharingResource? {
    val account = appAccountManager.getAccount(accountId)
    // A missing account gives null without querying; otherwise the incoming guid goes through
    // resolveGuid before either query.
    return if (account != null) {
      val guid = com.evernote.util.UpdateGuidLocks.getInstance().resolveGuid(account, resourceGuid)
      // Resources can be either in "resources" or "linked_resources"; "resources" is queried first.
      queryResources(
              account,
              """
                    SELECT note_guid, lower(hex(hash))
                    FROM resources
                    WHERE guid = ?
                """
                      .trimIndent(),
              arrayOf(guid.toString())
      )
              ?: queryResources(
                      account,
                      """
                    SELECT note_guid, lower(hex(hash))
                    FROM linked_resources
                    WHERE guid = ?
                """
                              .trimIndent(),
                      arrayOf(guid.toString())
              )
    } else null
  }

  /**
   * Recovers a filename from a stored file's path. Example: /x/user-12/linked/n1/ab12.dat gives
   * account 12, table linked_resources, note guid n1 and hash ab12.
   */
  override fun getDisplayNameForMimeType(file: File): String? {
    return try {
      val uri = Uri.fromFile(file)
      val paths = uri.pathSegments
      val user = paths.firstOrNull { it.startsWith("user-") } ?: return null
      // A non-numeric suffix throws, and the outer catch turns that into null.
      val accountId = user.substringAfter("user-").toInt()
      val account = appAccountManager.getAccount(accountId) ?: return null
      // Any path segment equal to "linked" switches the query to linked_resources.
      val link = paths.contains("linked")
      // Requires at least two segments; a shorter path throws an index error and ends as null.
      val noteGuid = paths[paths.size - 2]
      var fileHash = paths.last()
      if (fileHash.endsWith(".dat")) {
        fileHash = fileHash.substringBeforeLast(".dat")
      }
      // Both sides are lowercased, so an upper-case hash in the path still matches the stored
      // hash.
      val filenameQuery =
              (if (link)
                      """
                    SELECT filename
                    FROM linked_resources
                    WHERE note_guid = ?
                        AND lower(hex(hash)) = lower(?)
                        AND filename IS NOT NULL
                        AND filename != ""
                """
              else
                      """
                    SELECT filename
                    FROM resources
                    WHERE note_guid = ?
                        AND lower(hex(hash)) = lower(?)
                        AND filename IS NOT NULL
                        AND filename != ""
                """)
                              .trimIndent()
      // Returns the first matching filename, or null when none matches or the query fails.
      io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(FilenameQuery<String>(account, filenameQuery, arrayOf(noteGuid, fileHash))))
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .onErrorResumeNext(io.reactivex.Observable.empty())
              .firstElement()
              .blockingGet()
    } catch (e: Exception) {
      null
    }
  }

  companion object {
    /**
     * Builds a SharingResource from a row, always passing false as the second argument.
     */
    private val ResourceRowMapper =
            io.reactivex.functions.Function<Pair<String, String>, SharingResource> { (noteGuid, resourceHash) ->
              SharingResource(noteGuid, false, resourceHash)
            }
  }
}
