package render;

/**
 * What a document view exposes of its renderer.
 */
public interface RenderTarget {

    /** True when the view shows one document (not a page of a multi-page PDF). */
    void setSingleDocument(boolean singleDocument);
}
