/*
 * Defines the fixed smart lists shown next to user task lists, and each constant carries a guid, a
 * title string resource, a key naming its count and an icon. The static helpers build lists of
 * these constants or their guids in declaration order, and the TaskListItem methods let the
 * constants sit in the same adapters as TaskList. The count field is mutable state on a shared
 * enum constant, so a value written anywhere is seen by every reader until it is written again.
 */
package com.evernote.task.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum SmartListType implements TaskListItem {
    TODAY("today_task", R.string.task_today, "today_task_count", R.drawable.ic_task_home_today),
    RECENT_SEVEN_DAY("recent_seven_day_task", R.string.task_recent_seven_today, "recent_seven_day_task_count", R.drawable.ic_task_home_recent_seven_day),

    INBOX("default", R.string.task_inbox, "inbox_task_count", R.drawable.ic_task_home_inbox),
    COMPLETED("completed_task", R.string.task_completed, "completed_task_count", R.drawable.ic_task_home_complete);

    public String guid;

    @StringRes
    public int title;

    @DrawableRes
    public int icon;

    public String countKey;
    public int count;

    SmartListType(String guid, int title, String countKey, @DrawableRes int icon) {
        this.guid = guid;
        this.title = title;
        this.countKey = countKey;
        this.icon = icon;
    }

    /**
     * Arrays.asList returns a fixed-size view, so adding to or removing from the result throws
     * UnsupportedOperationException.
     */
    public static List<SmartListType> getFixedList() {
        return Arrays.asList(SmartListType.values());
    }

    public static List<SmartListType> getFixedListExcludeCompleted() {
        ArrayList<SmartListType> fixedList = new ArrayList<>();
        fixedList.add(SmartListType.TODAY);
        fixedList.add(SmartListType.RECENT_SEVEN_DAY);
        fixedList.add(SmartListType.INBOX);
        return fixedList;
    }

    public static List<String> getFixedListGuid() {
        ArrayList<String> fixedList = new ArrayList<>();
        for (int i = 0; i < SmartListType.values().length; i++) {
            fixedList.add(SmartListType.values()[i].guid);
        }
        return fixedList;
    }

    /**
     * This works because getFixedListGuid returns a new ArrayList, and removing "default" leaves
     * the today, recent seven day and completed guids in that order.
     */
    public static List<String> getFixedListGuidExcludeInbox() {
        List<String> guidList = getFixedListGuid();
        guidList.remove(INBOX.guid);
        return guidList;
    }

    @Override
    public String getItemGuid() {
        return guid;
    }


    @Override
    public String getItemTitle() {
        // Resolves the string through the application resources on each call, so nothing is cached
        // in the constant.
        return Evernote.getInstance().getResources().getString(this.title);
    }

    @Override
    public Integer getItemCount() {
        return count;
    }

    @Override
    public int getItemIcon() {
        return icon;
    }
}
