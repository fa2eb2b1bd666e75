/*
 * Supplies a new note's title, content and attachments to its draft by reading them from the
 * PublicNoteComposer that created it.
 */
package publicnote;

import android.net.Uri;

import app.auth.Note;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;

import note.editing.DefaultDraftSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * this class supplies the title, resources and content of a public note to the composer's draft
 *
 */
class PublicNoteDraft extends DefaultDraftSource {

    final PublicNoteComposer composer;


    PublicNoteDraft(PublicNoteComposer composer) {
        this.composer = composer;
    }

    @Override
    public int getSyncPriority(Note reason) {
        return 1;
    }

    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public List<DraftResource> getResources2() {
        // Returns the composer's own list, so resources added after construction are included.
        return composer.resources;
    }

    @Override
    public void addMetadata(MetaInfo metaInfo) {

        if (metaInfo != null) {
            metaInfo.setTitle(composer.noteTitle);
        }
    }

    @Override
    public Uri getContentUri() throws IOException {

        // Each call writes the current note XML to a new temp file named with the current time in
        // milliseconds and returns its file URI.
        File tempFile = new File(AppComponents.file().getTempDirPath(), "public_note_" + System.currentTimeMillis() + ".xml");
        FileUtils2.writeToFile(tempFile.getAbsolutePath(), composer.noteXml);

        return Uri.fromFile(tempFile);
    }

}
