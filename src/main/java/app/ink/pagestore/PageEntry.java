package app.ink.pagestore;

/**
 * A page of a pad as the pad lists it: its uuid and whether it is private (private pages are left
 * out of the public page images).
 */
public abstract class PageEntry {
    public abstract String getUuid();

    public abstract boolean isPrivate();
}
