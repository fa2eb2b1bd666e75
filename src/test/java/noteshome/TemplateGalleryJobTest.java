/*
 * Opens the template gallery from the notes home header and plays the gallery page's side of the
 * exchange by calling its JavaScript bridge directly. A NOTE template is then expected to become a
 * stored note in the default notebook, which the gallery opens. The stored note is found through
 * query on the local database.
 */
package noteshome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import com.evernote.android.ce.javascript.bridge.JsEventBridge;
import com.evernote.client.BaseAccount;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import start.AppStart;

/**
 * Template gallery, signed in: the notes home header's template entry opens the gallery; a note
 * template picked on its page (the test plays the page: Robolectric's WebView runs none) is made
 * by the gallery's appliers into a stored note in the default notebook, which the gallery opens
 * (its body valid ENML: no "Create error").
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateGalleryJobTest {

    @Test
    public void pickedTemplateBecomesAStoredNote() throws Exception {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("templater");
        MainActivity notes = NotesHome.open(home);
        String notebook = AppStart.defaultNotebook(account);

        View tile = notes.findViewById(R.id.home_header_view_template);
        AppStart.scrollToAndTap(tile);
        TemplateGalleryActivity gallery = AppStart.started(notes, TemplateGalleryActivity.class);
        WebView page = gallery.findViewById(R.id.templates_web_view_container);
        // The WebView shadow keeps the objects added as JavaScript interfaces, so the bridge
        // registered as "superTemplate" can be fetched and called without any page script.
        JsEventBridge bridge = AppStart.waitFor(() -> (JsEventBridge) shadowOf(page).getJavascriptInterface("superTemplate"));
        assertNotNull("the gallery page's bridge", bridge);
        // The payload is a NOTE template that builds one note, with its ENML body wrapped in CDATA
        // inside the content string.
        bridge.handleJavascriptEvent("applySuperTemplate", "{\"type\":\"NOTE\",\"template\":{\"title\":\"Weekly plan\","
                + "\"construction\":{\"notes\":[{\"noteId\":\"t1\",\"title\":\"Weekly plan\",\"editorType\":\"UNO\","
                + "\"content\":\"<note><title>Weekly plan</title><content><![CDATA[<en-note><div>Monday</div></en-note>]]>"
                + "</content></note>\"}]}}}");

        // The note is looked up by both title and default notebook guid, so a note made in any
        // other notebook does not count.
        String guid = AppStart.waitFor(() -> query(account, "SELECT guid FROM notes WHERE title=? AND notebook_guid=?", "Weekly plan", notebook));
        assertNotNull("the template's note is stored in the default notebook", guid);
        Intent open = AppStart.waitFor(() -> shadowOf(gallery).getNextStartedActivity());
        assertNotNull("the gallery opens the new note", open);
        // The intent's note_guid extra must be the guid just stored, which ties the opened screen
        // to this note.
        assertEquals(guid, open.getStringExtra("note_guid"));
        assertFalse("no error toast: the note's body is valid ENML", ShadowToast.showedToast(gallery.getString(R.string.create_error)));
    }

    /**
     * Varargs pass the binding arguments through to rawQuery unchanged; the first column of the
     * first row is returned, or null when there is no row.
     */
    private static String query(BaseAccount account, String sql, String... args) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
