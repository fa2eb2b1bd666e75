package render;

/**
 * A renderer of skitch documents that can be switched off, so that an overlay view draws only
 * transient elements while another view draws the document itself.
 */
public interface RenderDelegate extends RenderTarget {

    void setDrawingEnabled(boolean drawingEnabled);

    boolean isDrawingEnabled();
}
