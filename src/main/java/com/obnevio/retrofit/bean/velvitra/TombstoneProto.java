/*
 * Holds one deletion record: its type code, the guid of the deleted item and the space it belonged
 * to.
 */
package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

/**
 * A deleted item of a space: type 1 space, 2 notebook, 3 note, 4 member.
 */
@Keep
public class TombstoneProto {
    /**
     * A primitive int, so a record sent without a type reads 0, which is none of the listed codes.
     */
    private int type;
    private String guid;
    private String spaceId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }
}
