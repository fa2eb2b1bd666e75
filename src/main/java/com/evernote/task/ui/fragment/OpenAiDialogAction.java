/*
 * Kotlin no-argument callback that opens the AI dialog of the captured TaskInputFragment through
 * its static openAiDialog helper.
 */
package com.evernote.task.ui.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenAiDialogAction implements Function0<Unit> {
    public final TaskInputFragment fragment;

    public OpenAiDialogAction(TaskInputFragment taskInputFragment) {
        this.fragment = taskInputFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        TaskInputFragment.openAiDialog(this.fragment);
        return null;
    }
}
