/*
 * Drives the business-card flow under Robolectric: sign in, sync, set the default notebook, then
 * build the card screen from the camera's card intent carrying a white 64x40 bitmap. It polls
 * until loading ends and a NAME field appears, types a new name and saves. It then polls the
 * account database and the note's content file until the card note, its image resource and the
 * body's en-media hash agree. Finally it taps Done on the saved dialog and checks that the screen
 * finishes.
 */
package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import com.evernote.android.multishotcamera.magic.image.TestDataFactory;
import com.evernote.cardscan.ContactNoteDataField;
import com.evernote.cardscan.MagicCardscanActivity;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import content.ContentClass;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/**
 * Business card: signed in, the card picture the camera hands to the card screen goes to the
 * account's card-scan service (the stand-in names the card after what it was sent); saved, the card
 * becomes a card note with the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScanJobTest {

    @Test
    public void scannedCardBecomesACardNote() throws Exception {
        AppStart.taskHome();
        BaseAccount account = AppStart.signIn("cardholder");
        SyncService.syncOnce(account);
        AppStart.defaultNotebook(account);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Intent card = TestDataFactory.createMagicBusinessCardIntent(app, bitmap);
        // Read after the intent is built, so it is the size of whatever is at that cache path by
        // then; a missing file gives 0, and the expected name becomes "Card of 0 bytes".
        long size = new File(app.getCacheDir(), "test/magic-camera/test_business_card.png").length();
        MagicCardscanActivity scan = Robolectric.buildActivity(MagicCardscanActivity.class, card).setup().get();

        String name = AppStart.waitFor(() -> {
            // Null while loading or before data exists. Once loaded, it returns the first non-null
            // NAME value, or an empty string if there is none, so the assertion below fails on an
            // empty name instead of waiting again.
            if (scan.isLoadingData() || scan.getContactNoteData() == null) return null;
            for (ContactNoteDataField f : scan.getContactNoteData().getFields()) {
                if (f.getType() == ContactNoteDataField.ContactNoteDataFieldType.NAME && f.getValue() != null) {
                    return f.getValue();
                }
            }
            return "";
        });
        assertEquals("the scan leaves its loading state with the card's name", "Card of " + size + " bytes", name);

        // the name field, below the card's picture, corrected by typing
        ViewGroup fields = scan.findViewById(R.id.edit_fields_container);
        EditText nameField = null;
        // Every row's tag is cast without a null check, and the loop does not stop early, so the
        // last NAME row wins. If there is no NAME row, nameField stays null.
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (((ContactNoteDataField) fields.getChildAt(i).getTag(R.id.tag_contact_data_field)).getType()
                    == ContactNoteDataField.ContactNoteDataFieldType.NAME) {
                nameField = (EditText) fields.getChildAt(i).getTag(R.id.tag_edit_text);
            }
        }
        AppStart.tap(nameField);
        nameField.setText("Ada Lovelace");
        AppStart.tap(scan, R.id.amsc_textView_save);
        String[] note = AppStart.waitFor(() -> {
            try (Cursor c = AppComponents.accountManager().getAccount().getDatabaseHelper().getReadableDatabase()
                    .rawQuery("SELECT title, notes.guid, hex(resources.hash) FROM notes JOIN resources ON notes.guid=resources.note_guid"
                            + " WHERE notes.content_class=? AND resources.mime LIKE 'image/%'",
                            new String[] {ContentClass.BIZ_CARD.getValue()})) {
                return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2)} : null;
            }
        });
        assertNotNull("the card is stored as a card note with its picture", note);
        // The title is the business_card string formatted with the typed name, for example with
        // "Ada Lovelace" filled in.
        assertEquals(app.getString(R.string.business_card, "Ada Lovelace"), note[0]);
        // its body shows that picture: the en-media names the stored resource's hash
        String enml = AppStart.waitFor(() -> {
            try {
                return new String(Files.readAllBytes(new File(account.fileHelper().getContentPath(note[1], false, false, false))
                        .toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null; // not saved yet
            }
        });
        // Captures only the word characters of the hash attribute; uppercasing them makes a
        // lowercase hex hash in the body equal SQLite's uppercase hex().
        Matcher media = Pattern.compile("<en-media[^>]* hash=\"(\\w+)\"").matcher(enml);
        assertTrue(enml, media.find());
        assertEquals(note[2], media.group(1).toUpperCase(Locale.ROOT));
        // the saved dialog's Done closes the card screen
        AppStart.tap(AppStart.waitFor(() -> ShadowDialog.getLatestDialog()).findViewById(R.id.cardscan_dialog_done));
        assertTrue("closed", scan.isFinishing());
    }
}
