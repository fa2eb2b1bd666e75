package com.evernote.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obnevio.evertask.R;

import content.ContentClass;
import contentclass.ContentClassAppHelper;

/**
 * Opens a note in the companion app of its content class (started by NoteHelper and NoteViewFragment
 * with "NOTE_GUID", optional "LINKEDNB_GUID" and the content class extra). The note is handed on
 * as an ACTION_VIEW of the note with the content class as its type; without a companion app for
 * that class the user is told and the screen closes with RESULT_CANCELED.
 */
public class ContentClassAppLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        ContentClass contentClass = ContentClass.fromIntent(source);
        ContentClassAppHelper helper = contentClass.getAppHelper();
        String noteGuid = source.getStringExtra("NOTE_GUID");
        if (helper == null || noteGuid == null) {
            fail();
            return;
        }
        Intent launch = new Intent(Intent.ACTION_VIEW);
        launch.setType("vnd.android.cursor.item/" + contentClass.getValue());
        launch.putExtra("NOTE_GUID", noteGuid);
        if (source.hasExtra("LINKEDNB_GUID")) {
            launch.putExtra("LINKEDNB_GUID", source.getStringExtra("LINKEDNB_GUID"));
        }
        contentClass.copyTo(launch);
        try {
            startActivity(launch);
            setResult(RESULT_OK);
            finish();
        } catch (ActivityNotFoundException e) {
            fail();
        }
    }

    private void fail() {
        Toast.makeText(this, R.string.note_load_error, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
