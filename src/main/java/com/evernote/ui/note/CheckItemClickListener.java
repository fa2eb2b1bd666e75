package com.evernote.ui.note;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evernote.ui.helper.AttachmentExportAdapter;
import com.obnevio.evertask.R;

class CheckItemClickListener implements AdapterView.OnItemClickListener {
  final AttachmentExportAdapter selector;

  CheckItemClickListener(SingleNoteFragment fragment, AttachmentExportAdapter attachmentExportAdapter) {
    this.selector = attachmentExportAdapter;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    ((CheckBox) view.findViewById(R.id.check)).toggle();
    // The same position is toggled in the adapter, so its selection state matches the checkbox
    // just flipped in the row view.
    this.selector.toggleSelected(position);
  }
}
