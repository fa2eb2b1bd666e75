package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.clipper.ClipDraftThread;
import com.evernote.note.composer.QuickSendFragment;

import java.util.ArrayList;

/**
 * Headless fragment of the note composer that saves what another app shared (the activity's
 * intent: EXTRA_TEXT, EXTRA_SUBJECT/EXTRA_TITLE, "NOTEBOOK_GUID", "TAG_NAME_LIST", "SOURCE_URL",
 * "SOURCE_APP") as a new note. With the argument "KEY_MANUAL_UPLOAD" false it saves as soon as it
 * is created and the activity finishes; with true it waits for {@link #refreshContent()}, which the
 * composer calls once the user confirmed the share (after updating the intent).
 */
public class QuickSaveFragment extends EvernoteFragment {

    private boolean saved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        boolean manualUpload = args != null && args.getBoolean("KEY_MANUAL_UPLOAD", false);
        if (savedInstanceState == null && !manualUpload) {
            refreshContent();
        }
    }

    /** Reads the activity's (updated) intent and saves its content as a note, once. */
    public void refreshContent() {
        Activity activity = getActivity();
        if (saved || activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        BaseAccount account = getAccount();
        if (intent == null || account == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        saved = true;
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra(Intent.EXTRA_TITLE);
        }
        ArrayList<String> tags = intent.getStringArrayListExtra("TAG_NAME_LIST");
        String notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
        ClipDraftThread.ClipRequest request = new ClipDraftThread.ClipRequest(activity, account)
                .withTitle(title)
                .withTags(tags)
                .withSource(intent.getStringExtra("SOURCE_URL"))
                .withAuthor(intent.getStringExtra("SOURCE_APP"));
        if (!TextUtils.isEmpty(notebookGuid)) {
            request.withNotebook(QuickSendFragment.NotebookInfo.loadInfo(notebookGuid, account));
        }
        request.fromSelection(text == null ? "" : text, intent.getStringExtra("BASE_URL"));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
