package com.evernote.task.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.obnevio.evertask.R;

/**
 * Fixed cards of the task home grid after the smart lists: the task templates page and the
 * cooperation assistant. Their guid is the page path that the item click opens.
 */
public enum TaskHomeItem implements TaskListItem {
    TEMPLATE("/pages/templ/template", R.string.custom_templates, R.drawable.ic_task_home_item),
    ASSISTANT("/pages/collaborative/list", R.string.cooperation_space, R.drawable.ic_task_home_item);

    public final String guid;

    @StringRes
    public final int title;

    @DrawableRes
    public final int icon;

    TaskHomeItem(String guid, @StringRes int title, @DrawableRes int icon) {
        this.guid = guid;
        this.title = title;
        this.icon = icon;
    }

    @Override
    public String getItemGuid() {
        return guid;
    }

    @Override
    public String getItemTitle() {
        return Evernote.getInstance().getResources().getString(title);
    }

    @Override
    public Integer getItemCount() {
        return null;
    }

    @Override
    public int getItemIcon() {
        return icon;
    }
}
