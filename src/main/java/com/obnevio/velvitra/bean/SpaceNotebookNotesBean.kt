package com.obnevio.velvitra.bean

import androidx.annotation.Keep
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean

/**
 * The notes of one space notebook as the server lists them (listNotebookNotes, syncNotebook),
 * with the user's permission ("competence") on each note by note guid.
 */
@Keep
class SpaceNotebookNotesBean : CommonResponseBean() {
    var notes: ArrayList<NotesMetadataListBean.NoteMetadata>? = null
    var note2competence: HashMap<String, Int>? = null
}
