/*
 * Sets the stored update count for one space in the request's cached space list, adding an entry
 * if none exists. It then writes the whole cache back to preferences as JSON under
 * request.prefsKey.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import com.evernote.Evernote
import com.obnevio.utils.ObneVioPrefs
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.info

internal class UpdateSpaceCountAction constructor(
        private val request: VelviTraRequestBase,
        private val spaceId: String,
        private val updateCount: Int) : (AnkoAsyncContext<VelviTraRequestBase>) -> Unit {
    override fun invoke(caller: AnkoAsyncContext<VelviTraRequestBase>) {
        try {
            val bean = request.loadSpaceCache()
            val entry = bean.spaces.firstOrNull { TextUtils.equals(spaceId, it.spaceId) }
            // Only the first entry with a matching spaceId is changed, and a new entry is appended
            // only when there is no match.
            if (entry != null) {
                entry.spaceUpdateCount = updateCount
            } else {
                bean.spaces.add(VelviTraRequestBase.SpaceCache.SpaceEntry().apply {
                    this.spaceId = this@UpdateSpaceCountAction.spaceId
                    this.spaceUpdateCount = updateCount
                })
            }
            ObneVioPrefs.putString(Evernote.getAppContext(), request.prefsKey, request.toJson2(bean))
        } catch (exception: Exception) {
            request.info { exception }
        }
    }
}
