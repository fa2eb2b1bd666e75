/*
 * Singleton that reads per-notebook visibility from a private shared-preferences file, created on
 * first use with the application context.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;

import logging.Logger2;

/**
 * A very simple singleton that holds the notebook display preferences
 */
public class NotebookPreferences {

    protected static final Logger2 LOG = new Logger2(NotebookPreferences.class.getSimpleName(), null);
    private static NotebookPreferences INSTANCE = null;

    private SharedPreferences preferences;


    /**
     * Obtain the singleton instance
     */
    public static synchronized NotebookPreferences getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NotebookPreferences(Evernote.getAppContext());
        }

        return INSTANCE;
    }


    /**
     * Private constructor to prevent outside instantiation
     */
    private NotebookPreferences(Context context) {
        LOG.debug("creating new NotebookPreferences()", null);
        // A private-mode file named "notebook_display.pref", separate from the app's other
        // preferences.
        preferences = context.getSharedPreferences("notebook_display.pref", Context.MODE_PRIVATE);
    }


    public boolean isNotebookVisible(int id) {
        // Key is "H_R_" plus the id, e.g. id 12 reads "H_R_12". A notebook with no stored value
        // counts as visible.
        return preferences.getBoolean("H_R_" + id, true);
    }

}
