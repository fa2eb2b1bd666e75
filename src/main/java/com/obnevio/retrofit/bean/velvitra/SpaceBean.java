package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

import com.obnevio.velvitra.bean.PayWalls;
import com.obnevio.velvitra.bean.SpaceProto;

import java.util.ArrayList;
import java.util.List;

import app.share3.VelviTra;

/**
 * The user's spaces, with the group-space limits of the service levels.
 */
@Keep
public class SpaceBean extends CommonResponseBean {
    private ArrayList<SpaceProto> space = new ArrayList<>();
    private PayWalls payWalls;
    private int notebookLimit;
    /** The server's account-wide update count, sent with the space list. */
    private Integer monolithUsn;

    public ArrayList<SpaceProto> getSpace() {
        return space;
    }

    public void setSpace(ArrayList<SpaceProto> space) {
        this.space = space;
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

    public Integer getMonolithUsn() {
        return monolithUsn;
    }

    public void setMonolithUsn(Integer monolithUsn) {
        this.monolithUsn = monolithUsn;
    }

    /**
     * The local record of a space; owner and update-user ids become text, and a missing creating or
     * updating user gives an empty name.
     */
    public static VelviTra toVelviTra(SpaceProto proto) {
        String ownerName = proto.getCreateUser() != null && proto.getCreateUser().getNickName() != null
                ? proto.getCreateUser().getNickName() : "";
        String updateUserName = proto.getUpdateUser() != null && proto.getUpdateUser().getNickName() != null
                ? proto.getUpdateUser().getNickName() : "";
        return new VelviTra(proto.getGuid(), proto.getName(), proto.getJoinPermission(),
                String.valueOf(proto.getOwnerId()), ownerName, String.valueOf(proto.getUpdateUserId()),
                updateUserName, proto.getCreateTs(), proto.getUpdateTs(), proto.isSharing(),
                proto.getNoteCount(), proto.isActive(), proto.isTombstone(), proto.getShardId());
    }

    /** The local records of all spaces of the bean, in the same order. */
    public static List<VelviTra> toVelviTraList(SpaceBean bean) {
        List<VelviTra> list = new ArrayList<>();
        for (SpaceProto proto : bean.getSpace()) {
            list.add(toVelviTra(proto));
        }
        return list;
    }
}
