package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import com.evernote.audio.AudioRecorder;
import com.evernote.audio.RecordingService;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import start.AppStart;

/**
 * Audio: the notes home's voice-note button opens the editor with its recording panel; start
 * records through the recording service, stop hands the recording to the note as an audio
 * attachment, which leaving the editor stores with the note. Robolectric's recorder writes no
 * sound: the test writes the recording's bytes, as the microphone would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class RecordingJobTest {

    @Test
    public void recordingBecomesAnAudioAttachment() throws Exception {
        Activity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("speaker");
        MainActivity notes = CameraJobTest.notesHome(home);
        AppStart.defaultNotebook(account); // brought by the sync that the notes link starts
        Application app = RuntimeEnvironment.getApplication();
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        Intent bind = new Intent(app, RecordingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RecordingService.class), service.onBind(bind));

        notes.findViewById(R.id.home_header_view_audio).performClick();
        NewNoteActivity editor = AppStart.started(notes, NewNoteActivity.class);
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage page = EditorPage.loaded(note);

        note.getView().findViewById(R.id.ivStart).performClick();
        assertNotNull("recording", AppStart.waitFor(() -> service.getState() == AudioRecorder.STATE_RECORDING ? true : null));
        File[] recordings = new File(DisplayUtils.createNewVoiceFile("", true)).listFiles();
        assertEquals(1, recordings.length);
        Files.write(recordings[0].toPath(), "#!AMR\n sound".getBytes(StandardCharsets.US_ASCII));
        note.getView().findViewById(R.id.ivStart).performClick();
        assertNotNull("the recording joins the note", AppStart.waitFor(() -> note.composer.getUnsavedResources().isEmpty() ? null : true));

        String guid = note.noteGuid;
        editor.onBackPressed();
        editor.finish();
        Long stored = AppStart.waitFor(() -> {
            page.answer();
            long n = count(account, "SELECT count(*) FROM resources WHERE note_guid='" + guid + "' AND mime LIKE 'audio/%'");
            return n > 0 ? n : null;
        });
        assertEquals("the recording is stored as the note's audio", Long.valueOf(1), stored);
    }

    private static long count(BaseAccount account, String sql) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
}
