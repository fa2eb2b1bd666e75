/*
 * Writes a string to a temporary file path with the given encoding on a background thread. An
 * IOException is logged through the card view's logger and nothing is reported back to the caller.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;

import com.evernote.util.ContentUriFiles;

import java.io.File;
import java.io.IOException;

class TempFileWriteTask extends AsyncTask<Void, Void, Void> {
    final String outputString;
    final File tmp;
    final String encoding;

    TempFileWriteTask(CardscanBizCardView view, String outputString, File tmp, String encoding) {
        this.outputString = outputString;
        this.tmp = tmp;
        this.encoding = encoding;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ContentUriFiles.writeStringToFile(this.outputString, this.tmp.getPath(), this.encoding);
        } catch (IOException e) {
            CardscanBizCardView.LOG.error(e.getLocalizedMessage(), e);
        }

        return null;
    }
}
