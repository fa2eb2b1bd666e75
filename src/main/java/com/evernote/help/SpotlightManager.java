package com.evernote.help;

import android.os.Bundle;

import com.evernote.client.BaseAccount;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One running tutorial: an ordered list of steps. Each step is loaded from the screen that can
 * show it (a {@link HelpListener}) and completes itself; the tutorial then moves to the next step.
 */
public class SpotlightManager {

    /** The kinds of tutorial steps that screens know how to show. */
    public enum ChecklistStepType {
        OPEN_DRAWER,
        CLOSE_DRAWER,
        SWITCH_ACCOUNTS_TIP,
        MSG_OB_TO_THREAD,
        OPEN_SKITTLE,
        CREATE_TODO_LIST,
        CREATE_LIST_FOR_TOMORROW,
        CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX,
        CHECKLIST_STEP_4_SUCCESS_DIALOG
    }

    /** A screen that can show tutorial steps. */
    public interface HelpListener {
        /** The step of that type as this screen shows it, or null when it cannot show it now. */
        ChecklistStep loadTutorialStep(ChecklistStepType stepType, Bundle data);
    }

    /** One step on screen: shown by start(), finished by complete() or by dismissing it. */
    public static class ChecklistStep {
        private final ChecklistStepType type;
        private final String text;
        private final String extraArgs;
        SpotlightManager owner;
        private boolean completed;

        public ChecklistStep(ChecklistStepType type) {
            this(type, null, null);
        }

        public ChecklistStep(ChecklistStepType type, String text, String extraArgs) {
            this.type = type;
            this.text = text;
            this.extraArgs = extraArgs;
        }

        public ChecklistStepType getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getExtraArgs() {
            return extraArgs;
        }

        public boolean isCompleted() {
            return completed;
        }

        /** Shows the step: asks for it to be shown, then shows it. */
        public void start() {
            onShowRequested();
        }

        protected void onShowRequested() {
            onShow();
        }

        protected void onShow() {
        }

        protected void onMaskVisibilityChanged(boolean visible) {
        }

        /** The user closed the step without doing it: the step counts as done. */
        protected void onDismissed() {
            complete();
        }

        /** The step is done; the tutorial goes on with its next step. */
        public void complete() {
            if (completed) {
                return;
            }
            completed = true;
            onMaskVisibilityChanged(false);
            if (owner != null) {
                owner.onStepCompleted(this);
            }
        }
    }

    private final TutorialManager.Tutorial tutorial;
    private final BaseAccount account;
    private final List<ChecklistStepType> steps;
    private int index;
    private ChecklistStep current;
    private HelpListener currentListener;
    private boolean finished;

    SpotlightManager(TutorialManager.Tutorial tutorial, BaseAccount account, int startIndex) {
        this.tutorial = tutorial;
        this.account = account;
        this.steps = Collections.unmodifiableList(Arrays.asList(tutorial.getSteps()));
        this.index = startIndex;
        this.finished = startIndex >= steps.size();
    }

    public TutorialManager.Tutorial getTutorial() {
        return tutorial;
    }

    public BaseAccount getAccount() {
        return account;
    }

    int getIndex() {
        return index;
    }

    /** The step type waiting to be shown, or null when the tutorial is over. */
    public ChecklistStepType getCurrentStepType() {
        return finished || index >= steps.size() ? null : steps.get(index);
    }

    /** Offers the waiting step to the screen; true when the screen took it. */
    boolean offerTo(HelpListener listener, Bundle data) {
        ChecklistStepType type = getCurrentStepType();
        if (type == null || (current != null && listener == currentListener)) {
            return false;
        }
        ChecklistStep step = listener.loadTutorialStep(type, data);
        if (step == null) {
            return false;
        }
        step.owner = this;
        current = step;
        currentListener = listener;
        step.start();
        return true;
    }

    void onStepCompleted(ChecklistStep step) {
        if (step != current) {
            return;
        }
        current = null;
        currentListener = null;
        index++;
        if (index >= steps.size()) {
            finish();
        } else {
            TutorialManager.INSTANCE.offerCurrentStep();
        }
    }

    /** Ends the tutorial now, whatever step it was at. */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        current = null;
        currentListener = null;
        tutorial.markDone();
        TutorialManager.INSTANCE.onTutorialFinished(this);
    }

    public boolean isDone() {
        return finished || tutorial.isMarkedDone();
    }

    public boolean isCompleted() {
        return isDone();
    }

    public boolean isComplete() {
        return isDone();
    }
}
