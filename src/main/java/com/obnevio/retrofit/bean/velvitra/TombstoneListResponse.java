package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * One page of a space's tombstones; offset is where the next page starts, total the count on the
 * server.
 */
@Keep
public class TombstoneListResponse extends CommonResponseBean {
    private int offset;
    private int total;
    private ArrayList<TombstoneProto> tombstones = new ArrayList<>();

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

    public ArrayList<TombstoneProto> getTombstones() {
        return tombstones;
    }

    public void setTombstones(ArrayList<TombstoneProto> tombstones) {
        this.tombstones = tombstones;
    }
}
