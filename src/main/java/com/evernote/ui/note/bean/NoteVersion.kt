/*
 * Serializable note version holding a timestamp, snapshot string, map of string keys to long lists
 * and user infos; @Keep stops code shrinking from removing or renaming it.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.android.ce.event.UserInfo
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

@Keep
class NoteVersion : Serializable {
    var desc: String? = null

    @Keep
    class Desc : Serializable {
        var ts: Long = 0

        var type: String = ""
    }

    var ts: Long = 0

    var snapshot: String = ""

    var uids: Map<String, List<Long>> = LinkedHashMap()
    var userInfos: MutableList<UserInfo> = ArrayList()
}
