package model;

public class VelviTraInfo {
    public int type;
    public String guid;
    public String name;
    public int sortOrder;
    public long createTime;
    public long updateTime;
    public int userCount;
    public boolean hasOuterUser;
    public int unreadCount;

    public boolean synced = false;

    /** Whether the space is selected in a list. */
    public boolean selected;
    public int noteCount;
    public int notebookCount;
    /** Whether the current account owns the space. */
    public boolean isOwner;
}
