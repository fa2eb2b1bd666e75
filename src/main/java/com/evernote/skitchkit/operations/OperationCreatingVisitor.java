/*
 * Turns the tool behind an active drawing into the undoable operation that commits it.
 * createOperation(ActiveDrawing) clears the previous result and lets the drawing call back the
 * matching execute method, then returns what that method stored in mOperation. The result is null
 * if the tool produces no operation. Many handlers first find the page under a gesture point
 * through the DocumentViewport, which sets mDocument and mViewToModelMatrix for building the
 * operation. So setPathFactory must be called before any drawing can produce an operation. Edit
 * tools that wrap an existing node build their operation from the tool alone.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.ActiveDrawing;
import com.evernote.skitchkit.views.active.ActiveElement;
import com.evernote.skitchkit.views.active.ArrowTool;
import com.evernote.skitchkit.views.active.CropTool;
import com.evernote.skitchkit.views.active.EllipseTool;
import com.evernote.skitchkit.views.active.EraserTool;
import com.evernote.skitchkit.views.active.FreehandTool;
import com.evernote.skitchkit.views.active.ImageTool;
import com.evernote.skitchkit.views.active.LineTool;
import com.evernote.skitchkit.views.active.PenTool;
import com.evernote.skitchkit.views.active.PixelateTool;
import com.evernote.skitchkit.views.active.PolygonEditTool;
import com.evernote.skitchkit.views.active.PolygonTool;
import com.evernote.skitchkit.views.active.RectTool;
import com.evernote.skitchkit.views.active.RoundRectTool;
import com.evernote.skitchkit.views.active.SelectionTool;
import com.evernote.skitchkit.views.active.ShapeTool;
import com.evernote.skitchkit.views.active.SmudgeTool;
import com.evernote.skitchkit.views.active.StampTool;
import com.evernote.skitchkit.views.active.TextTool;
import com.evernote.skitchkit.views.active.wetpen.WetPenTool;

import app.util2.DocumentViewport;
import transform.ViewTransform;
import render.RenderDelegate;

public class OperationCreatingVisitor implements OperationVisitor {

	/**
	 * Holds the result of the current callback; each handler overwrites it, and createOperation
	 * reads it right after the visit.
	 */
	private UndoableAction mOperation;
	private SkitchDomDocument mDocument;
    private ViewTransform mViewToModelMatrix; // grabbed during locateDocument(), and used to build operation
	private DocumentViewport mPathFactory;
	private RenderDelegate mTextFactory;

	private DaltetroActiveDrawingView mActiveDrawingView = null;

	public OperationCreatingVisitor(DaltetroActiveDrawingView drawingView) {
		mActiveDrawingView = drawingView;
	}

	private void locateDocument(float x, float y) {
		// The document and the inverse matrix come from the same page index, so an operation
		// always pairs a page with that page's own transform.
		int index = mPathFactory.pageIndexAt(x, y);
		mDocument = mPathFactory.getDocument(index);
        mViewToModelMatrix = mPathFactory.getInverseMatrix(index);
	}

	/**
	 * Maps the node's model-space frame into view space with the tool's model-to-view matrix, then
	 * finds the page under the mapped frame's top-left corner.
	 */
	private void locateStamp(SkitchDomStamp stamp, FreehandTool stampTool) {
		SkitchDomRect frame = stamp.getFrame();
		Matrix matrix = stampTool.getModelToViewMatrix();
		RectF rect = frame.getRectF();
		matrix.mapRect(rect);

		locateDocument(rect.left, rect.top);
	}

	@Override
	public void execute(PolygonEditTool shape) {
		mOperation = new PolygonOperation(shape);
	}
	
	@Override
	public void execute(CropTool tool) {
		mOperation = new EllipseEditOperation(tool);
	}

	@Override
	public void execute(EllipseTool ellipse) {
		// The page is chosen by where the gesture started, not where it ended.
		PointF firstTouch = ellipse.getFirstTouch();
		locateDocument(firstTouch.x, firstTouch.y);
		mOperation = new EllipseOperation(ellipse, mViewToModelMatrix, mDocument);
	}

	@Override
	public void execute(RectTool rect) {
		PointF firstTouch = rect.getFirstTouch();
		locateDocument(firstTouch.x, firstTouch.y);
		mOperation = new RectOperation(rect, mViewToModelMatrix, mDocument);
	}

	@Override
	public void execute(RoundRectTool roundRect) {
		PointF firstTouch = roundRect.getFirstTouch();
		locateDocument(firstTouch.x, firstTouch.y);
		mOperation = new RoundRectOperation(roundRect, mViewToModelMatrix, mDocument);
	}

	@Override
	public void execute(PolygonTool polygon) {
        mOperation = new LineEditOperation(polygon);
	}

	@Override
	public void execute(LineTool line) {
		SkitchDomPoint startPoint = line.getStartPoint();
		locateDocument(startPoint.getX(), startPoint.getY());
		mOperation = new LineOperation(line, mViewToModelMatrix, mDocument);
	}

	@Override
	public void execute(ArrowTool arrow) {
        // Arrow edits carry no document, so no page lookup is needed here.
        mOperation = new ArrowEditOperation(arrow, null);
	}

	@Override
	public void execute(SmudgeTool tool) {
		// The smudge operation gets this visitor so it can build further operations.
		mOperation = new SmudgeOperation(tool.getTarget(), this);
	}

	@Override
	public UndoableAction createStampOperation(final SkitchDomStamp stamp, final String hexColor, final Integer hexColorAsInt) {
		return new StampColorOperation(stamp, hexColor, hexColorAsInt);
	}

	@Override
	public UndoableAction createOperation(final SkitchDomNode node) {
		// The search starts at the page under the view origin and only scans forward. If no page
		// contains the node, the last page checked is used; if the start index is already past the
		// page count, the start page's document is used.
		int index = mPathFactory.pageIndexAt(0, 0);
        SkitchDomDocument document = mPathFactory.getDocument(index);
		for (; index < mPathFactory.getPageCount(); index++) {
			document = mPathFactory.getDocument(index);
			if (document.containsNode(node)) {
				return new NodeOperation(document, node);
			}
		}

		return new NodeOperation(document, node);
	}

	@Override
	public UndoableAction createOperation(final ActiveDrawing drawing) {
		// A null drawing, or no viewport set yet, yields null; mOperation is cleared first so a
		// stale result is never returned.
		if (drawing == null) {
			return null;
		}
		mOperation = null;
		if (mPathFactory == null) {
			return null;
		}
		drawing.acceptProducerVisitor(this);
		return mOperation;
	}

	@Override
	public void execute(ActiveElement poly) {
		float[] points = poly.getEnumerablePath().getPoints();
		// The path points are stored as x, y pairs, so at least two values are needed to locate
		// the page from the first pair; otherwise no operation is produced.
		if (points != null && points.length >= 2) {
			locateDocument(points[0], points[1]);
			mOperation = new AddMarkerOperation(poly, mViewToModelMatrix, mDocument);
		}
	}

	@Override
	public void execute(final StampTool stamp) {
		SkitchDomRect frame = stamp.getFrame();
		// The stamp frame's x and y are used as the view point for choosing the page.
		locateDocument(frame.getX(), frame.getY());
		mOperation = new StampOperation(stamp, mViewToModelMatrix, mDocument, mActiveDrawingView.getViewState().getStampPackLoader());
	}

	@Override
	public void execute(final SelectionTool tool) {
		locateStamp(tool.getWrappedNode(), tool);
		mOperation = new SelectionOperation(tool, mDocument);
	}

	@Override
	public void execute(final FreehandTool stampTool) {
		locateStamp(stampTool.getWrappedNode(), stampTool);
		FreehandOperation operation = new FreehandOperation(stampTool, mDocument);
		// Freehand edits of an existing node are built with canvas expansion turned off.
		operation.setExpandingCanvas(false);
		mOperation = operation;
	}

	@Override
	public void execute(PenTool penTool) {
		// The arrow's end point is preferred for choosing the page.
		PointF destination = new PointF(penTool.getEndX(), penTool.getEndY());
		if (!mPathFactory.selectAt(destination)) {
			// End point lies outside every document; use the start point instead
			destination.set(penTool.getStartX(), penTool.getStartY());
		}
		locateDocument(destination.x, destination.y);
		mOperation = new ArrowCreateOperation(penTool, mViewToModelMatrix, mDocument);
	}

	@Override
	public void visitBox(ActiveDrawing drawing) {}

	@Override
	public void execute(ShapeTool tool) {
		mOperation = new VectorPathEditOperation(tool);
	}

	/**
	 * Must be set before createOperation, which otherwise always returns null.
	 */
	public void setPathFactory(DocumentViewport pathFactory) {
		mPathFactory = pathFactory;
	}

	public void setTextFactory(RenderDelegate textFactory) {
		mTextFactory = textFactory;
	}

	@Override
	public void execute(ImageTool imageTool) {
		SkitchDomPoint point = imageTool.getOrigin();
		// If finding the page throws IllegalArgumentException, the handler calls createOperation
		// with the wrapped image node instead.
		try {
			locateDocument(point.getX(), point.getY());
			mOperation = new ImageOperation(imageTool, null, mTextFactory);
		} catch (IllegalArgumentException iae) {
			createOperation(imageTool.getWrappedNode());
		}
	}

	@Override
	public void visitWetPen(WetPenTool penTool) {
		mOperation = new WetPenOperation(penTool, mActiveDrawingView);
	}

	/**
	 * Produces no operation, so createOperation returns null for this tool.
	 */
	@Override
	public void execute(PixelateTool eraserTool) {

	}

	/**
	 * Produces no operation, so createOperation returns null for this tool.
	 */
	@Override
	public void execute(TextTool textTool) {

	}

	@Override
	public void execute(EraserTool eraserTool) {
		SkitchDomText text = eraserTool.getText();
		SkitchDomPoint point = eraserTool.getPoint();
		locateDocument(point.getX(), point.getY());
		// Text already on the located page becomes an edit of that text; otherwise new text is
		// added to that page.
		if (mDocument.containsNode(text)) {
			mOperation = new TextEditOperation(eraserTool, mActiveDrawingView);
		} else {
			SkitchDomText text1 = eraserTool.getText();
			mOperation = new AddTextOperation(text1, mDocument, mTextFactory);
		}
	}

}
