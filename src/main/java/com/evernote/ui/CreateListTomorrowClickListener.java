/*
 * Button handler for the create-list-for-tomorrow tutorial step: it hides help, shows the
 * fragment's mask, completes the step if it is tracked and removes dialog 3405.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.HelpDialog;
import com.evernote.help.SpotlightManager;

class CreateListTomorrowClickListener extends HelpDialog.DialogClickListener {
    final NewNoteFragment fragment;

    CreateListTomorrowClickListener(NewNoteFragment newnotefragment) {
        fragment = newnotefragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        fragment.hideHelp = true;
        SpotlightManager.ChecklistStep checkliststep = fragment.tutorialStates.get(SpotlightManager.ChecklistStepType.CREATE_LIST_FOR_TOMORROW);
        // The mask is turned on even when tutorialStates has no entry for this step.
        fragment.setMaskVisibility(true);
        if (checkliststep != null) {
            checkliststep.complete();
        }
        fragment.betterRemoveDialog(3405);
    }
}
