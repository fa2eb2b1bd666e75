package com.obnevio.supernote.note.dialogs

import androidx.annotation.StringRes
import com.evernote.android.ce.event.CeEvent
import com.evernote.note.composer.richtext.EditorController
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * One entry of the super note's block menu: the label shown for it and what a tap does. The
 * action gets the note screen, its editor, the editor event that opened the menu, and the
 * tracker that records which entry of which menu was tapped. [isChecked] marks an entry as
 * ticked/available in the menu (e.g. add-to-library once the attachment is loaded).
 */
abstract class DialogOption(
    @StringRes val optionNames: Int,
    val onClickAction: (fragment: SuperNoteFragment?, editorController: EditorController?, event: CeEvent?, trackBlock: ((String) -> Unit)?) -> Unit
) {
    var isChecked: Boolean = false
}
