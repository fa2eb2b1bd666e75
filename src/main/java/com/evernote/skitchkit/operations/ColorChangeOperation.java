/*
 * Recolours a set of nodes and can restore their previous colours. The fill colour is used for
 * arrows and text, and the stroke colour for other vector nodes. The colours to restore are
 * captured in the constructor, in node order. unapply writes them back by index only when every
 * node matched a branch.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Color;

import app.annotation.AnnotationColor;

import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Color change operation, should work on all node types and change
 * their color
 */
public class ColorChangeOperation implements UndoableAction {
  /**
   * Colour to apply. Semi-transparent strokes use its highlighter variant.
   */
  private AnnotationColor mCurColor;
  private SkitchDomNode[] mNodes;
  /**
   * One entry per node that matched a branch in the constructor. Indexes line up with mNodes only
   * when every node matched.
   */
  private List<SkitchDomColor> oldColors;

  public ColorChangeOperation(Collection<SkitchDomNodeImpl> selectedNodes, AnnotationColor color) {
    this(selectedNodes.toArray(new SkitchDomNodeImpl[selectedNodes.size()]), color);
  }

  @Override
  public void apply() {
    for (int i = 0; i < mNodes.length; i++) {
      SkitchDomNode node = mNodes[i];
      // The arrow test comes before the vector test, so arrows take the fill-colour branch even if
      // they would also match the vector type.
      if (node instanceof SkitchDomArrowImpl) {
        ((SkitchDomArrowImpl) node).setFillColor(new SkitchDomColor(mCurColor));
      } else if (node instanceof SkitchDomVectorImpl) { // ex. Pen
        // A stroke alpha below 229 (on the 0–255 scale) is treated as a highlighter, so it keeps a
        // highlighter colour instead of turning opaque.
        SkitchDomVector vector = (SkitchDomVector) node;
        // Pen and rect use stroke color
        if (Color.alpha(vector.getStrokeColor().argb()) < 229) {
          // highlighter color
          vector.setStrokeColor(new SkitchDomColor(mCurColor.getHighlighterColor()));
        } else {
          // normal color
          vector.setStrokeColor(new SkitchDomColor(mCurColor));
        }
      } else if (node instanceof SkitchDomTextImpl) {
        ((SkitchDomText) node).setFillColor(new SkitchDomColor(mCurColor));
      }
    }
  }

  @Override
  public void unapply() {
    // For nodes [arrow, text, unknown type], oldColors holds 2 entries for 3 nodes, so undo does
    // nothing at all rather than restore colours to the wrong nodes.
    if (mNodes.length != oldColors.size()) {
      return;
    }
    for (int i = 0; i < mNodes.length; i++) {
      SkitchDomNode node = mNodes[i];
      // Same branch order as the constructor, so the colour at index i goes back into the same
      // kind of property it was read from.
      if (node instanceof SkitchDomArrowImpl) {
        ((SkitchDomArrowImpl) node).setFillColor(oldColors.get(i));
      } else if (node instanceof SkitchDomVectorImpl) { // ex. rect, rounded rect
        ((SkitchDomVector) node).setStrokeColor(oldColors.get(i));
      } else if (node instanceof SkitchDomTextImpl) {
        ((SkitchDomText) node).setFillColor(oldColors.get(i));
      }
    }
  }

  public ColorChangeOperation(SkitchDomNode node, AnnotationColor color) {
    this(new SkitchDomNode[]{node}, color);
  }

  /**
   * Both other constructors delegate here, and it is the only place old colours are captured, so
   * it must run before any apply.
   */
  public ColorChangeOperation(SkitchDomNode[] nodes, AnnotationColor color) {
    mCurColor = color;
    mNodes = nodes;
    oldColors = new ArrayList<>();
    for (SkitchDomNode node : mNodes) {
      // Colours are read before any change, so this instance can always restore the state it was
      // built from.
      if (node instanceof SkitchDomArrowImpl) {
        oldColors.add(((SkitchDomVector) node).getFillColor());
      } else if (node instanceof SkitchDomVectorImpl) { // ex. rect, rounded rect
        oldColors.add(((SkitchDomVector) node).getStrokeColor());
      } else if (node instanceof SkitchDomTextImpl) {
        oldColors.add(((SkitchDomText) node).getFillColor());
      }
    }
  }

  @Override
  public String getAnalyticsString() {
    return null;
  }

  @Override
  public boolean shouldAddToBackstack() {
    return true;
  }

  @Override
  public boolean shouldRemoveCurrentDrawingViewImmediately() {
    return false;
  }

  @Override
  public boolean shouldRemoveCurrentDrawingViewWithDelay() {
    return false;
  }

  @Override
  public boolean shouldResetToDefaultTool() {
    return true;
  }
}
