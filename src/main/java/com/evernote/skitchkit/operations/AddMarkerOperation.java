/*
 * Turns a freehand marker stroke into a vector node in the document, and adds it on apply or
 * removes it on unapply. The constructor does all the work. It splits the stroke's point list into
 * sub-paths at each 'M' verb and turns each one into path text through PathSegment. It then joins
 * and re-parses that text and maps it through the view transform. The stroke's colour, its width
 * scaled by the transform, and the transformed bounds are all taken once, when the operation is
 * built.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;
import com.evernote.skitchkit.views.active.ActiveElement;

import path.PathSegment;
import transform.ViewTransform;
import app.util2.PathBuilder;

/**
 * Operation for adding a marker stroke
 */
public class AddMarkerOperation implements DomOperation {
  /**
   * Document the node is added to and removed from; it is set only once the node has been fully
   * built.
   */
  private SkitchDomDocument mDocument;
  private SkitchDomVector mNode;
  /**
   * Bounds of the path after the view transform, read from the parsed path; transient, so it is
   * left out of Java serialization.
   */
  private transient RectF domBounds;

  public AddMarkerOperation(ActiveElement activeElement, ViewTransform transform, SkitchDomDocument domDocument) {
    // Only transform and document are checked here; activeElement is used without a check.
    if (transform == null || domDocument == null) {
      throw new NullPointerException("document or transform  can not be null");
    }
    PathBuilder pathBuilder = activeElement.getEnumerablePath();
    float[] points = pathBuilder.getPoints();
    char[] verbs = pathBuilder.getVerbs();
    StringBuilder stringBuffer = new StringBuilder();
    int count = pathBuilder.getCoordinateCount();
    // Each 2D point takes two floats, and verbs are indexed by point, so verbs[i] belongs to
    // points[2i], points[2i+1].
    int points2D = count / 2;
    // path cannot be start from the marker, so is safe to set mPrev=0 and mCurrent=1;
    int mPrev = 0;
    // eg. verbs: [M,L,L,L,M,L,L,L,M,L]  points: [.,.,.,.,.,.,.,.,.,.,.,.]
    // first path: verbs[0,1,2,3] points[0,1,2,3]
    // second path: verbs[4,5,6,7] points[4,5,6,7]
    // thirs path: verbs[8,9] points[8,9]
    for (int mCurrent = 1; mCurrent < points2D; mCurrent++) {
      if (verbs[mCurrent] == 'M') {
        // A sub-path runs from mPrev up to, but not including, mCurrent. With an 'M' at point 4
        // and mPrev 0, this copies 8 floats starting at float 0.
        int nInputIndex = mPrev * 2;
        int nLength = (mCurrent - mPrev) * 2;
        float[] out = new float[nLength];
        System.arraycopy(points, nInputIndex, out, 0, nLength);
        PathSegment pathSegment = new PathSegment(out, 0, nLength / 2, 15);
        stringBuffer.append(pathSegment.toPath().toString()).append(" ");
        mPrev = mCurrent;
      }
    }
    // The last sub-path runs from the last 'M' to the end and has no 'M' after it, so it is copied
    // here. With 10 points and a last 'M' at 8, this copies 4 floats starting at float 16.
    int nInputIndex = mPrev * 2;
    int nLength = (points2D - mPrev) * 2;
    float[] out = new float[nLength];
    System.arraycopy(points, nInputIndex, out, 0, nLength);
    PathSegment pathSegment = new PathSegment(out, 0, nLength / 2, 15);
    stringBuffer.append(pathSegment.toPath().toString());
    PathBuilder holder = new PathBuilder();
    holder.parse(stringBuffer.toString());
    PathBuilder untransformed = new PathBuilder();
    untransformed.parse(holder.toString());
    // From here on, untransformed holds the path after the view transform has been applied,
    // despite its name.
    untransformed.applyTransform(transform);
    String path = untransformed.toString();
    mNode = new SkitchDomVectorImpl();
    mNode.setPath(path);
    float lineWidth = activeElement.getLineWidth();
    // The width is multiplied by the transform scale, like the path coordinates, so the stroke
    // keeps its drawn width relative to the path.
    mNode.setLineWidth(lineWidth * transform.getScale());
    mNode.setStrokeColor(activeElement.getStrokeColor());
    domBounds = untransformed.getBounds();
    mDocument = domDocument;
  }

  @Override
  public void apply() {
    if (mDocument != null && mNode != null) {
      mDocument.add(mNode);
    }
  }

  @Override
  public String getAnalyticsString() {
    return "marker";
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

  @Override
  public RectF getDomBounds() {
    return domBounds;
  }

  @Override
  public void unapply() {
    if (mDocument != null && mNode != null) {
      mDocument.remove(mNode);
    }
  }
}
