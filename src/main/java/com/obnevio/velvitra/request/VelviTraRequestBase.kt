/*
 * Keeps a per-space record of update counters in one preference string and provides helpers shared
 * by space requests. Every read goes through loadSpaceCache, which parses the stored JSON into a
 * fresh SpaceCache. Every write changes that copy and serializes the whole cache back under
 * prefsKey with toJson2, so no cache stays in memory between calls. The update*Count methods only
 * ever raise a counter, while syncSpaceUpdates and applySpaceProto overwrite counters with the
 * values they are given. Getters report -1 for a space with no stored entry, and
 * checkCooperationAvailable reports refusals through the callback as well as its result.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import app.callback.ApiCallback
import com.evernote.Evernote
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.ErrorHandler
import com.obnevio.utils.ObneVioPrefs
import io.reactivex.Observable
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import java.io.Serializable

/**
 * Open for subclassing; AnkoLogger provides the info() calls that log every caught exception here.
 */
open class VelviTraRequestBase : AnkoLogger {

    /**
     * Adds each pair to a new JsonObject by the runtime type of its value. Values of any other
     * type, such as a Double or a List, are dropped without error, and a repeated key keeps the
     * later value. Example: ("a" to 1, "b" to 2.5) gives {"a":1}.
     */
    fun buildJsonParams(vararg pairs: Pair<String, Any>): JsonObject {
        val jsonParams = JsonObject()
        for (i in pairs) {
            when (val v = i.second) {
                is String -> jsonParams.addProperty(i.first, v)
                is Int -> jsonParams.addProperty(i.first, v)
                is Boolean -> jsonParams.addProperty(i.first, v)
                is Long -> jsonParams.addProperty(i.first, v)
                is JsonObject -> jsonParams.add(i.first, v)
                is JsonArray -> jsonParams.add(i.first, v)
            }
        }
        return jsonParams
    }

    /**
     * Returns true only when three checks pass, in this order: a logged-in account,
     * isVelviTraAvailable, and not being in share-note mode. The first two refusals call onError
     * with null and the last with an ApiException carrying code 1002, so a caller can tell them
     * apart only by whether the error is null. With a null callback, a refusal shows only in the
     * false result.
     */
    fun checkCooperationAvailable(callback: ApiCallback?): Boolean {
        val isLogin = AppComponents.accountManager().account.isLoggedIn
        if (!isLogin) {
            callback?.onError(null)
            return false
        }
        if (!CooperationSpaceListFragment.isVelviTraAvailable()) {
            callback?.onError(null)
            return false
        }

        val inShareNote = if (DisplayUtils.isInShareNoteMode(Evernote.getAppContext())) {
            true
        } else {
            false
        }
        if (inShareNote) {
            callback?.onError(ErrorHandler.ApiException("", 1002))
            return false
        }

        return true
    }

    // Per-space update counters, persisted as JSON in the preferences
    class SpaceCache : Serializable {
        /**
         * Searched linearly by spaceId, and every method here stops at the first matching entry.
         */
        val spaces = arrayListOf<SpaceEntry>()

        /**
         * When one update method creates an entry, its other counters start at 0. Those counters
         * then read as 0, not the -1 that getters return for a space with no entry.
         */
        class SpaceEntry : Serializable {
            // Nullable, and a null lookup matches an entry whose spaceId is null, because both ==
            // and TextUtils.equals treat two nulls as equal.
            var spaceId: String? = null
            var spaceUpdateCount = 0
            var noteBookUpdateCount = 0
            var notesMetaUpdateCount = 0
            var memberUpdateCount = 0
            var tombstoneUpdateCount = 0
        }
    }

    /**
     * Preference key for the whole serialized SpaceCache; every read and write in this class uses
     * it.
     */
    internal val prefsKey: String = "sp_co_space_space_update_count"

    /**
     * Returns the spaceUpdateCount of the first matching entry, or -1 when no entry matches or
     * loading throws. The four getters below follow the same steps and differ only in which
     * counter they return.
     */
    fun getSpaceUpdateCount2(spaceId: String?): Int {
        return try {
            val bean = loadSpaceCache()
            var ret = -1
            for (i in bean.spaces.indices) {
                if (bean.spaces[i].spaceId == spaceId) {
                    ret = bean.spaces[i].spaceUpdateCount
                    break
                }
            }
            ret
        } catch (e: Exception) {
            info(e)
            -1
        }
    }

    /**
     * The stored update counters of [spaceId] as the service names them; counters of a space with
     * no stored entry are -1.
     */
    fun getCountMap(spaceId: String?): JsonObject {
        val entry = loadSpaceCache().spaces.firstOrNull { it.spaceId == spaceId }
        return JsonObject().apply {
            addProperty("spaceUpdateCount", entry?.spaceUpdateCount ?: -1)
            addProperty("notebooksUpdateCount", entry?.noteBookUpdateCount ?: -1)
            addProperty("notesUpdateCount", entry?.notesMetaUpdateCount ?: -1)
            addProperty("membersUpdateCount", entry?.memberUpdateCount ?: -1)
            addProperty("tombstoneUpdateCount", entry?.tombstoneUpdateCount ?: -1)
        }
    }

    /**
     * Builds a new SpaceCache from the stored string on each call, so callers own the copy and
     * must write it back to keep any change. Stored text that fails to parse, or parses to null,
     * yields an empty cache instead of an exception.
     */
    fun loadSpaceCache(): SpaceCache {
        val jsonStr = ObneVioPrefs.getStringWithDefault(
            Evernote.getAppContext(), prefsKey, ""
        )

        // Only the Gson parse is guarded here; reading the preference is outside this try.
        val result = try {
            Gson().fromJson(jsonStr, SpaceCache::class.java)
        } catch (e: Exception) {
            null
        }
        return result ?: SpaceCache()
    }

    fun getNoteBookUpdateCount2(spaceId: String?): Int {
        return try {
            val bean = loadSpaceCache()
            var ret = -1
            for (i in bean.spaces.indices) {
                if (bean.spaces[i].spaceId == spaceId) {
                    ret = bean.spaces[i].noteBookUpdateCount
                    break
                }
            }
            ret
        } catch (e: Exception) {
            info(e)
            -1
        }
    }

    fun getNotesMetaUpdateCount2(spaceId: String?): Int {
        return try {
            val bean = loadSpaceCache()
            var ret = -1
            for (i in bean.spaces.indices) {
                if (bean.spaces[i].spaceId == spaceId) {
                    ret = bean.spaces[i].notesMetaUpdateCount
                    break
                }
            }
            ret
        } catch (e: Exception) {
            info(e)
            -1
        }
    }

    fun getMemberUpdateCount2(spaceId: String?): Int {
        return try {
            val bean = loadSpaceCache()
            var ret = -1
            for (i in bean.spaces.indices) {
                if (bean.spaces[i].spaceId == spaceId) {
                    ret = bean.spaces[i].memberUpdateCount
                    break
                }
            }
            ret
        } catch (e: Exception) {
            info(e)
            -1
        }
    }

    fun getTombstoneUpdateCount2(spaceId: String?): Int {
        return try {
            val bean = loadSpaceCache()
            var ret = -1
            for (i in bean.spaces.indices) {
                if (bean.spaces[i].spaceId == spaceId) {
                    ret = bean.spaces[i].tombstoneUpdateCount
                    break
                }
            }
            ret
        } catch (e: Exception) {
            info(e)
            -1
        }
    }

    /**
     * Copies spaceUpdateCount from every space in the response into the cache, overwriting it even
     * when lower, and appends an entry for each unknown guid with its other counters at 0. The
     * cache is written once, after the loop. Example: stored [A:3] and response [A:5, B:2] store A
     * as 5 and a new B as 2.
     */
    fun syncSpaceUpdates(spaceResponse: SpaceBean) {
        try {
            val bean = loadSpaceCache()
            for (space in spaceResponse.space) {
                var findLocal = false
                for (i in bean.spaces) {
                    if (TextUtils.equals(space.guid, i.spaceId)) {
                        findLocal = true
                        i.spaceUpdateCount = space.spaceUpdateCount
                        break
                    }
                }
                if (!findLocal) {
                    val cache = SpaceCache.SpaceEntry()
                    cache.spaceId = space.guid
                    cache.spaceUpdateCount = space.spaceUpdateCount
                    bean.spaces.add(cache)
                }
            }
            ObneVioPrefs.putString(
                Evernote.getAppContext(), prefsKey,
                toJson2(bean)
            )
        } catch (e: Exception) {
            // Any failure replaces the stored string with an empty one, dropping every counter, so
            // later loads start from an empty cache.
            info(e)
            ObneVioPrefs.putString(Evernote.getAppContext(), prefsKey, "")
        }
    }

    /**
     * Serializes with a new Gson instance. On failure it logs and returns an empty string, which
     * callers store as is, clearing the cache.
     */
    fun toJson2(item: Serializable): String {
        return try {
            Gson().toJson(item)
        } catch (e: Exception) {
            info(e)
            ""
        }
    }

    /**
     * Raises the stored memberUpdateCount only when updateCount is larger, and writes only then.
     * Example: with 4 stored, updateCount 3 leaves 4 and writes nothing, while updateCount 7
     * stores 7. An unknown spaceId gets a new entry holding updateCount, with 0 for its other
     * counters. Failures are only logged, and the stored cache is left as it was.
     */
    fun updateMemberCount(spaceId: String, updateCount: Int) {
        try {
            val spaceCache = loadSpaceCache()
            var findLocal = false
            for (i in spaceCache.spaces) {
                if (TextUtils.equals(spaceId, i.spaceId)) {
                    findLocal = true
                    if (i.memberUpdateCount < updateCount) {
                        i.memberUpdateCount = updateCount
                        ObneVioPrefs.putString(
                            Evernote.getAppContext(),
                            prefsKey, toJson2(spaceCache)
                        )
                    }
                    // Stops at the first match, so the block below runs only when no entry has
                    // this spaceId.
                    break
                }
            }
            if (!findLocal) {
                val cache = SpaceCache.SpaceEntry()
                cache.spaceId = spaceId
                cache.memberUpdateCount = updateCount
                spaceCache.spaces.add(cache)
                ObneVioPrefs.putString(Evernote.getAppContext(), prefsKey, toJson2(spaceCache))
            }
        } catch (e: Exception) {
            info(e)
        }
    }

    /**
     * Follows the same steps as updateMemberCount, applied to tombstoneUpdateCount: it raises the
     * counter only and writes only on a change or a new entry.
     */
    fun updateTombstoneCount(spaceId: String, updateCount: Int) {
        try {
            val spaceCache = loadSpaceCache()
            var findLocal = false
            for (i in spaceCache.spaces) {
                if (TextUtils.equals(spaceId, i.spaceId)) {
                    findLocal = true
                    if (i.tombstoneUpdateCount < updateCount) {
                        i.tombstoneUpdateCount = updateCount
                        ObneVioPrefs.putString(
                            Evernote.getAppContext(),
                            prefsKey, toJson2(spaceCache)
                        )
                    }
                    break
                }
            }
            if (!findLocal) {
                val cache = SpaceCache.SpaceEntry()
                cache.spaceId = spaceId
                cache.tombstoneUpdateCount = updateCount
                spaceCache.spaces.add(cache)
                ObneVioPrefs.putString(Evernote.getAppContext(), prefsKey, toJson2(spaceCache))
            }
        } catch (e: Exception) {
            info(e)
        }
    }

    /**
     * Follows the same steps as updateMemberCount for noteBookUpdateCount. This method alone
     * accepts a null spaceId, which matches an entry whose spaceId is null or else creates one.
     */
    fun updateNoteBookCount(spaceId: String?, updateCount: Int) {
        try {
            val spaceCache = loadSpaceCache()
            var findLocal = false
            for (i in spaceCache.spaces) {
                if (TextUtils.equals(spaceId, i.spaceId)) {
                    findLocal = true
                    if (i.noteBookUpdateCount < updateCount) {
                        i.noteBookUpdateCount = updateCount
                        ObneVioPrefs.putString(
                            Evernote.getAppContext(),
                            prefsKey, toJson2(spaceCache)
                        )
                    }
                    break
                }
            }
            if (!findLocal) {
                val cache = SpaceCache.SpaceEntry()
                cache.spaceId = spaceId
                cache.noteBookUpdateCount = updateCount
                spaceCache.spaces.add(cache)
                ObneVioPrefs.putString(Evernote.getAppContext(), prefsKey, toJson2(spaceCache))
            }
        } catch (e: Exception) {
            info(e)
        }
    }

    /**
     * Follows the same steps as updateMemberCount for notesMetaUpdateCount, which getCountMap
     * reports as notesUpdateCount.
     */
    fun updateNotesMetaCount(spaceId: String, updateCount: Int) {
        try {
            val spaceCache = loadSpaceCache()
            var findLocal = false
            for (i in spaceCache.spaces) {
                if (TextUtils.equals(spaceId, i.spaceId)) {
                    findLocal = true
                    if (i.notesMetaUpdateCount < updateCount) {
                        i.notesMetaUpdateCount = updateCount
                        ObneVioPrefs.putString(
                            Evernote.getAppContext(),
                            prefsKey, toJson2(spaceCache)
                        )
                    }
                    break
                }
            }
            if (!findLocal) {
                val cache = SpaceCache.SpaceEntry()
                cache.spaceId = spaceId
                cache.notesMetaUpdateCount = updateCount
                spaceCache.spaces.add(cache)
                ObneVioPrefs.putString(Evernote.getAppContext(), prefsKey, toJson2(spaceCache))
            }
        } catch (e: Exception) {
            info(e)
        }
    }

    /**
     * Each read of this property builds a new cold Observable. On subscription it reads the
     * account's authToken on an io thread, emits it once and completes, delivering on the main
     * thread. The fallback passed to onErrorReturnItem is read when the property is accessed, on
     * the caller's thread, not at subscription time.
     */
    val authTokenObservable: Observable<String>
        get() = Observable.create<String> { emitter ->
            emitter.onNext(
                AppComponents.accountManager().account.authToken
            )
            emitter.onComplete()
        }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .onErrorReturnItem(AppComponents.accountManager().account.authToken)

    /** Stores the space's update count (off the calling thread), adding its cache entry if needed. */
    fun updateSpaceCount(spaceId: String, updateCount: Int) {
        // Returns at once and the write happens later, so a getter called right after this may
        // still see the old count.
        doAsync(task = UpdateSpaceCountAction(this, spaceId, updateCount))
    }

    /**
     * Ignores a null proto. Otherwise it overwrites the space, notebook, notes and member counters
     * of the matching entry with the proto's values, even when they are lower, and leaves
     * tombstoneUpdateCount unchanged. A new entry gets those four values and a tombstone counter
     * of 0.
     */
    fun applySpaceProto(proto: SpaceProto?) {
        if (proto == null) return
        try {
            // The block runs on a background thread after this method has returned. A read made
            // right after the call can still see the old counters.
            doAsync {
                val spaceCache = loadSpaceCache()
                var findLocal = false
                for (i in spaceCache.spaces) {
                    if (TextUtils.equals(proto.guid, i.spaceId)) {
                        findLocal = true
                        i.spaceUpdateCount = proto.spaceUpdateCount
                        i.noteBookUpdateCount = proto.notebooksUpdateCount
                        i.notesMetaUpdateCount = proto.notesUpdateCount
                        i.memberUpdateCount = proto.membersUpdateCount
                        break
                    }
                }
                if (!findLocal) {
                    val cache = SpaceCache.SpaceEntry()
                    cache.spaceId = proto.guid
                    cache.spaceUpdateCount = proto.spaceUpdateCount
                    cache.noteBookUpdateCount = proto.notebooksUpdateCount
                    cache.notesMetaUpdateCount = proto.notesUpdateCount
                    cache.memberUpdateCount = proto.membersUpdateCount
                    spaceCache.spaces.add(cache)
                }
                // Writes the whole cache once, whether an entry was updated or appended.
                ObneVioPrefs.putString(
                    Evernote.getAppContext(),
                    prefsKey, toJson2(spaceCache)
                )
            }
        } catch (e: Exception) {
            info(e)
            ObneVioPrefs.putString(Evernote.getAppContext(), prefsKey, "")
        }
    }
}
