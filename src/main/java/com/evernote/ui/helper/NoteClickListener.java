/*
 * Click handler for note rows: it reads the row position from the view tag and passes it with the
 * view to the adapter's list fragment.
 */
package com.evernote.ui.helper;

import android.view.View;

import com.obnevio.evertask.R;

class NoteClickListener implements View.OnClickListener {
   final SnippetNoteListAdapter owner;

   NoteClickListener(SnippetNoteListAdapter adapter) {
      this.owner = adapter;
   }

   public void onClick(View view) {
      try {
         // The position is stored under the note_position tag key, and a view without that tag is
         // ignored.
         Integer position = (Integer)view.getTag(R.integer.note_position);
         if(position != null) {
            this.owner.listFragment.onNoteClicked(position, view);
            return;
         }
      } catch (Exception e) {
         // Failures are logged rather than thrown.
         SnippetNoteListAdapter.LOG.error("fillNoteContent/onClick - exception thrown: ", e);
      }

   }
}
