/*
 * Serializable request carrying a snapshot, a collaboraters map of string keys to long lists, and
 * desc, shard, uid and guid fields.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import java.io.Serializable
import java.util.LinkedHashMap

@Keep
class RecoveryNoteRequest : Serializable {
    var snapshot: String = ""

    var collaboraters: Map<String, List<Long>> = LinkedHashMap()

    var desc: String? = null

    var shard: String? = null

    var uid: Long = 0

    var guid: String? = null
}
