package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

/**
 * One page of everything of a space: tombstones, members, notebooks and notes, each a list page.
 */
@Keep
public class SpaceDataResponse extends CommonResponseBean {
    private TombstoneListResponse tombstoneList;
    private MemberListBean memberList;
    private NoteBookListBean notebookList;
    private NotesMetadataListBean noteList;

    public TombstoneListResponse getTombstoneList() {
        return tombstoneList;
    }

    public MemberListBean getMemberList() {
        return memberList;
    }

    public NoteBookListBean getNotebookList() {
        return notebookList;
    }

    public NotesMetadataListBean getNoteList() {
        return noteList;
    }
}
