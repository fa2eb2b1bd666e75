/*
 * Unlike the paged list beans, the collections here have no initializer and stay null when the
 * service leaves them out, so each must be null-checked before iterating. The notebook and note
 * lists use the same item types as NoteBookListBean and NotesMetadataListBean, so those classes'
 * static converters accept them.
 */
package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

import com.obnevio.velvitra.bean.PayWalls;
import com.obnevio.velvitra.bean.SpaceProto;

import java.util.ArrayList;

/**
 * The answer to a change of a space: the space as it now stands and the notebooks, notes, members
 * and tombstones the change touched (each may be absent).
 */
@Keep
public class UpdateDataBean extends CommonResponseBean {
    /**
     * SpaceBean.toVelviTra dereferences its argument, so check that space is non-null before
     * converting it.
     */
    private SpaceProto space;
    private ArrayList<NoteBookBean> notebooks;
    private ArrayList<NotesMetadataListBean.NoteMetadata> notes;
    private ArrayList<MemberListBean.Member> members;
    /**
     * Each tombstone names its item by type code and guid, which lets the receiver drop the
     * matching local records.
     */
    private ArrayList<TombstoneProto> tombstones;
    /**
     * Null when the response carries no pay-wall data.
     */
    private PayWalls payWalls;
    /**
     * A primitive int, so an absent limit reads 0 and cannot be told apart from a limit of zero.
     */
    private int notebookLimit;

    public SpaceProto getSpace() {
        return space;
    }

    public void setSpace(SpaceProto space) {
        this.space = space;
    }

    public ArrayList<NoteBookBean> getNotebooks() {
        return notebooks;
    }

    public void setNotebooks(ArrayList<NoteBookBean> notebooks) {
        this.notebooks = notebooks;
    }

    public ArrayList<NotesMetadataListBean.NoteMetadata> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<NotesMetadataListBean.NoteMetadata> notes) {
        this.notes = notes;
    }

    public ArrayList<MemberListBean.Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<MemberListBean.Member> members) {
        this.members = members;
    }

    public ArrayList<TombstoneProto> getTombstones() {
        return tombstones;
    }

    public void setTombstones(ArrayList<TombstoneProto> tombstones) {
        this.tombstones = tombstones;
    }

    public PayWalls getPayWalls() {
        return payWalls;
    }

    public void setPayWalls(PayWalls payWalls) {
        this.payWalls = payWalls;
    }

    public int getNotebookLimit() {
        return notebookLimit;
    }

    public void setNotebookLimit(int notebookLimit) {
        this.notebookLimit = notebookLimit;
    }
}
