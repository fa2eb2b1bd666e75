/*
 * Lists notebooks from a cursor over the account's notebook provider URI. Each cursor row is one
 * entry: its title comes from the guid column and its footer from the name column. queryCount
 * prefers the open cursor's row count and otherwise asks the provider for a count row.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class NotebookCursorAdapter extends AbstractCursorList {
	protected static class NotebookColumns {
		/**
		 * Column names; the section methods index this array, so reordering it changes what they
		 * return.
		 */
		protected static final String COLUMNS[] = { "name", "guid", "note_count",
				"stack", "offline", "published", "shared_notebook_ids",
				"dirty", "deleted" };
	}

	protected static final logging.Logger2 LOGGER = new logging.Logger2(NotebookCursorAdapter.class.getSimpleName(), null);
	protected Uri uri;

	public NotebookCursorAdapter(@NonNull BaseAccount account) {
		super(account);

		new ConcurrentHashMap<>();
		new ArrayList<>();
		uri = ProviderContract.NotebookUris.NOTEBOOKS_URI;
	}

	/**
	 * Returns the open cursor's size. If there is no cursor, if it is closed, or if reading its
	 * size fails, the provider is asked for the count instead.
	 */
	public int queryCount() {
		if (cursor != null && !cursor.isClosed()) {
			try {
				return cursor.getCount();
			} catch (Exception e) {
				LOGGER.error("getCount() failed mCursor: ", e);
			}
		}

		// Appending "count" to the notebook URI asks the provider for a single count value, read
		// from column 0 of the first row.
		Uri countUri = uri.buildUpon().appendEncodedPath("count").build();
		// This local cursor shadows the field, so only this temporary query cursor is closed in
		// the finally block.
		Cursor cursor = null;

		try {
			cursor = account.getProvider().query(countUri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}

			// An empty or null result counts as zero notebooks. A failed query also ends with
			// zero.
			return 0;
		} catch (Exception e) {
			LOGGER.error("getCountBySql() : failed ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 0;
	}

	@Override
	public int getCount() {
		// Returns zero until a cursor is set, and never falls back to a provider query.
		if (cursor == null)
			return 0;

		return 0 + cursor.getCount();
	}

	@Override
	public String getSectionTitle(int i) {
		// The cursor is moved to row i. If that row does not exist, the method returns null.
		if (cursor != null && cursor.moveToPosition(i))
			return cursor.getString(cursor.getColumnIndex(NotebookColumns.COLUMNS[1]));

		return null;
	}

	@Override
	public String getSectionFooter(int i) {
		// Same lookup as getSectionTitle, but it reads the name column.
		if (cursor != null && cursor.moveToPosition(i))
			return cursor.getString(cursor.getColumnIndex(NotebookColumns.COLUMNS[0]));

		return null;
	}
}
