/*
 * Runs one provider update on a background thread and reports a failure with a toast on the main
 * thread.
 */
package com.evernote.ui;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

/**
 * Writes the given column values to the smart tags row of one sticker.
 */
class UpdateStickerTask extends AsyncTask<Void, Void, Void> {
    final SmartNotebookSettingsActivity activity;
    final String[] columnNames;
    final String[] columnValues;
    final int stickerId;
    Exception exception;

    UpdateStickerTask(SmartNotebookSettingsActivity activity, String[] columnNames, String[] columnValues, int stickerId) {
        this.activity = activity;
        this.columnNames = columnNames;
        this.columnValues = columnValues;
        this.stickerId = stickerId;
    }

    @Override
    public Void doInBackground(Void... unused) {
        try {
            ContentValues values = new ContentValues();
            // columnValues must be at least as long as columnNames; a null value is stored as a
            // null column.
            for (int i = 0; i < columnNames.length; i++)
                values.put(columnNames[i], columnValues[i]);

            activity.getAccount().provider()
                    .update(ProviderContract.SmartTagsUris.SMART_TAGS_URI, values, "sticker_id=?", new String[]{"" + stickerId});
        } catch (Exception e) {
            exception = e;
            SmartNotebookSettingsActivity.LOGGER.error("updateColumninBackground", e);
        }

        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        // Only a failure gives feedback; success is silent.
        if (exception != null)
            ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0);
    }
}
