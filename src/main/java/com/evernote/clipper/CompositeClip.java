/*
 * Runs two clip strategies under one task: a full-page URL clip and then a local-file clip of the
 * same page. The inherited attempts counter picks the active child. Attempts 0–1 use the UrlClip
 * and attempts 2–3 use the LocalWebClip, so each child gets two tries. getLocalUrl, getTaskType
 * and isNonEmpty delegate to whichever child is current.
 */
package com.evernote.clipper;

import android.text.TextUtils;

import com.evernote.client.BaseAccount;

import app.tortavex.EnmlConverter;

import java.io.IOException;
import java.io.StringReader;

public class CompositeClip extends ClipTask {
   private final ClipTask[] clippers;

   /**
    * The parent mode is FULL_PAGE_AND_LOCAL. The child order fixes which strategy is tried first.
    */
   public CompositeClip(BaseAccount account, String accountName, String notebookGuid, String url, String resolvedUrl, String fileKey) {
      super(account, accountName, notebookGuid, url, ClipTask.ClipMode.FULL_PAGE_AND_LOCAL);
      this.clippers = new ClipTask[]{new UrlClip(account, accountName, notebookGuid, url, ClipTask.ClipMode.FULL_PAGE, resolvedUrl), new LocalWebClip(account, accountName, notebookGuid, url, fileKey)};
   }

   @Override
   public void prepare() throws Exception {
      for (ClipTask clipper : this.clippers) {
         clipper.prepare();
      }

   }

   @Override
   public int getPriority() {
      // Two attempts per child, so 4 for the two children here.
      return this.clippers.length * 2;
   }

   @Override
   public String getLocalUrl() {
      // Integer division maps the attempt number to a child. For example, attempt 3 gives 3 / 2 =
      // 1, the local clip.
      return this.clippers[this.attempts / 2].getLocalUrl();
   }

   @Override
   public String getTaskType() {
      return this.clippers[this.attempts / 2].getTaskType();
   }

   @Override
   public boolean isNonEmpty(String body) {
      if(this.clippers[this.attempts / 2] instanceof UrlClip) {
         boolean empty;

         try {
            StringReader reader = new StringReader(body);
            EnmlConverter converter = new EnmlConverter();
            CharSequence text = converter.toPlainText(reader);
            empty = TextUtils.isEmpty(text);
         } catch (IOException e) {
            return false;
         }
         return !empty;
      } else {
         return super.isNonEmpty(body);
      }
   }

}
