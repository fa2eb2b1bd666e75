package com.evernote.ui.note;

import android.content.Context;
import android.os.Bundle;

import com.obnevio.evertask.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SyvoTroInfo {

  public boolean isLaterDismissed;

  public String lastEditedUser;
  public long lastEditedTime;
  public boolean isLockable;
  private SimpleDateFormat dateFormat;
  private SimpleDateFormat fullDateFormat;

  public SyvoTroInfo(String noteGuid) {

  }

  public String getUpdatedText(Context context) {
    // The text falls back by what is known: no user gives the plain message, and a user with time
    // 0 gives the user-only message.
    if (lastEditedUser == null) {
      return context.getString(R.string.note_updated);
    } else if (lastEditedTime == 0) {
      return context.getString(R.string.note_updated_with_user, lastEditedUser);
    }
    Calendar currentTime = Calendar.getInstance();
    Calendar lastEditedDate = Calendar.getInstance();
    lastEditedDate.setTimeInMillis(lastEditedTime);
    // Today means the same year and the same day of year in the default time zone, so an edit just
    // before midnight yesterday uses the dated format.
    boolean isToday =
        lastEditedDate.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR) && lastEditedDate.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR);
    if (isToday) {
      if (dateFormat == null) {
        // Formatters are created lazily and reused, so this is not thread-safe; "h:mm" prints
        // minutes padded, e.g. 9:05 PM.
        dateFormat = new SimpleDateFormat("h:mm a");
      }
      String formatted = dateFormat.format(new Date(lastEditedTime));
      return context.getString(R.string.note_updated_with_user_time, lastEditedUser, formatted);
    } else {
      if (fullDateFormat == null) {
        // Edits from other days add the month, day and year before the time.
        fullDateFormat = new SimpleDateFormat("MMM d yyyy h:mm a");
      }
      String formatted = fullDateFormat.format(new Date(lastEditedTime));
      return context.getString(R.string.note_updated_with_user_date, lastEditedUser, formatted);
    }
  }

  public void restoreState(Bundle savedInstance) {
    isLockable = savedInstance.getBoolean("note_lockis_lockable");
    // The other fields are read only when isLockable is true; otherwise they keep their current
    // values.
    if (isLockable) {
      isLaterDismissed = savedInstance.getBoolean("note_lockupdate_later_dimissed");
      lastEditedUser = savedInstance.getString("note_locklast_edited_user");
      lastEditedTime = savedInstance.getLong("note_locklast_edited_time");
    }
  }

  public void saveState(Bundle outState) {
    outState.putBoolean("note_lockis_lockable", isLockable);
    // The key names must match restoreState exactly, and the extra fields are written only when
    // lockable, mirroring the read side.
    if (isLockable) {
      outState.putBoolean("note_lockupdate_later_dimissed", isLaterDismissed);
      outState.putString("note_locklast_edited_user", lastEditedUser);
      outState.putLong("note_locklast_edited_time", lastEditedTime);
    }
  }
}
