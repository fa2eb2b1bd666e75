package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import app.share3.VelviTraNote;

/**
 * One page of the metadata of a space's notes.
 */
@Keep
public class NotesMetadataListBean extends CommonResponseBean {
    private int offset;
    private int total;
    private ArrayList<NoteMetadata> noteMetadata = new ArrayList<>();

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<NoteMetadata> getNoteMetadata() {
        return noteMetadata;
    }

    public void setNoteMetadata(ArrayList<NoteMetadata> noteMetadata) {
        this.noteMetadata = noteMetadata;
    }

    /** The local records of the given notes, in the same order. */
    public static List<VelviTraNote> toVelviTraNote(List<NoteMetadata> notes) {
        List<VelviTraNote> list = new ArrayList<>();
        for (NoteMetadata n : notes) {
            list.add(new VelviTraNote(n.guid, n.spaceNotebookGuid, n.spaceId, n.hasOuterUser, n.outerUserCount,
                    n.isActive, n.isTombstone != null ? n.isTombstone : Boolean.FALSE));
        }
        return list;
    }

    /** A note of a space: its notebook in the space and whether people outside see it. */
    @Keep
    public static class NoteMetadata {
        private String guid;
        private String spaceNotebookGuid;
        private String spaceId;
        private Boolean hasOuterUser;
        private Integer outerUserCount;
        private Boolean isActive;
        private Boolean isTombstone;

        public String getGuid() {
            return guid;
        }

        public String getSpaceNotebookGuid() {
            return spaceNotebookGuid;
        }

        /** False when the server reports the note inactive (deleted from the space). */
        public Boolean getIsActive() {
            return isActive;
        }

        public String getSpaceId() {
            return spaceId;
        }
    }
}
