package render;

import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;

/**
 * Renderer of the active drawing overlay: draws document nodes and drawings in progress.
 */
public interface ActiveRenderer extends RenderDelegate, DaltetroCurrentDrawingVisitor {
}
