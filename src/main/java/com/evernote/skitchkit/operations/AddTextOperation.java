/*
 * Wraps a new text node, built from an existing one, as an operation that adds it to the document
 * or removes it. The node's bounds are measured once, at construction, with a text measurer made
 * from the render delegate's context. Both apply and unapply go through shouldApply, so a node
 * with empty text never touches the document.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;
import android.text.TextUtils;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;

import render.CanvasRenderer;
import render.RenderDelegate;
import text.TextMeasurer;
import text.TextMeasurerBuilder;

import java.util.Objects;

/**
 * Operation for adding text
 */
public class AddTextOperation implements DomOperation {
  private SkitchDomDocument mDocument;
  private SkitchDomTextImpl mDomText;
  private SkitchDomRect mDomBounds;

  /**
   * delegate must be a CanvasRenderer; the cast below throws ClassCastException for any other
   * kind.
   */
  public AddTextOperation(SkitchDomText textNode, SkitchDomDocument document, RenderDelegate delegate) {
    mDocument = Objects.requireNonNull(document, "document cannot be null");
    mDomText = new SkitchDomTextImpl();
    // copy text
    mDomText.setOrigin(new SkitchDomPoint(textNode.getOrigin()));
    mDomText.setFont(new SkitchDomFont(textNode.getFont()));
    mDomText.setFillColor(textNode.getFillColor());
    mDomText.setStrokeColor(textNode.getStrokeColor());
    mDomText.setText(textNode.getText());
    mDomText.setTextStyle(textNode.getTextStyle());
    
    TextMeasurer textMeasurer = new TextMeasurerBuilder(((CanvasRenderer) delegate).getContext()).build();
    // Measured from the new node, not the source, so the bounds match exactly what apply inserts.
    mDomBounds = new SkitchDomRect(textMeasurer.measureBounds(mDomText));
  }

  @Override
  public RectF getDomBounds() {
    return mDomBounds.getRectF();
  }

  @Override
  public void apply() {
    if (shouldApply()) {
      mDocument.add(mDomText);
    }
  }

  @Override
  public String getAnalyticsString() {
    return "text";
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
    return true;
  }

  @Override
  public boolean shouldResetToDefaultTool() {
    return true;
  }

  /**
   * Returns false for null or empty text, so empty text is neither added by apply nor removed by
   * unapply.
   */
  public boolean shouldApply() {
    return mDocument != null && mDomText != null && !TextUtils.isEmpty(mDomText.getText());
  }

  @Override
  public void unapply() {
    if (shouldApply()) {
      mDocument.remove(mDomText);
    }
  }
}
