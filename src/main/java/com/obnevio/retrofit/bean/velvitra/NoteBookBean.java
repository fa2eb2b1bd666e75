/*
 * Holds one notebook as the service sends it; only guid, name and spaceId have setters, so the
 * other fields can only be read. NoteBookListBean turns these beans into local VelviTraNotebook
 * records.
 */
package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

/**
 * A notebook of a space as the service sends it.
 */
@Keep
public class NoteBookBean {
    private String guid;
    private String name;
    private String spaceId;
    private String createUserId;
    private String updateUserId;
    /**
     * Timestamps and flags are boxed, so absent values read as null; the list conversion replaces
     * only a null tombstone with false.
     */
    private Long createTs;
    private Long updateTs;
    private Boolean hasOuter;
    private Boolean isActive;
    private Boolean isTombstone;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public Long getCreateTs() {
        return createTs;
    }

    public Long getUpdateTs() {
        return updateTs;
    }

    public Boolean getHasOuter() {
        return hasOuter;
    }

    /**
     * getActive and getTombstone leave out the "is" of their field names.
     */
    public Boolean getActive() {
        return isActive;
    }

    public Boolean getTombstone() {
        return isTombstone;
    }
}
