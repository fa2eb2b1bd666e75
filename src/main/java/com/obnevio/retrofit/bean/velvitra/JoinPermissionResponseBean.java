package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

/**
 * Who may join a space through a link.
 */
@Keep
public class JoinPermissionResponseBean extends CommonResponseBean {
    private int joinPermission;

    public int getJoinPermission() {
        return joinPermission;
    }

    public void setJoinPermission(int joinPermission) {
        this.joinPermission = joinPermission;
    }
}
