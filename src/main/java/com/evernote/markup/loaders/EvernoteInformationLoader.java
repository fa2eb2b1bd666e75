/*
 * Holds the bitmap importer and external storage that the concrete loaders share, both built from
 * the context's factories, and builds the note request they start from. Every request points at
 * the storage directory and its metadata.json file, which is created empty if absent. A request
 * built from an intent that has extras also carries the intent's data URI.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.io.IOException;

import app.imaging.BitmapImporter;

import r7.ExternalStorage;

import s7.BitmapImporterFactory;
import s7.ExternalStorageFactory;

import t7.NoteInfo2;

public abstract class EvernoteInformationLoader<D> extends AsyncTaskLoader<D> {

    BitmapImporter cache;
    ExternalStorage storage;

    public EvernoteInformationLoader(Context context) {
        super(context);

        this.cache = new BitmapImporterFactory(context).create();
        this.storage = new ExternalStorageFactory(context).create();
        PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * The code checks only whether the intent has an extras bundle and never reads its contents,
     * so an intent with a data URI but no extras gets a request without that URI.
     */
    protected NoteInfo2 createRequestFromIntent(Intent intent) throws IOException {
        // check intent for directory / uri
        NoteInfo2 theRequest;
        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return createDefaultRequest();

        } else {
            theRequest = new NoteInfo2();
            theRequest.setDataUri(intent.getData());

            File eSD = this.storage.getDirectory();
            File eFile = new File(eSD, "metadata.json");
            if (!eFile.exists()) {
                // An IOException from creating the file is passed on to the caller.
                eFile.createNewFile();
            }

            theRequest.setExternalStorageDirectory(eSD);
            theRequest.setMetadataFile(eFile);
        }
        return theRequest;
    }


    protected NoteInfo2 createDefaultRequest() throws IOException {

        NoteInfo2 theRequest = new NoteInfo2();
        File eSD = this.storage.getDirectory();
        File eFile = new File(eSD, "metadata.json");
        if (!eFile.exists()) {
            eFile.createNewFile();
        }
        theRequest.setExternalStorageDirectory(eSD);
        theRequest.setMetadataFile(eFile);

        return theRequest;
    }
}
