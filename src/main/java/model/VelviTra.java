package model;

public class VelviTra extends VelviTraInfo {
    public String spaceId;
    public String parentGuid;
    public int position;

    public int ownerUserId;
    public String ownerUserName;
    public int updateUserId;
    public String updateUserName;

    /** The space's creator, i.e. its owner. */
    public String getCreatorName() {
        return ownerUserName;
    }

    /** Who changed the space last. */
    public String getLastUpdaterName() {
        return updateUserName;
    }

    public int getMemberCount() {
        return userCount;
    }
}
