/*
 * Converts links in a piece of text with a LinkConverter on a background AsyncTask and hands the
 * resulting SpannableStringBuilder to a callback on the main thread. If the converter throws, the
 * exception is passed as the first callback argument with a null result, and a cancelled task
 * calls onCancelled instead.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;

import com.evernote.client.BaseAccount;
import com.evernote.note.composer.LinkConverter;

public class EvernoteLinkConversionAsyncTask {
  
  protected final TaskCallback<SpannableStringBuilder> callback;
  protected final LinkConverter converter;
  
  public EvernoteLinkConversionAsyncTask(BaseAccount account, Context context, TaskCallback<SpannableStringBuilder> callback) {
    // context must be non-null but is never kept. Only the account is used, to build the
    // converter.
    if (null == context) {
      throw new IllegalArgumentException();
    }
    
    this.callback = callback;
    this.converter = new LinkConverter(account);
  }

  public void convertLinks(final CharSequence text) {
    try {
      new AsyncTask<Void, Void, SpannableStringBuilder>() {

        Exception exception;

        @Override
        protected void onCancelled() {
          callback.onCancelled();
        }

        @Override
        protected SpannableStringBuilder doInBackground(Void... params) {
          try {
            return converter.convert(text);
          } catch (Exception e) {
            exception = e;
          }

          return null;
        }

        @Override
        protected void onPostExecute(SpannableStringBuilder result) {
          // result is null whenever exception is set.
          callback.onTaskFinished(exception, result);
        }

      }.execute();
    } catch (Exception e) {
      // If starting the task throws, the callback is told synchronously on the calling thread.
      callback.onTaskFinished(e, null);
    }
  }

}
