package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.util.TimeUtils;

import logging.Logger2;

import java.io.Closeable;
import java.io.IOException;
import java.util.Calendar;

/**
 * Base for lists backed by a database cursor. Row reads go through cursorLock so a position move
 * and its read are never split by another thread.
 */
public abstract class AbstractCursorList implements Closeable {

    static protected final Logger2 LOG = Logger2.forClass(AbstractCursorList.class);
    protected final BaseAccount account;
    protected Cursor cursor;
    protected final Object cursorLock = new Object();
    /**
     * Per-instance calendar, taken at construction time.
     */
    protected Calendar calendar = Calendar.getInstance();
    protected CursorListener listener;
    protected Context context = Evernote.getAppContext();

    private TimeUtils.TimeFormatter dateStrategy = null;

    public AbstractCursorList(@NonNull BaseAccount account) {
        this.account = account;
    }

    public interface CursorListener {
        void onCursorReady(AbstractCursorList list);

        void onCursorClosed(AbstractCursorList list);

        /** The list re-queried its cursor; the default does nothing. */
        default void onCursorUpdated(AbstractCursorList list) {
        }
    }

    /**
     * A row group of a list; subclasses compare against any item (an item of another kind
     * compares as equal), so the comparison takes Object.
     */
    public static abstract class ComparableItem implements Comparable<Object> {
    }

    public void setDateStrategy(@NonNull TimeUtils.TimeFormatter dateStrategy) {
        this.dateStrategy = dateStrategy;
    }

    /**
     * True for a null list, or one whose cursor is null, closed or has no rows.
     */
    public static boolean isNullOrEmpty(AbstractCursorList list) {
        return !(list != null && !list.isEmpty());
    }

    public int getCount() {
        try {
            // A missing or closed cursor counts as empty rather than failing.
            if (cursor == null || cursor.isClosed()) {
                return 0;
            } else {
                return cursor.getCount();
            }
        } catch (Exception exc) {
            // Any cursor failure is logged and reported as zero rows.
            LOG.error("getCount()::error", exc);
        }
        return 0;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    /** The guid of the item at {@code pos}; lists whose rows have guids override this. */
    public String getGuid(int pos) {
        return null;
    }

    /** The title of the item at {@code pos}; lists whose rows have titles override this. */
    public String getTitle(int pos) {
        return null;
    }

    public String getSectionTitle(int pos) {
        return null;
    }

    public String getSectionFooter(int pos) {
        return null;
    }

    /**
     * Moves the cursor to {@code pos}; false when there is no open cursor or no such row.
     */
    public boolean moveToPosition(int pos) {
        synchronized (cursorLock) {
            try {
                return cursor != null && !cursor.isClosed() && cursor.moveToPosition(pos);
            } catch (Exception e) {
                LOG.error("moveToPosition()::error=", e);
                return false;
            }
        }
    }

    public String getDateString(int pos, int columnToRead) {
        try {
            long time;
            // Move and read happen under one lock, so another thread cannot reposition the cursor
            // in between.
            synchronized (cursorLock) {
                cursor.moveToPosition(pos);
                time = cursor.getLong(columnToRead);
            }

            // Without a strategy set through setDateStrategy, a relative date format is used.
            if (dateStrategy == null) {
                LOG.warning("!!! You should create date-time strategy for list of items", null);
                return TimeUtils.formatRelativeDate(context, time);
            }

            return ((TimeUtils.BaseTimeFormatter) dateStrategy).format2(context, time);
        } catch (Exception exc) {
            LOG.error("getDateString::", exc);
            // Any failure, including a null cursor, gives null rather than an exception.
            return null;
        }
    }

    public int getInt(int pos, int columnIndex) {
        try {
            synchronized (cursorLock) {
                cursor.moveToPosition(pos);
                return cursor.getInt(columnIndex);
            }
        } catch (Exception e) {
            LOG.error("getInt()::error=", e);
        }

        // 0 is returned on failure, so callers cannot tell it apart from a stored 0.
        return 0;
    }

    /** Same as {@link #getInt}; the name the list subclasses override and call. */
    public int getInt2(int pos, int columnIndex) {
        return getInt(pos, columnIndex);
    }

    public String getString(int pos, int columnIndex) {
        try {
            synchronized (cursorLock) {
                cursor.moveToPosition(pos);
                return cursor.getString(columnIndex);
            }
        } catch (Exception exc) {
            // Errors are swallowed without logging; null is returned.
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        releaseResources();
    }

    public void releaseResources() {
        // The cursor is closed first, under its lock, before the context and listener are dropped.
        closeCursor();

        if (context != null) {
            context = null;
        }

        listener = null;
    }

    /**
     * Safe to call repeatedly; a closed or null cursor is left alone, and errors from close are
     * ignored.
     */
    public void closeCursor() {
        synchronized (cursorLock) {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
            }
        }
    }
}
