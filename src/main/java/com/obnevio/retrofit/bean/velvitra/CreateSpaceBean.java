/*
 * Holds the space returned by a create call and converts it to the local record through SpaceBean.
 */
package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

import com.obnevio.velvitra.bean.SpaceProto;

import app.share3.VelviTra;

/**
 * The answer to creating a space: the new space.
 */
@Keep
public class CreateSpaceBean extends CommonResponseBean {
    private SpaceProto space;

    public SpaceProto getSpace() {
        return space;
    }

    public void setSpace(SpaceProto space) {
        this.space = space;
    }

    /**
     * SpaceBean.toVelviTra dereferences its argument, so the bean's space must be set before this
     * is called.
     */
    public static VelviTra toVelviTra(CreateSpaceBean bean) {
        return SpaceBean.toVelviTra(bean.getSpace());
    }
}
