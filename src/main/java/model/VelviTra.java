package model;

public class VelviTra extends VelviTraInfo {
    public String spaceId;
    public String parentGuid;
    public int position;
}
