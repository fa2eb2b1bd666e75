/*
 * Finds the shard id for a note guid and emits it once. It tries a store lookup first, then an
 * attachment filled in by the account's note helper, then the account's own shard id.
 */
package com.obnevio.clipper

import com.evernote.client.BaseAccount
import app.velvitra.VelviTraStore
import messages.Attachment2
import messages.AttachmentType
import io.reactivex.ObservableEmitter as u_2
import io.reactivex.ObservableOnSubscribe as v_2

internal class ShardIdFetcher(private val guid: String, private val account: BaseAccount): v_2<String> {
    override fun subscribe(it: u_2<String>) {
        var id = VelviTraStore().findShardIdByNote(guid)
        if (id == null) {
            val n = Attachment2().apply {
                setGuid(this@ShardIdFetcher.guid)
                setType(AttachmentType.NOTE)
            }
            account.noteHelper().fillAttachment(n, guid)
            id = n.getShardId()
            if (id == null) {
                val accountInfo = account.info()
                id = accountInfo.shardId
            }
        }

        // An empty id is treated like a missing one, so subscribers get either a non-empty id
        // followed by completion, or only an error.
        if (id == null || id.isEmpty()) {
            it.onError(Exception("could not fetch shard id for not $guid"))
            return
        }

        it.onNext(id)
        it.onComplete()
    }
}
