/*
 * Runnable tied to a note list fragment. It acts only when
 * FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle() returns true. In that case it
 * records in AppPreferences that the free-trial interstitial was shown, then opens
 * FreeTrialInterstitialActivity from the fragment's activity.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.AppPreferences;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;

class FreeTrialInterstitialRunnable implements Runnable {
    final NoteListFragment fragment;

    FreeTrialInterstitialRunnable(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle()) {
            // The flag is written before the launch, so it stays set even if building or starting
            // the intent throws.
            AppPreferences.freeTrialInterstitialShown.setValue(Boolean.TRUE);
            // The launch below casts mActivity to EvernoteFragmentActivity, so the fragment must
            // be hosted by one or run() throws ClassCastException.
            Intent intent = InterstitialActivity.Companion.createIntent(this.fragment.mActivity, FreeTrialInterstitialActivity.class, "ctxt_free_trial_modal", null, null);
            ((EvernoteFragmentActivity) this.fragment.mActivity).startActivity(intent);
        }
    }
}
