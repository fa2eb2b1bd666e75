/*
 * Forwards an incoming search-result intent to the screen that can show it, then closes itself.
 * Intents whose action is not the expected view action are re-targeted unchanged to the note list.
 * Data strings starting with "tag:" or "notebook:" go to the drawer note list. Any other data
 * string is opened as a note, carrying the user's search query when one was supplied. Each resume
 * records a login event for the account.
 */
package com.evernote.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.phone.DrawerNoteListAloneActivity;
import com.evernote.ui.tablet.NoteListAloneActivity;
import com.evernote.util.SessionTracker;
import logging.Logger2;
import navigation.ActivityIntents;

public class GoogleSearchResultRedirectActivity extends ENActivity {
    protected static final Logger2 log = Logger2.forClass(GoogleSearchResultRedirectActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if ((intent == null) || !"com.evernote.intent.action.VIEW".equals(intent.getAction())) {
            log.debug("EvernoteSearchActivity intent to fallback", null);
            intent.setClass(this, NoteListAloneActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Without a data string there is nothing to open, so the activity closes without
        // forwarding anything.
        String dataString = intent.getDataString();
        if (dataString == null) {
            finish();
            return;
        }
        if (dataString.startsWith("tag:") || dataString.startsWith("notebook:")) {
            intent.setClass(this, DrawerNoteListAloneActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Bundle bundle = intent.getExtras();
        String query = bundle != null ? bundle.getString(SearchManager.USER_QUERY) : null;

        Intent viewNoteIntent = new Intent("com.obnevio.action.DUMMY_ACTION");
        // The whole data string, unparsed, becomes the note id sent as "guid", and the router
        // picks the note activity class.
        String noteLid = dataString;
        viewNoteIntent.putExtra("guid", noteLid);
        viewNoteIntent.setClass(this, ActivityIntents.ActivityRouter.noteActivityClass());
        // The query gets a trailing '*' appended, so "plan" is sent as "plan*"; without a query no
        // search key is passed.
        if (query != null) {
            viewNoteIntent.putExtra("EXTRA_KEY", query + '*');
        }
        startActivity(viewNoteIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.getInstance().recordLoginEvent(this.getAccount());
    }
}
