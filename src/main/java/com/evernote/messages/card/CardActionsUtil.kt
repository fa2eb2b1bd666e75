/*
 * Carries out the actions behind the carousel cards' buttons, acting on the activity the class is
 * built with. showSkittleTutorial looks for a skittle bar among the activity's fragments, puts it
 * in tutorial mode and shows a prompt whose touch listener later undoes that mode. openWebClipper
 * and showEmailConfirmation each start a flow, then record or report it, reading the account from
 * the activity's context.
 */
package com.evernote.messages.card

import android.app.Activity
import android.view.View
import com.evernote.AppPreferences
import com.evernote.client.BaseAccount
import com.evernote.clipper.ClipperEducationDialogActivity
import com.evernote.help.SpotlightManager
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTypes
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.SkittleBar
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesOwner
import com.evernote.util.SnackbarUtils
import com.evernote.util.UpsellUtil
import com.evernote.util.ViewUtils
import com.obnevio.evertask.R

/**
 * Provides action methods to be called for the tutorial cards
 */
class CardActionsUtil(private val activity: Activity, account: BaseAccount) {

    /**
     * Does nothing unless the activity is both a SkittlesOwner and an EvernoteFragmentActivity and
     * at least one of its fragments yields a skittle bar.
     */
    fun showSkittleTutorial(noteType: NoteType, label: Int) {
        var skittle: SkittleBar? = null
        if (activity is SkittlesOwner && activity is EvernoteFragmentActivity) {
            val activitySkittle = activity as SkittlesOwner
            val fragmentActivity = activity as EvernoteFragmentActivity
            // The main fragment's bar wins. Only when it has none are the visible fragments
            // searched, and the first bar in their iteration order is used; if no fragment has
            // one, skittle stays null and nothing is shown.
            skittle = activitySkittle.getSkittleBar(fragmentActivity.mainFragment)
            if (skittle == null) {
                val fragments = fragmentActivity.visibleFragments
                val skittles = ArrayList<SkittleBar>()
                val fragmentIterator = fragments.iterator()

                while (fragmentIterator.hasNext()) {
                    val f = fragmentIterator.next()
                    val s = activitySkittle.getSkittleBar(f)
                    if (s != null) {
                        skittles.add(s)
                    }
                }

                skittle = skittles.firstOrNull()
            }
        }

        if (skittle != null) {
            var tutorial: SpotlightManager?
            if (!AppPreferences.skittleFleCompleted.value()) {
                // If skittleFleCompleted is not yet true, a running FIRST_LAUNCH_SKITTLE tutorial
                // is finished before this prompt appears; a null tutorial is skipped by the safe
                // call.
                tutorial = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE)
                tutorial?.finish()
            }

            // Tutorial mode stays on until the prompt is first touched, when
            // SkittleTutorialTouchListener switches it off and dismisses the prompt.
            skittle.setTutorialMode(true)
            val prompt = SkittleTutorialPrompt.show(activity as BetterFragmentActivity, noteType, 0, 0, false, label, 30L, true)
            prompt.setOnTouchListener(SkittleTutorialTouchListener(skittle, prompt))
        }
    }

    fun openWebClipper() {
        ClipperEducationDialogActivity.launchLearnMore(activity, ViewUtils.getAccountFromContext(activity))
        // The web clipper tutorial card is marked COMPLETE once the learn-more screen has been
        // launched.
        MessageManager.getInstance().updateStatus(MessageTypes.CardType.TUTORIAL_WEB_CLIPPER, MessageTypes.CardState.COMPLETE, false)
    }

    fun showEmailConfirmation() {
        val account = ViewUtils.getAccountFromContext(activity)
        UpsellUtil.sendEmailConfirmation(activity, account, true)
        val i = ViewUtils.getAccountFromContext(activity).info()
        // The snackbar message embeds the account's email and is given no anchor view.
        SnackbarUtils.showSnackbarFull(null as View?, activity.getString(R.string.email_confirmation_toast, i.email), null as String?, null, 0)
    }
}
