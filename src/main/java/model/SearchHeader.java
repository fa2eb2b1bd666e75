package model;

/** A header row of a search result list: its title, the number of items under it and its icon. */
public class SearchHeader {
    public int count;
    public String title;
    /** Drawable resource of the header's icon; 0 for none. */
    public int iconResId;
}
