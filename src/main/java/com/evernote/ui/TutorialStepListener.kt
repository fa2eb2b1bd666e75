/*
 * Links a spotlight checklist step to HomeDrawerFragment. A show request posts a runnable to the
 * fragment's handler, which records a page view and then shows the dialog with the stored id.
 * Dismissal removes the linked step from the fragment's tutorial states and clears the saved
 * checklist GUID preference.
 */
package com.evernote.ui

import com.evernote.AppPreferences2
import com.evernote.client.tracker.Tracker
import com.evernote.help.SpotlightManager

class TutorialStepListener : SpotlightManager.ChecklistStep {

    private val fragment:HomeDrawerFragment
    /**
     * Holds linkedChecklistStepType, not the step type passed to super; both the dismissal and the
     * success-dialog check use it.
     */
    private val checklistStepType: SpotlightManager.ChecklistStepType?
    private val dialogId:Int

    constructor(
        lrfragment: HomeDrawerFragment ,
        lrchecklistStepType:SpotlightManager.ChecklistStepType,
        lrtext: String ,
        lrextraArgs: String?,
        linkedChecklistStepType: SpotlightManager.ChecklistStepType ,
        dialogId:Int ):super(lrchecklistStepType, lrtext, lrextraArgs){
        fragment = lrfragment
        checklistStepType = linkedChecklistStepType
        this.dialogId = dialogId

    }

    public override fun onDismissed() {
        super.onDismissed()

        fragment.tutorialStates.remove(checklistStepType)
        AppPreferences2.removePreferences("SAVED_TUTORIAL_CHECKLIST_GUID")
    }

    public override fun onMaskVisibilityChanged(z: Boolean) {
        fragment.setMaskVisibility(z)
    }

    public override fun onShowRequested() {
        // The success dialog is dismissed instead of shown when no checklist GUID is saved.
        if (checklistStepType === SpotlightManager.ChecklistStepType.CHECKLIST_STEP_4_SUCCESS_DIALOG && AppPreferences2.getStringValue("SAVED_TUTORIAL_CHECKLIST_GUID", null) == null) {
            onDismissed()
        } else {
            // Posting defers the dialog to a later pass of the fragment's handler rather than
            // showing it inside this callback.
            fragment.mHandler.post(DialogShowRunnable(this))
        }
    }

    public class DialogShowRunnable(dialogShowListener: TutorialStepListener) : Runnable {

        private val listener: TutorialStepListener

        init {
            listener = dialogShowListener
        }

        public override fun run() {
            Tracker.trackPageView("/onboardingSync")
            listener.fragment.betterShowDialog(listener.dialogId)
        }
    }
}
