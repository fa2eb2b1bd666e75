/*
 * Wraps the start of an AnimatorSet in a Runnable so it can be handed to anything that runs
 * Runnables later; the fragment argument is not kept.
 */
package com.evernote.ui.tiers;

import android.animation.AnimatorSet;

class StartAnimatorRunnable implements Runnable {
    final AnimatorSet animatorSet;

    StartAnimatorRunnable(TierExplanationFragment fragment, AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }

    @Override
    public void run() {
        animatorSet.start();
    }
}
