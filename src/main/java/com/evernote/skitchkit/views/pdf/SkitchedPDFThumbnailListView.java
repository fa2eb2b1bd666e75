/*
 * Thumbnail list that keeps a multipage document and a PDF producer in step with its adapter.
 * setPdfProducer builds a fresh adapter carrying the producer and any document already stored.
 * setMultipageDoc stores the document and passes it on to an existing adapter. Either call order
 * ends with the adapter holding both.
 */
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.views.DaltetroPDFThumbnailView;

import adapters.PDFThumbnailListAdapter;

import pdf.PdfProducer;

public class SkitchedPDFThumbnailListView extends DaltetroPDFThumbnailView {

	private SkitchMultipageDomDocument multipageDocument;
	public SkitchedPDFThumbnailListView(Context context) { super(context); }
	public SkitchedPDFThumbnailListView(Context context, AttributeSet attrs) { super(context, attrs); }
	public SkitchedPDFThumbnailListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
	public void setMultipageDoc(SkitchMultipageDomDocument multipageDoc) {
		this.multipageDocument = multipageDoc;
		// Assumes any adapter already set is a PDFThumbnailListAdapter; before setPdfProducer it
		// is null and the document is only stored.
		PDFThumbnailListAdapter adapter = (PDFThumbnailListAdapter)getAdapter();
		if(adapter != null) {
			adapter.setMultipageDocument(multipageDoc);
		}
	}
	@Override
	public void setPdfProducer(PdfProducer pdfProducer) throws Exception {
		PDFThumbnailListAdapter adapter = new PDFThumbnailListAdapter(getContext());
		adapter.setPdfProducer(pdfProducer);

		if(multipageDocument != null) adapter.setMultipageDocument(multipageDocument);

		setAdapter(adapter);
	}
}
