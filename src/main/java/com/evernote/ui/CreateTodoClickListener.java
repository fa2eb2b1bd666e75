/*
 * Button handler for the create-to-do-list tutorial step: it sets hideHelp, completes the step
 * when tutorialStates holds it, and removes dialog 3406 through the host activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.HelpDialog;
import com.evernote.help.SpotlightManager;

class CreateTodoClickListener extends HelpDialog.DialogClickListener {
    final NewNoteFragment fragment;

    CreateTodoClickListener(NewNoteFragment newnotefragment) {
        fragment = newnotefragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        fragment.hideHelp = true;
        SpotlightManager.ChecklistStep checkliststep = fragment.tutorialStates.get(SpotlightManager.ChecklistStepType.CREATE_TODO_LIST);
        if (checkliststep != null) {
            checkliststep.complete();
        }
        ((EvernoteFragmentActivity)fragment.mActivity).betterRemoveDialog(3406);
    }
}
