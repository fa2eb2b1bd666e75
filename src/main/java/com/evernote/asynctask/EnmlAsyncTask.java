/*
 * Runs note repair on an AsyncTask and reports the result to a TaskCallback on the main thread.
 * Both methods heal a note by guid, optionally update its state bits and send an ordered broadcast
 * carrying the guid, then pass any caught exception to onTaskFinished with a null result.
 * repairNote uses the account given to the constructor and also passes a notebook guid, while
 * repairNoteForAccount uses the account passed in.
 */
package com.evernote.asynctask;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.broadcast.ContextDeviceKt;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.android.edam.note.repair.NoteHealer;
import com.evernote.client.BaseAccount;

/**
 * Repairs notes in the background and reports the outcome to a callback.
 */
public class EnmlAsyncTask {

  static {
    Logger2.forClass(EnmlAsyncTask.class);
  }

  /**
   * Receives onCancelled for a cancelled task and onTaskFinished otherwise. The constructor does
   * not check it for null.
   */
  @NonNull
  protected TaskCallback listener;
  protected final BaseAccount account;

  public EnmlAsyncTask(@NonNull BaseAccount account, TaskCallback callback) {
    int crashCount = Evernote.svgCrashCount;
    this.listener = callback;
    this.account = account;
  }

  public void repairNote(final String guid, final boolean inBusiness, final boolean showFeedback,
      final String notebookGuid) {
    try {
      new AsyncTask<Void, Void, Void>() {

        // Set on the background thread and read in onPostExecute, which AsyncTask runs only after
        // doInBackground returns.
        Exception exception;

        @Override
        protected void onCancelled() {
          listener.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... args) {
          try {
            NoteHealer.healNote(account, guid, inBusiness, notebookGuid);
            // Feedback is given only when healing returned without throwing, because an exception
            // jumps straight to the catch.
            if (showFeedback) {
              account.getNoteHelper().updateNoteStateMaskBits(guid, inBusiness, 0, 3);

              final Intent i = new Intent("com.obnevio.action.CORRUPTION_CLEARED");
              i.putExtra("guid", guid);
              ContextDeviceKt.sendOrderedEvernoteBroadcast(Evernote.getAppContext(), i);
            }
          } catch (Exception e) {
            exception = e;
          }
          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
          // exception is null on success, so callers tell success from failure by that argument
          // alone.
          listener.onTaskFinished(exception, null);
        }

      }.execute();
    } catch (Exception e) {
      // If starting the task throws, the listener is told synchronously on the calling thread.
      listener.onTaskFinished(e, null);
    }
  }

  public void repairNoteForAccount(final BaseAccount targetAccount, final String guid, final boolean inBusiness, final boolean showFeedback) {
    try {
      new AsyncTask<Void, Void, Void>() {

        Exception exception;

        @Override
        protected void onCancelled() {
          listener.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
          try {
            // Healing and the feedback lookup both use targetAccount.
            NoteHealer.healNoteForAccount(targetAccount, guid, inBusiness);
            if (showFeedback) {
              targetAccount.getNoteHelper().updateNoteStateMaskBits(guid, inBusiness, 0, 3);
              Intent i = new Intent("com.obnevio.action.CORRUPTION_CLEARED");
              i.putExtra("guid", guid);
              ContextDeviceKt.sendOrderedEvernoteBroadcast(Evernote.getAppContext(), i);
            }
          } catch (Exception e) {
            exception = e;
          }

          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
          listener.onTaskFinished(exception, null);
        }

      }.execute();
    } catch (Exception e) {
      listener.onTaskFinished(e, null);
    }
  }

}
