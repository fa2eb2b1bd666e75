package com.evernote.ui.note;

import android.view.MenuItem;

import io.reactivex.functions.Consumer;

/**
 * Logs the failure and disables the Save-as-template menu item.
 */
class MenuItemErrorConsumer implements Consumer {
   final CeNoteFragment fragment;
   final MenuItem item;

   MenuItemErrorConsumer(CeNoteFragment fragment, MenuItem item) {
      this.fragment = fragment;
      this.item = item;
   }

   @Override
   public void accept(Object value) throws Exception {
      Throwable error = (Throwable)value;
      CeNoteFragment.LOG20.error(error, null);
      this.fragment.updateSaveAsTemplateMenu(this.item, false);
   }
}
