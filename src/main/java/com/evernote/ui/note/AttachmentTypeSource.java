package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.AttachmentExportAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;

class AttachmentTypeSource implements ObservableOnSubscribe<Boolean> {
   final CeNoteFragment fragment;

   AttachmentTypeSource(CeNoteFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
      ArrayList<Attachment> attachments = new ArrayList<>();
      ArrayList<AttachmentExportAdapter.ExportItem> exportItems = new ArrayList<>();
      this.fragment.addUnsavedResources(attachments, exportItems);
      boolean hasKnownType = false;
      Iterator<Attachment> iterator = attachments.iterator();

      while(true) {
         // The flag is copied on each pass, so the value emitted is the one reached when the
         // iterator runs out; an empty list emits false.
         boolean result = hasKnownType;
         if (!iterator.hasNext()) {
            emitter.onNext(result);
            return;
         }

         Attachment attachment = iterator.next();
         // Null entries are skipped. Unlike AttachmentCheckSource, types 1 and 4 count as a match
         // here.
         if (attachment != null) {
            int type = attachment.mType;
            if (type >= 0 && type <= 12) {
               hasKnownType = true;
            }
         }
      }
   }
}
