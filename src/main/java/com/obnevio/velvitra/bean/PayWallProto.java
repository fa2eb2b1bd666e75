package com.obnevio.velvitra.bean;

import androidx.annotation.Keep;

/**
 * Limits of group spaces for one service level; -1 means unlimited.
 */
@Keep
public class PayWallProto {
    /** How many spaces the user may have. */
    private int countLimit;
    /** How many of them may be shared. */
    private int sharableCountLimit;
    /** How many members a space may have. */
    private int memberCountLimit;
    /** How many notebooks a space may have. */
    private int notebookLimit;

    public static PayWallProto createPayWallProto(int countLimit, int sharableCountLimit, int memberCountLimit, int notebookLimit) {
        PayWallProto proto = new PayWallProto();
        proto.countLimit = countLimit;
        proto.sharableCountLimit = sharableCountLimit;
        proto.memberCountLimit = memberCountLimit;
        proto.notebookLimit = notebookLimit;
        return proto;
    }

    public int getCountLimit() {
        return countLimit;
    }

    public void setCountLimit(int countLimit) {
        this.countLimit = countLimit;
    }

    public int getSharableCountLimit() {
        return sharableCountLimit;
    }

    public void setSharableCountLimit(int sharableCountLimit) {
        this.sharableCountLimit = sharableCountLimit;
    }

    public int getMemberCountLimit() {
        return memberCountLimit;
    }

    public void setMemberCountLimit(int memberCountLimit) {
        this.memberCountLimit = memberCountLimit;
    }

    public int getNotebookLimit() {
        return notebookLimit;
    }

    public void setNotebookLimit(int notebookLimit) {
        this.notebookLimit = notebookLimit;
    }
}
