package model;

public class SortOption {
    public int priority;
    public String key;
    public boolean enabled;
    public int retryCount = 0;

    // A row of the space sort/trash lists: an id, its label, whether it can be chosen, its row
    // type (1 notebook header, 2 notes header), and the sort it stands for.
    public int id;
    public String title;
    public String desc;
    public boolean selectable = true;
    public int type;
    public boolean showSort;
    public int sortType;
}
