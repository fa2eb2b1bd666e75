package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.app.Dialog;
import app.speech.RecordType;
import com.evernote.audio.AudioRecorder;
import com.evernote.audio.RecordingService;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.audiotranscribe.realtime.RealtimeMp3Encoder;
import com.obnevio.evertask.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.rxbus.RxBus;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean;
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService;
import converter.ConverterTypes;
import io.reactivex.disposables.Disposable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import notes.EditorPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/**
 * Audio: the notes home's voice-note button opens the editor with its recording panel; start
 * records through the recording service, stop hands the recording to the note as an audio
 * attachment, which leaving the editor stores with the note. Robolectric's recorder writes no
 * sound: the test writes the recording's bytes, as the microphone would. Before a sync the
 * recording's Audio transcribe asks to sync first and sends nothing; synced and opened from the
 * list, the voice note's recording menu (the page's event) sends it for transcription.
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

        AppStart.closePrompt(notes);
        View tile = notes.findViewById(R.id.home_header_view_audio);
        AppStart.scrollToAndTap(tile);
        NewNoteActivity editor = AppStart.started(notes, NewNoteActivity.class);
        CeNoteFragment note = (CeNoteFragment) editor.getMainFragment();
        EditorPage page = EditorPage.loaded(note);

        AppStart.tap(note.getView().findViewById(R.id.ivStart));
        assertNotNull("recording", AppStart.waitFor(() -> service.getState() == AudioRecorder.STATE_RECORDING ? true : null));
        File[] recordings = new File(DisplayUtils.createNewVoiceFile("", true)).listFiles();
        assertEquals(1, recordings.length);
        Files.write(recordings[0].toPath(), "#!AMR\n sound".getBytes(StandardCharsets.US_ASCII));

        // Live transcription: the panel's transcribe button sends the microphone's audio to the
        // service's live end (a stand-in that recognises no text), whose segments come back empty
        // and leave the panel's transcript empty. The test plays the microphone (a buffer each
        // 100 ms) and binds the live service as Android would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        RealTimeWebSocketService live = Robolectric.buildService(RealTimeWebSocketService.class).create().get();
        Intent liveBind = new Intent(app, RealTimeWebSocketService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(liveBind, new ComponentName(app, RealTimeWebSocketService.class),
                live.onBind(new Intent(liveBind).putExtra("extra_biz_type", RecordType.AUDIO_TRANSCRIPTION.getValue())));
        List<WebSocketReceiveRealTimeBean> heard = new CopyOnWriteArrayList<>();
        Disposable listening = RxBus.getDefault().toObservable(WebSocketReceiveRealTimeBean.class).subscribe(heard::add);
        AppStart.tap(note.getView().findViewById(R.id.iv_audio_transcribe));
        assertEquals(View.VISIBLE, note.getView().findViewById(R.id.container_audio_transcribing).getVisibility());
        assertNotNull("the service answers the audio", AppStart.waitFor(() -> heard.size() >= 2 ? true : null));
        listening.dispose();
        WebSocketReceiveRealTimeBean.Segment segment = heard.get(0).getSegmentList().get(0);
        assertTrue(segment.getFinalStatus() && segment.getEndTime() > segment.getBeginTime());
        assertEquals("nothing recognised", "", segment.getResult());
        assertEquals("", ((EditText) note.getView().findViewById(R.id.audio_transcribe_result)).getText().toString());
        AppStart.tap(note.getView().findViewById(R.id.ivStart));
        assertNotNull("the recording joins the note", AppStart.waitFor(() -> note.composer.getUnsavedResources().isEmpty() ? null : true));

        // The recording's menu (the page's openattachmentmenu) offers Audio transcribe first.
        DraftResource audio = note.composer.getUnsavedResources().get(0);
        note.composer.getEditorBridge().onEvent("openattachmentmenu", "{\"hash\":\"" + ConverterTypes.hashToString(audio.mResourceHash)
                + "\",\"mime\":\"" + audio.mMime + "\",\"state\":\"loaded\"}");
        androidx.appcompat.app.AlertDialog menu = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                ? (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull("the attachment menu", menu);
        assertEquals(editor.getString(R.string.audio_transcribe), menu.getListView().getAdapter().getItem(0).toString());
        // not synced yet: Audio transcribe tells the user to sync first (and sends nothing, see the end)
        AppStart.tap(menu.getListView().getChildAt(0));
        CameraJobTest.dialogSaying(editor.getString(R.string.toast_sync_note)).dismiss();

        String guid = note.noteGuid;
        editor.onBackPressed();
        editor.finish();
        Long kept = AppStart.waitFor(() -> {
            page.answer();
            long n = count(account, "SELECT count(*) FROM resources WHERE note_guid='" + guid + "' AND mime LIKE 'audio/%'");
            return n > 0 ? n : null;
        });
        assertEquals("the recording is stored as the note's audio", Long.valueOf(1), kept);

        // Synced, the voice note (a super note) opened from the list: its recording's menu sends
        // the recording for transcription; the service takes the task and the program shows it
        // submitted, with no text recognised.
        SyncService.startSync(null, "pull to refresh");
        assertNotNull("synced", AppStart.waitFor(() -> count(account, "SELECT count(*) FROM resources r JOIN notes n ON n.guid=r.note_guid"
                + " WHERE n.guid='" + guid + "' AND n.usn>0 AND r.usn>0") > 0 ? true : null));
        NoteListFragment list = notes.getHomeFragment().getNoteListFragment();
        assertNotNull("listed", AppStart.waitFor(() -> list.noteListAdapter != null && list.getItemCount() == 1 ? true : null));
        ((ListView) list.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        NewNoteActivity opened = AppStart.started(notes, NewNoteActivity.class);
        SuperNoteFragment again = (SuperNoteFragment) opened.getMainFragment();
        EditorPage.loaded(again);
        again.composer.getEditorBridge().onEvent("openattachmentmenu", "{\"hash\":\"" + ConverterTypes.hashToString(audio.mResourceHash)
                + "\",\"mime\":\"" + audio.mMime + "\",\"state\":\"loaded\"}");
        androidx.appcompat.app.AlertDialog stored = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != menu
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog ? (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull("the stored recording's menu", stored);
        stored.getListView().performItemClick(null, 0, 0);
        android.app.AlertDialog submitted = AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && d.isShowing() ? (android.app.AlertDialog) d : null;
        });
        assertNotNull("submitted", submitted);
        String submittedText = String.format(opened.getString(R.string.dialog_transcribe_submitted_msg), "");
        assertEquals(submittedText, shadowOf(submitted).getMessage().toString());
        assertEquals("submitted once: the synced recording's", 1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.AlertDialog
                && submittedText.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))).count());
    }

    @Test
    public void realtimeRecordingWithoutALimitIsWritten() throws Exception {
        // Before Android Q the panel records through the realtime encoder and passes no limit (0).
        AppStart.taskHome();
        RealtimeMp3Encoder.INSTANCE.startEncoding("realtime.mp3", null, null, 0L);
        RealtimeMp3Encoder.INSTANCE.feedPcm(new byte[3200]);
        RealtimeMp3Encoder.INSTANCE.stopEncoding();
        File mp3 = new File(RealtimeMp3Encoder.INSTANCE.newVoiceFilePath());
        assertNotNull("the MP3 is written", AppStart.waitFor(() -> mp3.length() > 0 ? true : null));
    }

    private static long count(BaseAccount account, String sql) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
}
