/*
 * Holds one page of notebooks with its offset and total, and converts NoteBookBean items into
 * local VelviTraNotebook records in the same order.
 */
package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import app.share3.VelviTraNotebook;

/**
 * One page of a space's notebooks.
 */
@Keep
public class NoteBookListBean extends CommonResponseBean {
    private int offset;
    private int total;
    /**
     * Starts as an empty list, so a bean built in code converts to an empty result; setNotebooks
     * can replace it with null.
     */
    private ArrayList<NoteBookBean> notebooks = new ArrayList<>();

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

    public ArrayList<NoteBookBean> getNotebooks() {
        return notebooks;
    }

    public void setNotebooks(ArrayList<NoteBookBean> notebooks) {
        this.notebooks = notebooks;
    }

    /** The local records of the given notebooks, in the same order. */
    public static List<VelviTraNotebook> toVelviTraNoteBookList(List<NoteBookBean> notebooks) {
        // A fresh list on each call; the input is not modified.
        List<VelviTraNotebook> list = new ArrayList<>();
        for (NoteBookBean n : notebooks) {
            // Arguments follow the bean's field order. Only a null tombstone becomes false; null
            // timestamps, hasOuter and active pass through unchanged. Example: a notebook with
            // getTombstone() null gives a record with tombstone false.
            list.add(new VelviTraNotebook(n.getGuid(), n.getName(), n.getSpaceId(), n.getCreateUserId(),
                    n.getUpdateUserId(), n.getCreateTs(), n.getUpdateTs(), n.getHasOuter(), n.getActive(),
                    n.getTombstone() != null ? n.getTombstone() : Boolean.FALSE));
        }
        return list;
    }
}
