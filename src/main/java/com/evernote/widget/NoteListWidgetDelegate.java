/*
 * Supplies the rows of a note-list widget from a cursor query for one list type and filter.
 * getTransientInfo runs the query, replaces the cached rows and records in the shared per-widget
 * entry whether the load failed or came back empty. getCount, getViewAt and hasDataAt then read
 * that cached list until the next load or close.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import logging.Logger2;

/**
 * Rows of a note-list widget (recent, notebook, tag, saved search or reminders): each row shows
 * a note's title and opens the note when tapped. The rows are read again on each
 * {@link #getTransientInfo(WidgetSettingsValues)}.
 */
class NoteListWidgetDelegate implements WidgetListRemoteViewsFactory.ViewFactoryDelegate {

    private static final Logger2 LOG = Logger2.forClass(NoteListWidgetDelegate.class);

    private static class Row {
        String guid;
        String title;
        long date;
    }

    private final Context mContext;
    private final DateLabelFormatter mDateFormatter;
    private final WidgetSettingsValues mSettings;
    private final String mFilterBy;
    private final NoteListType mType;
    /**
     * Volatile and always replaced by a new list, never changed in place, so a reader sees either
     * all of the old rows or all of the new ones.
     */
    private volatile List<Row> mRows = new ArrayList<>();

    NoteListWidgetDelegate(Context context, DateLabelFormatter dateFormatter, WidgetSettingsValues settings,
                           String filterBy, NoteListType type) {
        mContext = context;
        mDateFormatter = dateFormatter;
        mSettings = settings;
        mFilterBy = filterBy;
        mType = type;
    }

    @Override
    public boolean hasDataAt(int pos) {
        return pos >= 0 && pos < mRows.size();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public RemoteViews getViewAt(int pos) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.app_widget_list_item_layout);
        // A position outside the rows gets the bare layout, with no text and no click.
        if (!hasDataAt(pos)) {
            return views;
        }
        Row row = mRows.get(pos);
        String title = row.title == null ? "" : row.title;
        // Reminders with a due date get its day label appended: one due today shows its time, one
        // later this year its month and day.
        if (mType == NoteListType.REMINDERS && row.date > 0) {
            title = title + " \u2014 " + mDateFormatter.formatDayLabel(mContext, new Date(), new Date(row.date), Calendar.getInstance());
        }
        views.setTextViewText(R.id.title, title);
        Intent open = new Intent("com.obnevio.action.VIEW_NOTE");
        open.putExtra("note_guid", row.guid);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The widget's account travels in the intent, so the receiving screen can tell which
        // account the note belongs to.
        if (mSettings.account != null) {
            AppComponents.accountManager().putAccountInIntent(open, mSettings.account);
        }
        // A list row can only supply extras that are merged into the list's click template, so the
        // real intent rides inside as an extra.
        Intent fillIn = new Intent();
        fillIn.putExtra("EXTRA_ORIGINAL_INTENT", open);
        views.setOnClickFillInIntent(R.id.root_listitem_layout, fillIn);
        return views;
    }

    @Override
    public String getHeaderTitle() {
        if (mSettings.filterByNotebookName != null) {
            return mSettings.filterByNotebookName;
        }
        // Without a notebook name the header shows the enum's name, e.g. REMINDERS.
        return mType.name();
    }

    @Override
    public RemoteViews getHeaderView2() {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.app_widget_header_layout);
        views.setTextViewText(R.id.title, getHeaderTitle());
        return views;
    }

    @Override
    public EvernoteWidgetListService.TransientInfo getTransientInfo(WidgetSettingsValues settings) {
        EvernoteWidgetListService.TransientInfo info = EvernoteWidgetListService.getTransientInfo(settings.widgetId);
        // The flags are cleared first, so the shared entry describes only this load.
        info.loadFailed = false;
        info.empty = false;
        Cursor cursor = null;
        try {
            boolean business = settings.account != null && settings.filterByNotebookIsLinked;
            cursor = ListWidgetUtils.queryNoteListCursor(settings.account, mType, mFilterBy, business);
            if (cursor == null) {
                info.loadFailed = true;
                mRows = new ArrayList<>();
                // A null cursor counts as a failure and clears the rows, so the frame shows the
                // empty view.
                return info;
            }
            List<Row> rows = new ArrayList<>(cursor.getCount());
            // Columns are ListWidgetUtils.NoteProjections: guid, title, task_due_date, ..., updated
            while (cursor.moveToNext()) {
                Row row = new Row();
                row.guid = cursor.getString(0);
                row.title = cursor.getString(1);
                // The stored date is the due date for reminders and the update time for the other
                // types; only reminders display it.
                row.date = mType == NoteListType.REMINDERS ? cursor.getLong(2) : cursor.getLong(5);
                rows.add(row);
            }
            mRows = rows;
            info.empty = rows.isEmpty();
        } catch (Exception e) {
            LOG.error("getTransientInfo", e);
            // On an exception the previous rows stay in mRows, while the flag makes the frame show
            // the empty view.
            info.loadFailed = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    @Override
    public void close() {
        mRows = new ArrayList<>();
    }
}
