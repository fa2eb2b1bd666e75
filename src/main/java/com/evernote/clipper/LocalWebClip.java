/*
 * Clip strategy that works from a page already saved on the device. The HTML lives in a cache file
 * named by a key: writeLocalFile creates it, and prepare deletes it, failing if it cannot.
 * ClipDraftThread writes such a file under a random UUID for selection clips. The task type is the
 * user agent looked up with no URL.
 */
package com.evernote.clipper;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;

import logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LocalWebClip extends ClipTask {
   /**
    * Log used by writeLocalFile when the file cannot be written.
    */
   protected static final Logger2 LOG3 = new Logger2(LocalWebClip.class.getSimpleName(), null);
   protected String description;
   protected final String fileKey;

   public LocalWebClip(BaseAccount account, String accountName, String notebookGuid, String title, String fileKey) {
      super(account, accountName, notebookGuid, title, ClipTask.ClipMode.LOCAL);
      this.fileKey = fileKey;
      this.description = "local file";
   }

   /**
    * Path only, with nothing created: <cacheDir>/local-web-clipper/<fileKey>.html.
    */
   public static File localFile(String fileKey) {
      return new File(new File(Evernote.getAppContext().getCacheDir(), "local-web-clipper"), fileKey + ".html");
   }

   /**
    * Overwrites the file with the title bytes (when non-empty) followed by the content, using the
    * platform default charset. I/O failures, including failure to create the directory or file,
    * are logged and not passed to the caller.
    */
   public static void writeLocalFile(String fileKey, String title, CharSequence content) {
      File file = localFile(fileKey);
      File dir = file.getParentFile();
      OutputStream os = null;

      try {
         if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException();
         }
         if (!file.exists() && !file.createNewFile()) {
            throw new IOException();
         }
         os = new FileOutputStream(file);
         if (!TextUtils.isEmpty(title)) {
            os.write(title.getBytes());
         }
         // Only the first 10 characters, or fewer for short content, are checked. For example,
         // "<p>hi</p>" does not start with "<html>", so it is wrapped. Empty content is also
         // wrapped, giving an empty body.
         int min = Math.min(10, content.length());
         // wrap the content in a html document unless it already starts as one
         boolean wrap = !content.subSequence(0, min).toString().startsWith("<html>");
         if (wrap) {
            os.write("<html><head></head><body>".getBytes());
         }
         int length = content.length();
         int end;
         // Written in 4096-character chunks. A length of 10000 gives the ranges 0–4096, 4096–8192
         // and 8192–10000.
         for (int start = 0; start < length; start = end) {
            end = Math.min(start + 4096, length);
            os.write(content.subSequence(start, end).toString().getBytes());
         }
         if (wrap) {
            os.write("</body></html>".getBytes());
         }
         os.flush();
      } catch (IOException e) {
         LOG3.error("Could not write local clip info", e);
      } finally {
         if (os != null) {
            try {
               os.close();
            } catch (IOException ignored) {
            }
         }
      }
   }

   @Override
   public void prepare() throws IOException {
      if(!localFile(this.fileKey).delete()) {
         throw new IOException("could not delete file");
      }
   }

   @Override
   @Nullable
   public String getTaskType() {
      return WebClipUtils.getUserAgent(null);
   }
}
