/*
 * Draws a document's annotations on top of a PDF thumbnail. A private CanvasModel holds the
 * document and, on each measure, the view size. From that size it yields the model-to-view
 * transform that is handed to a CanvasRenderer. onDraw then renders the document onto the canvas
 * after the thumbnail itself is drawn. setDocument swaps the document and redraws.
 */
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.canvas.CanvasModel;

import com.evernote.pdf.views.PDFThumbnailView;
import com.evernote.skitchkit.models.SkitchDomDocument;

import graphics.StrokePaint;
import transform.ViewTransform;

import stamps.StampPackData;

import stamps.StampPackLoaderImpl;

import render.CanvasRenderer;
import render.RenderDelegate;

public class SkitchedPDFThumbnailView extends PDFThumbnailView {
	
	private RenderDelegate renderer;

	protected StrokePaint paint;
	private CanvasModel documentModel;

	public SkitchedPDFThumbnailView(Context context) {
		super(context);
		initialize(context);
	}
	public SkitchedPDFThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	public SkitchedPDFThumbnailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}


	/**
	 * Each view gets its own renderer, set up with an anti-aliased paint, a background color of 0
	 * and stamp data loaded from the app resources so stamps in the document can be drawn.
	 */
	private void initialize(Context context) {
		documentModel = new CanvasModel();

		// create a paint with default, reasonable settings.
		paint = new StrokePaint();
		paint.setAntiAlias(true);

		CanvasRenderer canvasRenderer = new CanvasRenderer();
		renderer = canvasRenderer;
		canvasRenderer.setStrokePaint(paint);
		((CanvasRenderer)renderer).setBackgroundColor(0);
		StampPackLoaderImpl stampPackLoader = new StampPackLoaderImpl(context.getResources());
		StampPackData packData = stampPackLoader.getStampPackData();
		((CanvasRenderer)renderer).setStampPackData(packData);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The thumbnail is drawn first so annotations land on top; while no document is set,
		// nothing more is drawn.
		super.onDraw(canvas);
		if(documentModel.getDocument() != null) {
			((CanvasRenderer)renderer).setCanvas(canvas);
			SkitchDomDocument document = documentModel.getDocument();
			((CanvasRenderer)renderer).drawDocument(document, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		// The model receives the measured size before its transform is read, so the renderer's
		// transform and screen size come from the same measure pass.
		documentModel.setScreenWidthAndHeight(getMeasuredWidth(),getMeasuredHeight());
		ViewTransform viewTransform= documentModel.getModelToViewTransform();
		((CanvasRenderer)renderer).setViewTransform(viewTransform);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		((CanvasRenderer)renderer).setScreenSize(width, height);
	}
	public void setDocument(SkitchDomDocument document) { 
		documentModel.setDocument(document);
		// Schedules onDraw so the new document appears.
		invalidate();
	}
}
