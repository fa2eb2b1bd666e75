/*
 * Adapts a four-argument Kotlin callback into task creation on a TaskInputFragment. The arguments
 * are cast in order to a List, two Strings and an Integer. A pay-wall check on the task count then
 * runs before TaskInputFragment.createTask receives them.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.paywall.TaskPayWallHelper;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class CreateTaskAction implements Function4 {
    public final TaskInputFragment fragment;

    public CreateTaskAction(TaskInputFragment taskInputFragment) {
        this.fragment = taskInputFragment;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        TaskInputFragment taskInputFragment = this.fragment;
        List list = (List) p1;
        String str = (String) p2;
        String str2 = (String) p3;
        Integer num = (Integer) p4;
        int i = TaskInputFragment.PRIORITY_NONE;
        // The pay wall sees the second String and the list size; createTask is called from its
        // callback with isLimited passed through, so createTask makes the final decision.
        TaskPayWallHelper.getInstance().checkTaskCountPayWall(taskInputFragment.getContext(), str2, list.size(), isLimited -> TaskInputFragment.createTask(taskInputFragment, list, str, str2, num, isLimited));
        return Unit.INSTANCE;
    }
}
