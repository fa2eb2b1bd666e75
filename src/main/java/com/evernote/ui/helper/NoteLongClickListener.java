/*
 * Long-click handler for tagged note views that forwards the long click to the view's parent.
 */
package com.evernote.ui.helper;

import android.view.View;

import com.obnevio.evertask.R;

class NoteLongClickListener implements View.OnLongClickListener {
   NoteLongClickListener(SnippetNoteListAdapter adapter) {
   }

   public boolean onLongClick(View view) {
      try {
         Integer position = (Integer)view.getTag(R.integer.note_position);
         // Returning false for an untagged view leaves the long click unhandled.
         if(position == null) {
            return false;
         }

         ((View)view.getParent()).performLongClick();
      } catch (Exception e) {
         SnippetNoteListAdapter.LOG.error("fillNoteContent/onLongClick - exception thrown: ", e);
      }

      // This is also reached after a logged exception, so the event counts as handled.
      return true;
   }
}
