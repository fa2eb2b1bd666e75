package com.evernote.ui.markup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

/**
 * PDF annotation entry (action "com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION", data = a temporary
 * copy of the PDF). This version has no PDF annotation editor: it hands the copy to a PDF viewer
 * on the device and returns RESULT_CANCELED, so the note is left unchanged.
 */
public class MarkupPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        if (source != null && source.getData() != null) {
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(source.getData(), source.getType() != null ? source.getType() : "application/pdf");
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(view);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShortMessage(R.string.operation_failed);
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
