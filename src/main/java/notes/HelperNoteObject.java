package notes;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.BaseAccount;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.ResourceUtils;
import com.evernote.util.AppComponents;

import note.editing.NoteMetaLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import query.StringConverter;

/**
 * The note in the first row of a note list cursor of the default account, read for a form that
 * describes it: its metadata and the resources its content refers to.
 */
public class HelperNoteObject {

    private final Context context;
    private final BaseAccount account;
    private final String guid;
    private final boolean linked;

    public HelperNoteObject(Context context, @Nullable NoteListCursor cursor, boolean linked) {
        this.context = context;
        this.account = AppComponents.defaultAccount();
        this.guid = cursor == null || cursor.getCount() == 0 ? null : cursor.getGuid(0);
        this.linked = linked;
    }

    /** The note's metadata; null when there is no note or it could not be read. */
    @Nullable
    public MetaInfo getMetaInfo() {
        return guid == null ? null : NoteMetaLoader.getMetaInfo2(account, guid, linked);
    }

    /** The resources that the note's content refers to. */
    @NonNull
    public List<DraftResource> getResources() throws IOException {
        if (guid == null) {
            return Collections.emptyList();
        }
        List<String> hashes = new ArrayList<>(ResourceUtils.readStringSet(account, guid, linked));
        return ResourceUtils.getDraftResources(account, guid, linked, hashes,
                new StringConverter<DraftResource>() {
                    @Override
                    public DraftResource convert(@NonNull Cursor cursor) {
                        return new DraftResource(cursor, linked);
                    }
                });
    }
}
