package com.evernote.ui.note;

import android.view.MenuItem;

import io.reactivex.functions.Consumer;

/**
 * Applies the template-availability result to the Save-as-template menu item.
 */
class MenuItemUpdateConsumer implements Consumer {
   final CeNoteFragment fragment;
   final MenuItem item;

   MenuItemUpdateConsumer(CeNoteFragment fragment, MenuItem item) {
      this.fragment = fragment;
      this.item = item;
   }

   @Override
   public void accept(Object value) throws Exception {
      this.fragment.updateSaveAsTemplateMenu(this.item, (Boolean)value);
   }
}
