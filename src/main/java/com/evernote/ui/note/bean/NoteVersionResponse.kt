/*
 * Response wrapper with a status code, a more flag and a list of note versions.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
class NoteVersionResponse {

    var code: Int = 0

    var more: Boolean = false

    var data: ArrayList<NoteVersion> = ArrayList()

}
