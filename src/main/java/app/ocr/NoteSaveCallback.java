/*
 * Answers the callbacks of a DefaultDraftSource for an OCR note: a default title, the saver's
 * attachments, no tags, and ENML content built by OcrNoteSaver.buildContent. addMetadata stores
 * the note guid, which getContentUri later uses to find the note's folder. getContentUri writes
 * content.enml there and returns it as a file Uri. The save outcome reaches the ActivityTrace
 * listener through setAttributes.
 */
package app.ocr;

import android.content.Context;
import android.net.Uri;

import app.auth.Note;

import com.evernote.client.BaseAccount;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.FileUtils2;
import com.obnevio.evertask.R;

import note.editing.DefaultDraftSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

class NoteSaveCallback extends DefaultDraftSource {
    final OcrNoteSaver owner;
    final Context context;
    final ActivityTrace listener;
    final BaseAccount account;

    private String guid;

    NoteSaveCallback(OcrNoteSaver owner, Context context, ActivityTrace listener, BaseAccount account) {
        this.owner = owner;
        this.context = context;
        this.listener = listener;
        this.account = account;
    }

    @Override
    public int getSyncPriority(Note note) {
        OcrNoteSaver.LOG.log("onConflictDetection " + note, null);
        return 1;
    }

    @Override
    public String getSource() throws IOException {
        String text = OcrNoteSaver.buildContent(owner);
        OcrNoteSaver.LOG.log("getSimpleRichTextContent ", null);
        return text;
    }

    @Override
    public void setAttributes(String error, String guid, boolean done) {
        OcrNoteSaver.LOG.log("onSaveFinish error=" + error + ",noteGuid=" + guid + ",done=" + done, null);
        // A save with an error or not done passes an empty guid, which the saver shows as a failed
        // save.
        listener.onSuccess(error == null && done ? guid : "");
    }

    @Override
    public List<String> getTags() {
        OcrNoteSaver.LOG.log("getTags ", null);
        // Returns null rather than an empty list, so this source supplies no tags.
        return null;
    }

    @Override
    public List<DraftResource> getResources2() {
        OcrNoteSaver.LOG.log("getResources ", null);
        // Hands over the saver's own list, which stays null when the saver was built without
        // images.
        return owner.resources;
    }

    @Override
    public boolean canSyncFromServer() {
        OcrNoteSaver.LOG.log("onSaveStart ", null);
        return false;
    }

    @Override
    public void addMetadata(MetaInfo metaInfo) {
        OcrNoteSaver.LOG.log("getMetaInfo metaInfo=" + metaInfo, null);
        // Without metadata, neither the title nor guid is set, and guid stays null.
        if (metaInfo == null) {
            return;
        }
        String title = context.getString(R.string.ocr_note_title_default);
        metaInfo.setTitle(title);

        // Kept for getContentUri, which needs it to locate the note directory; until this runs,
        // guid is null.
        this.guid = metaInfo.getGuid();
    }

    @Override
    public Uri getContentUri() throws IOException {
        // The content is rebuilt on every call from the saver's current images and text.
        String text = OcrNoteSaver.buildContent(owner);
        String sourceDir = account.fileHelper().getNotePath2(guid, false, true);
        String content_path = sourceDir + "/content.enml";
        File file = new File(content_path);
        FileUtils2.writeStringToFile(file.getAbsolutePath(), text);
        Uri uri = Uri.fromFile(file);
        OcrNoteSaver.LOG.log("getSourceENMLUri uri=" + uri, null);
        return uri;
    }
}
