/*
 * Abstract read-only description of a page: its numeric id, UUID, width and height.
 */
package app.ink.pagestore;

public abstract class PageInfo {
    public abstract String getUuid();
    public abstract int getWidth();
    public abstract long getPageId();
    public abstract int getHeight();
}
