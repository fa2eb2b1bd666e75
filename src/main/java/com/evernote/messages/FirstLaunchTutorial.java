package com.evernote.messages;

import android.content.Intent;

import com.evernote.client.BaseAccount;
import com.evernote.help.TutorialManager;

import logging.Logger2;

/**
 * The tutorial a new user gets after signing in for the first time: the first-launch spotlight on
 * the create button. The sign-in screen opens the next screen itself (the preserved intent, or
 * home); the tutorial then shows there.
 */
public final class FirstLaunchTutorial {
    private static final Logger2 LOG = Logger2.forClass(FirstLaunchTutorial.class);

    private FirstLaunchTutorial() {
    }

    public static void start(BaseAccount account, Intent preservedIntent) {
        if (account == null) {
            LOG.warn("start(): no account; no tutorial", null);
            return;
        }
        LOG.debug("start(): first launch tutorial, next screen " + (preservedIntent != null ? preservedIntent.getComponent() : "home"), null);
        TutorialManager.INSTANCE.startTutorial(account, TutorialManager.Tutorial.FIRST_LAUNCH_SKITTLE);
    }
}
