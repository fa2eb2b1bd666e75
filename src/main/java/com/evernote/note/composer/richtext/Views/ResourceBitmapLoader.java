/*
 * Loads the scaled bitmap of a block's attachment when run, then posts a second task to the
 * block's handler that puts the bitmap into the image view. If no bitmap is returned, nothing is
 * posted and the image is left as it was. Failures in loading or in setting the image are each
 * logged and passed to the crash reporter instead of being thrown.
 */
package com.evernote.note.composer.richtext.Views;

import android.graphics.Bitmap;

import com.evernote.note.composer.Attachment;
import com.evernote.util.CrashReporter;

class ResourceBitmapLoader implements Runnable {
   final ResourceViewGroup group;

   ResourceBitmapLoader(ResourceViewGroup group) {
      this.group = group;
   }

   @Override
   public void run() {
      try {
         Attachment attachment = this.group.attachment;
         // The flag passed tells getScaledBitmap whether the attachment has an ink signature.
         final Bitmap bitmap = attachment.getScaledBitmap(attachment.mInkSignature != null);
         if(bitmap != null) {
            // The bitmap is captured as final so that the posted task can use it later on the
            // handler's thread.
            this.group.handler.post(new Runnable() {
               @Override
               public void run() {
                  try {
                     ResourceBitmapLoader.this.group.imageView.setImageBitmap(bitmap);
                  } catch (Exception e) {
                     ResourceViewGroup.log.error("initWithRes :: setting bitmap failed", e);
                     CrashReporter.reportException(e);
                  }

               }
            });
         }
      } catch (Exception e) {
         ResourceViewGroup.log.error("initWithRes", e);
         CrashReporter.reportException(e);
      }

   }
}
