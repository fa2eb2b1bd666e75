/*
 * Kotlin Function1 adapter for an integer choice: it passes the value, cast to Integer, along with
 * the flag and task guid stored at creation, to TaskDetailFragment.onPrioritySelected, and returns
 * null instead of Unit.
 */
package com.evernote.task.ui.fragment;

import kotlin.jvm.functions.Function1;
public final class TaskDetailIntCallback implements Function1 {
    public TaskDetailIntCallback(TaskDetailFragment taskDetailFragment, boolean z, String str) {
        this.fragment = taskDetailFragment;
        this.flag = z;
        this.taskGuid = str;
    }

    public final TaskDetailFragment fragment;
    public final boolean flag;
    public final String taskGuid;

    @Override
    public final Object invoke(Object obj) {
        TaskDetailFragment.onPrioritySelected(this.fragment, this.flag, this.taskGuid, (Integer) obj);
        return null;
    }
}
