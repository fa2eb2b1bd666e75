/*
 * Supplies the rows of an app widget list of shortcuts for one account. getTransientInfo reloads a
 * ShortcutList for the widget's settings, groups its entries into items, and records on the
 * widget's TransientInfo whether loading failed or found nothing. getCount and getViewAt then
 * build one RemoteViews per group, caching each by position until the next reload. The cursor and
 * items fields are the shared state: close releases the cursor and clears both, so later row
 * requests see zero rows or a blank view until a load succeeds again.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.ShortcutList;
import com.evernote.util.PuckIconRenderer;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import logging.Logger2;
import java.util.List;

public class EvernoteWidgetListFactory extends AbstractWidgetBuilder implements WidgetListRemoteViewsFactory.ViewFactoryDelegate {

    protected static final Logger2 LOG = Logger2.forClass(EvernoteWidgetListFactory.class);

    /**
     * Active shortcut list behind the rows; getTransientInfo replaces it only after releasing the
     * previous one, and close sets it to null.
     */
    private volatile ShortcutList cursor;

    /**
     * Groups produced from cursor; each group's position indexes back into cursor, and the list
     * size is the row count.
     */
    private List<ShortcutList.ShortcutGroup> items;

    private WidgetListDividerHelper itemViews = new WidgetListDividerHelper(this);

    public EvernoteWidgetListFactory(Context context, WidgetSettingsValues settings) {
        super(context, settings);
    }

    /**
     * Asks the renderer for the note and notebook icons in warm grey only when its cache reports
     * empty; the returned bitmaps are not kept here.
     */
    private void setIconTints() {
        if (PuckIconRenderer.isIconCacheEmpty()) {
            PuckIconRenderer.getIconBitmap(context, ItemType.NOTE,
                    context.getResources().getColor(R.color.en_light_warm_grey));
            PuckIconRenderer.getIconBitmap(context, ItemType.NOTEBOOK,
                    context.getResources().getColor(R.color.en_light_warm_grey));
        }
    }

    /**
     * Reloads rows for the given settings. loadFailed is set when the account is null, createList2
     * returns false or an exception occurs; empty is set when the list has no entries. In both
     * cases the factory ends closed, so getCount returns 0.
     */
    @Override
    public EvernoteWidgetListService.TransientInfo getTransientInfo(WidgetSettingsValues settings) {
        this.settings = settings;
        // Views cached for the old data would otherwise be served again for the same positions.
        remoteViewsCache.clear();
        ShortcutList list = null;
        EvernoteWidgetListService.TransientInfo info = null;
        try {
            info = EvernoteWidgetListService.getTransientInfo(settings.widgetId);
            // Both flags start false, so a failure or empty state from an earlier load does not
            // carry over; every write to them is made under the info lock.
            synchronized (info) {
                info.loadFailed = false;
                info.empty = false;
            }
            LOG.warn("EvernoteWidgetListFactory:refreshCursor()", null);
            BaseAccount account = settings.account;
            if (account == null) {
                LOG.warn("EvernoteWidgetListFactory:refreshCursor(): null account", null);
                throw new RuntimeException("EvernoteWidgetListFactory:refreshCursor(): null account");
            }
            // Business widgets request list kind 1, all others 0.
            list = new ShortcutList(account, isBusinessWidget() ? 1 : 0);
            if (!list.createList2()) {
                list = null;
            }
            if (list != null) {
                if (list.getCount() <= 0) {
                    synchronized (info) {
                        info.empty = true;
                    }
                    close();
                    return info;
                }
                // The old cursor is released before the new list is stored, so this close() never
                // touches the list just built.
                close();
                cursor = list;
                items = list.groupShortcuts();
                setIconTints();
                return info;
            }
            LOG.warn("EvernoteWidgetListFactory:cursor is null", null);
            synchronized (info) {
                info.loadFailed = true;
            }
            close();
            return info;
        } catch (Exception e) {
            synchronized (info) {
                info.loadFailed = true;
            }
            close();
            LOG.warn("EvernoteWidgetListFactory:refreshCursor", e);
            return info;
        } finally {
            // release the list unless it became the active cursor
            if (list != null && list != cursor) {
                list.releaseResources(); // what close() does, without its IOException
            }
        }
    }

    /**
     * Releases the current list and drops items; a second call does nothing once cursor is null.
     */
    @Override
    public void close() {
        if (cursor != null) {
            cursor.releaseResources();
            cursor = null;
            items = null;
        }

    }

    @Override
    public String getHeaderTitle() {
        return context.getResources().getString(R.string.shortcuts);
    }

    @Nullable
    @Override
    public RemoteViews getHeaderView2() {
        return null;
    }

    @Override
    public boolean hasDataAt(int position) {
        return false;
    }


    /**
     * Fills row i from items.get(i). The group's position selects the shortcut in cursor, and that
     * shortcut's intent is wrapped as EXTRA_ORIGINAL_INTENT in a fill-in intent on the row root.
     * Title, type icon and divider colours then follow the theme. Any exception is logged and
     * leaves the row partly filled.
     */
    protected void fillShortcutChildView(RemoteViews views, int i) {
        try {
            ShortcutList.ShortcutGroup group = items.get(i);
            int position = group.position;

            Intent dummyIntent = new Intent();
            Intent intent = cursor.getShortcutIntent(position);
            intent.putExtra("EXTRA_FROM_SHORTCUT", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppComponents.accountManager().putAccountInIntent(intent, settings.account);
            dummyIntent.putExtra("EXTRA_ORIGINAL_INTENT", intent);
            views.setOnClickFillInIntent(R.id.root_listitem_layout, dummyIntent);

            ItemType type = cursor.getShortcutType(position);

            // Stack rows take their title from getGuid; every other type takes it from
            // getSectionFooter.
            if (type == ItemType.STACK) {
                views.setTextViewText(R.id.title, cursor.getGuid(position));
            } else {
                views.setTextViewText(R.id.title, cursor.getSectionFooter(position));
            }

            Resources resources = context.getResources();
            if (isDarkTheme()) {
                views.setInt(R.id.title, "setTextColor", resources.getColor(R.color.yxcommon_day_ffffff));
                views.setImageViewBitmap(R.id.type, PuckIconRenderer.getIconBitmap(context, type,
                        resources.getColor(R.color.gray_8a)));

                views.setInt(R.id.widget_list_divider, "setBackgroundColor",
                        resources.getColor(R.color.gray_5A5856));

            } else {
                views.setInt(R.id.title, "setTextColor", resources.getColor(R.color.yxcommon_day_212121));
                views.setImageViewBitmap(R.id.type, PuckIconRenderer.getIconBitmap(context, type,
                        resources.getColor(R.color.en_light_warm_grey)));
                views.setInt(R.id.widget_list_divider, "setBackgroundColor",
                        resources.getColor(R.color.gray_e0));
            }
        } catch (Exception e) {
            LOG.warn("fillShortcutChildView", e);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the cached view when there is one. A blank view returned by the guards below is not
     * cached, so that position is rebuilt on the next call. A filled view stays cached until
     * getTransientInfo clears the cache.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        if (remoteViewsCache.containsKey(position)) {
            return remoteViewsCache.get(position);
        }

        RemoteViews views = null;
        try {
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_shortcut_layout);

            if (cursor == null) {
                LOG.warn("helper is null", null);
                return views;
            }

            if (items == null) {
                LOG.warn("data list is null", null);
                return views;
            }

            // A position past the end of items, or a null group, yields a blank row.
            if (position >= items.size() || items.get(position) == null) {
                LOG.warn("invalid position :" + position, null);
                return views;
            }

            fillShortcutChildView(views, position);

            // Divider visibility is set after filling, on the same views.
            itemViews.updateDividerVisibility(position, views);

        } catch (Exception e) {
            LOG.warn("getViewAt pos = " + position + e, e);
        }
        remoteViewsCache.put(position, views);
        return views;
    }
}
