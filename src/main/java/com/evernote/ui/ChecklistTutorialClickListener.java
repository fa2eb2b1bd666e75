/*
 * Button handler for the checklist tutorial dialog: it hides help, marks the highlight-checkbox
 * step done, removes dialog 3424 and stores an action that sets a hint later.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.HelpDialog;
import com.evernote.help.SpotlightManager;
import com.obnevio.evertask.R;

class ChecklistTutorialClickListener extends HelpDialog.DialogClickListener {
    final NewNoteFragment fragment;

    ChecklistTutorialClickListener(NewNoteFragment newnotefragment) {
        fragment = newnotefragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        fragment.hideHelp = true;
        // The step may be absent from tutorialStates, so it is completed only when found.
        SpotlightManager.ChecklistStep checkliststep = fragment.tutorialStates.get(SpotlightManager.ChecklistStepType.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
        if (checkliststep != null) {
            checkliststep.complete();
        }
        ((EvernoteFragmentActivity) fragment.mActivity).betterRemoveDialog(3424);
        // The action is stored, not run now; whatever later runs afterTutorialAction sets the
        // composer's to-do hint text.
        fragment.afterTutorialAction = new Runnable() {
            @Override
            public void run() {
                NewNoteFragment obj = fragment;
                obj.composer.setTodoHint(((EvernoteFragmentActivity) obj.mActivity).getString(R.string.checklist_tutorial_text_hint));
            }
        };
    }
}
