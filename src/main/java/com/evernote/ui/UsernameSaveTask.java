/*
 * Saves the username typed in the profile screen in the background, then reports the outcome and
 * closes the activity. compute commits any pending profile change, validates the name, saves it,
 * and requests a sync whatever the outcome. onFailure receives the error and the saved name. It
 * shows a toast on failure or when the name was too long, updates local account info on success,
 * and in both cases broadcasts USER_SYNC and finishes.
 */
package com.evernote.ui;

import android.content.Intent;

import app.broadcast.ContextDeviceKt;

import com.evernote.Evernote;
import com.evernote.asynctask.Task;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.util.regex.Pattern;

class UsernameSaveTask implements Task {
  final ProfileActivity profileActivity;

  UsernameSaveTask(ProfileActivity activity) {
    this.profileActivity = activity;
  }

  @Override
  public Object compute() throws Exception {
    String username = androidx.appcompat.view.menu.a_2.textOf(this.profileActivity.usernameField);
    try {
      if (this.profileActivity.pendingChange != null) {
        // A pending change is committed first. If that throws, the name isn't saved, but the sync
        // in finally still runs.
        this.profileActivity.commitPendingChange();
      }
      // The pattern rejects control, line-separator and paragraph-separator characters and also
      // limits the length to 1 through 255.
      boolean valid = username.length() >= 1 && username.length() <= 255
          && Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$").matcher(username).matches();
      if (valid) {
        this.profileActivity.getAccount().profile().updateUsername(username, this.profileActivity.profileExtras);
      } else {
        // Empty names and names of 255 characters or fewer that contain forbidden characters fail
        // with IllegalArgumentException. Longer names are cut to 255 and checked again.
        if (username.length() <= 255) {
          throw new IllegalArgumentException();
        }
        // Overlong names are saved truncated
        username = username.substring(0, 255);
        if (!Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$").matcher(username).matches()) {
          throw new IllegalArgumentException();
        }
        this.profileActivity.getAccount().profile().updateUsername(username, this.profileActivity.profileExtras);
      }
    } finally {
      // The sync request is in finally, so it runs after a save and after any exception above.
      SyncService.requestSync(EvernoteService.getSessionForAccount(this.profileActivity.getAccount()));
    }
    // The returned name may be the truncated one, and onFailure stores whatever is returned.
    return username;
  }

  @Override
  public void onFailure(Exception error, Object result) {
    String username = (String) result;
    if (!this.profileActivity.isFinishing() && !this.profileActivity.stopped) {
      this.profileActivity.progressDialog.dismiss();
    }
    // With no result, the field text is used, so the error message below can still check its
    // length.
    if (username == null) {
      username = androidx.appcompat.view.menu.a_2.textOf(this.profileActivity.usernameField);
    }

    if (error != null) {
      ProfileActivity.LOG.error("Failed to commit new profile info to server", error);
      if (!this.profileActivity.isFinishing() && !this.profileActivity.stopped) {
        // An IllegalArgumentException with an empty name gives the too-short message with N set to
        // 1. Any other IllegalArgumentException gives invalid_username. Every other error gives
        // profile_error.
        String message = error instanceof IllegalArgumentException ? username.length()
                <
                1 ?
                this.profileActivity.pluralFormatter
                    .format(R.string.plural_username_too_short,
                        "N",
                        Integer.toString(1)) :
                Evernote.getAppContext().getString(R.string.invalid_username) :
                Evernote.getAppContext().getString(R.string.profile_error);
        ToastUtils.showText(message, 1);
      }
      ContextDeviceKt.sendEvernoteBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.USER_SYNC"));
      // A failed save still broadcasts USER_SYNC and closes the screen.
      this.profileActivity.finish();
      return;
    }

    // Warns when the trimmed field text exceeds 255 characters, the limit used when saving.
    if (this.profileActivity.usernameField.getText().toString().trim().length() > 255) {
      ToastUtils.showText(this.profileActivity.pluralFormatter
              .format(R.string.plural_username_too_long,
                  "N",
                  Integer.toString(255)),
          1);
      ProfileActivity.LOG.warn("Setting display name to truncated username", null);
    }

    // Local account info gets the saved name, which may be the truncated one.
    this.profileActivity.getAccount().info().setUsername(username, true);
    ContextDeviceKt.sendEvernoteBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.USER_SYNC"));
    this.profileActivity.finish();
  }

  @Override
  public void onStart() {
  }
}
