/*
 * Receives the move-notes pre-check outcome and decides how the move proceeds. onStart leaves
 * multi-select mode as soon as the task begins. The pre-check result arrives in onFailure. A
 * PreCheckResult that needs a warning opens a confirm dialog wired to MoveConfirmListener and
 * MoveCancelListener; one that needs no warning moves the notes at once; anything else is logged
 * and ends multi-select. The constructor values are kept so the confirm listener can repeat the
 * same moveNotes call later.
 */
package com.evernote.ui

import com.evernote.asynctask.MoveNotePreCheckAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.client.BaseAccount
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.evertask.R
import java.util.HashMap

internal class MoveNoteCallback(
    val owner: NoteListFragment, val notes: HashMap<*, *>, val sourceAccount: BaseAccount,
    val targetAccount: BaseAccount, val isDefaultNotebook: Boolean, val sourceNotebookGuid: String,
    val targetNotebookGuid: String, val isLinkedNotebook: Boolean, val targetNotebookName: String
) : TaskCallback<Any?> {

    override fun onStart() {
        owner.endMultiSelectNoteActionMode(true)
    }

    /**
     * Even a PreCheckResult takes the else branch when mActivity is null, so with no activity the
     * move is only logged and multi-select is ended.
     */
    override fun onFailure(exception: Exception?, result: Any?) {
        // We are only interested in results generated from the pre-check step
        if (result is MoveNotePreCheckAsyncTask.PreCheckResult && owner.mActivity != null) {
            if (result.needsWarning) {
                // ask the user before moving the notes
                val movingNotes = notes.size
                // Title, message and OK label all use plural strings with N set to the number of
                // map entries. For example, three selected notes put "3" into each string.
                ENAlertDialogBuilder(owner.mActivity)
                    .setTitle(
                        owner.pluralsHelper.format(
                            R.string.plural_move_notes_warn_title,
                            "N",
                            movingNotes.toString()
                        )
                    )
                    .setMessage(
                        owner.pluralsHelper.format(
                            R.string.plural_move_notes_warn_message,
                            "N",
                            movingNotes.toString()
                        )
                    )
                    .setPositiveButton(
                        owner.pluralsHelper.format(
                            R.string.plural_move_notes_warn_btn_ok,
                            "N",
                            movingNotes.toString()
                        ),
                        MoveConfirmListener(this)
                    )
                    .setNegativeButton(owner.mActivity.getString(R.string.cancel), MoveCancelListener(this))
                    .create()
                    .show()
            } else {
                // No confirmation needed, move right away.
                owner.moveNotes(
                    sourceAccount,
                    targetAccount,
                    notes,
                    isDefaultNotebook,
                    sourceNotebookGuid,
                    targetNotebookGuid,
                    isLinkedNotebook,
                    targetNotebookName
                )
            }
        } else {
            NoteListFragment.LOG8.warn(
                "moveNotesAfterPickingNotebook - result data is null or not an instance of " + "MultiNoteTaskResult",
                null
            )
            // The same endMultiSelectNoteActionMode(true) call that onStart already made.
            owner.endMultiSelectNoteActionMode(true)
        }
    }
}
