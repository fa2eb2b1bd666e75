/*
 * Coordinates tutorials across screens as a single app-wide instance. startTutorial or
 * restoreSavedInstanceIfNeeded makes a SpotlightManager the running one. Screens register through
 * tutorialHandlerStarted and are offered its waiting step; a step that completes calls back into
 * offerCurrentStep, and the last step clears the running tutorial through onTutorialFinished. All
 * shared state is guarded by locking this instance.
 */
package com.evernote.help;

import android.os.Bundle;

import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app's tutorials: keeps the one in progress, offers its waiting step to the screens
 * that are started, and keeps tutorial state across configuration changes.
 */
public enum TutorialManager {
    INSTANCE;

    public static final boolean DEBUG = false;
    private static final String SAVED_TUTORIAL = "SI_TUTORIAL_NAME";
    private static final String SAVED_STEP = "SI_TUTORIAL_STEP";

    /** The tutorials with their steps; each remembers in the preferences that it was done. */
    public enum Tutorial {
        /**
         * FIRST_LAUNCH_SKITTLE and OpenSkittles share one step type but are recorded as done
         * separately.
         */
        FIRST_LAUNCH_SKITTLE(SpotlightManager.ChecklistStepType.OPEN_SKITTLE),
        OpenSkittles(SpotlightManager.ChecklistStepType.OPEN_SKITTLE),
        SWITCH_ACCOUNTS_TUTORIAL(SpotlightManager.ChecklistStepType.OPEN_DRAWER,
                SpotlightManager.ChecklistStepType.SWITCH_ACCOUNTS_TIP),
        MessagingInvitedNewUser(SpotlightManager.ChecklistStepType.MSG_OB_TO_THREAD),
        CHECKLIST(SpotlightManager.ChecklistStepType.CREATE_TODO_LIST,
                SpotlightManager.ChecklistStepType.CREATE_LIST_FOR_TOMORROW,
                SpotlightManager.ChecklistStepType.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX,
                SpotlightManager.ChecklistStepType.CHECKLIST_STEP_4_SUCCESS_DIALOG);

        private final SpotlightManager.ChecklistStepType[] steps;

        Tutorial(SpotlightManager.ChecklistStepType... steps) {
            this.steps = steps;
        }

        SpotlightManager.ChecklistStepType[] getSteps() {
            // Hands out a copy, so a caller cannot change the step order kept here.
            return steps.clone();
        }

        private String doneKey() {
            return "TUTORIAL_DONE_" + name();
        }

        boolean isMarkedDone() {
            // The first-launch tutorial keeps its done flag in a dedicated AppPreferences value;
            // the others use a key built from their name.
            if (this == FIRST_LAUNCH_SKITTLE) {
                return AppPreferences.skittleFleCompleted.get();
            }
            return AppPreferences2.getBooleanValue(doneKey(), false);
        }

        void markDone() {
            if (this == FIRST_LAUNCH_SKITTLE) {
                AppPreferences.skittleFleCompleted.set(true);
            } else {
                AppPreferences2.writeBoolean(doneKey(), true);
            }
        }
    }

    /** Tutorials as some screens name them. */
    public enum TutorialId {
        FIRST_LAUNCH_SKITTLE(Tutorial.FIRST_LAUNCH_SKITTLE),
        MessagingInvitedNewUser(Tutorial.MessagingInvitedNewUser);

        final Tutorial tutorial;

        TutorialId(Tutorial tutorial) {
            this.tutorial = tutorial;
        }
    }

    /** Tutorials as other screens name them. */
    public enum TutorialType {
        FIRST_LAUNCH_SKITTLE(Tutorial.FIRST_LAUNCH_SKITTLE);

        final Tutorial tutorial;

        TutorialType(Tutorial tutorial) {
            this.tutorial = tutorial;
        }
    }

    /**
     * One manager per tutorial, whether running, restored or created just to report a finished
     * tutorial.
     */
    private final Map<Tutorial, SpotlightManager> tutorials = new EnumMap<>(Tutorial.class);
    /**
     * Screens currently able to show steps, in the order they started.
     */
    private final List<SpotlightManager.HelpListener> handlers = new ArrayList<>();
    private SpotlightManager running;

    // ----------------------------- tutorials -----------------------------

    /** Starts the tutorial (unless it was done before) and offers its first step. */
    public synchronized SpotlightManager startTutorial(BaseAccount account, Tutorial tutorial) {
        if (tutorial.isMarkedDone()) {
            return null;
        }
        // A new start replaces any tutorial already running, even one at a later step.
        SpotlightManager manager = new SpotlightManager(tutorial, account, 0);
        tutorials.put(tutorial, manager);
        running = manager;
        offerCurrentStep();
        return manager;
    }

    public SpotlightManager startTutorial(BaseAccount account, TutorialId id) {
        return startTutorial(account, id.tutorial);
    }

    /** The tutorial's state: the running one, or a finished one when it was done; else null. */
    public synchronized SpotlightManager getTutorial(Tutorial tutorial) {
        SpotlightManager manager = tutorials.get(tutorial);
        if (manager == null && tutorial.isMarkedDone()) {
            // Starting at the step count makes the manager finished from the start, so
            // getCurrentStepType returns null and isDone is true.
            manager = new SpotlightManager(tutorial, null, tutorial.getSteps().length);
            tutorials.put(tutorial, manager);
        }
        return manager;
    }

    public SpotlightManager getTutorial(TutorialId id) {
        return getTutorial(id.tutorial);
    }

    public SpotlightManager getTutorial(TutorialType type) {
        return getTutorial(type.tutorial);
    }

    public synchronized boolean isInTutorial() {
        return running != null && !running.isDone();
    }

    /** True until the first-launch tutorial was shown once. */
    public boolean shouldShowFirstLaunch() {
        // Both conditions must hold: the tutorial was never shown and was never completed.
        return !AppPreferences.skittleFleShown.get() && !Tutorial.FIRST_LAUNCH_SKITTLE.isMarkedDone();
    }

    synchronized void offerCurrentStep() {
        if (running == null) {
            return;
        }
        // Iterates over a copy because a screen loading or starting a step may re-enter this lock
        // on the same thread and register or unregister screens. The first screen that accepts the
        // step ends the search.
        for (SpotlightManager.HelpListener handler : new ArrayList<>(handlers)) {
            if (running.offerTo(handler, null)) {
                return;
            }
        }
    }

    synchronized void onTutorialFinished(SpotlightManager manager) {
        // Only the tutorial still running is cleared; a finishing tutorial that was already
        // replaced leaves the newer one in place.
        if (running == manager) {
            running = null;
        }
    }

    // ----------------------------- screens -----------------------------

    /** A screen that can show steps became visible: it is offered the waiting step. */
    public static void tutorialHandlerStarted(SpotlightManager.HelpListener handler) {
        synchronized (INSTANCE) {
            if (!INSTANCE.handlers.contains(handler)) {
                INSTANCE.handlers.add(handler);
            }
            if (INSTANCE.running != null) {
                // offerTo returns false when this same screen is already showing the current step,
                // so restarting a screen does not show the step twice.
                INSTANCE.running.offerTo(handler, null);
            }
        }
    }

    public static void tutorialHandlerStopped(SpotlightManager.HelpListener handler) {
        synchronized (INSTANCE) {
            INSTANCE.handlers.remove(handler);
        }
    }

    /** Keeps the running tutorial and its step in the screen's saved state. */
    public static void saveInstanceIfNeeded(SpotlightManager.HelpListener handler, Bundle outState) {
        synchronized (INSTANCE) {
            SpotlightManager running = INSTANCE.running;
            // A finished tutorial is not saved, so it is not resumed after recreation.
            if (running != null && !running.isDone()) {
                outState.putString(SAVED_TUTORIAL, running.getTutorial().name());
                // The saved index is the waiting step, which is shown again from its start after
                // restoring.
                outState.putInt(SAVED_STEP, running.getIndex());
            }
        }
    }

    /** Resumes a tutorial kept by saveInstanceIfNeeded when none is running. */
    public static void restoreSavedInstanceIfNeeded(BaseAccount account, SpotlightManager.HelpListener handler, Bundle savedState) {
        String name = savedState.getString(SAVED_TUTORIAL);
        if (name == null) {
            return;
        }
        synchronized (INSTANCE) {
            // A tutorial already running takes precedence over the saved one.
            if (INSTANCE.running != null) {
                return;
            }
            Tutorial tutorial;
            try {
                tutorial = Tutorial.valueOf(name);
            } catch (IllegalArgumentException e) {
                // An unknown saved name is ignored.
                return;
            }
            // No screen is offered the step here; it is offered at the next tutorialHandlerStarted
            // or offerCurrentStep call.
            SpotlightManager manager = new SpotlightManager(tutorial, account, savedState.getInt(SAVED_STEP, 0));
            INSTANCE.tutorials.put(tutorial, manager);
            INSTANCE.running = manager;
        }
    }
}
