/*
 * Wraps a Task so that its compute step runs on an AsyncTask and its result or exception goes to
 * the same Task's onTaskFinished. Each execute call builds a new AsyncTask, so the same wrapper
 * can be run again.
 */
package com.evernote.asynctask;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class GenericAsyncTask<Result> {

  protected Task<Result> callback;

  public GenericAsyncTask(Task<Result> callback) {
    if (null == callback) {
      throw new IllegalArgumentException();
    }
    this.callback = callback;
  }

  public void execute(Executor executor) {
    try {
      final AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {

        Exception exception;

        @Override
        protected void onCancelled(Result result) {
          callback.onCancelled();
        }

        @Override
        protected Result doInBackground(Void... params) {
          try {
            return callback.compute();
          } catch (Exception e) {
            exception = e;
          }

          return null;
        }

        @Override
        protected void onPostExecute(Result result) {
          callback.onTaskFinished(exception, result);
        }

      };
      
      // A null executor falls back to AsyncTask.execute and its default executor.
      if (null != executor) {
        task.executeOnExecutor(executor);
      } else {
        task.execute();
      }
    } catch (Exception e) {
      // A failure while starting the task reaches onTaskFinished synchronously with a null result.
      callback.onTaskFinished(e, null);
    }
  }

}
