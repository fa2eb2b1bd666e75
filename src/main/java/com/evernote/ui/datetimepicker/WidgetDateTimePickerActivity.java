/*
 * Runs the date/time picker for a note reminder started from a widget and applies the change
 * directly instead of returning a result. It reads the note guid from the intent or saved state
 * and closes with a failure toast if it is empty. After super.onCreate has built the picker, it
 * swaps the callback for one that sends a CHANGE_REMINDER_DATE job to ReminderService with the
 * account, guid and new due date. A due date of 0 removes the reminder date.
 */
package com.evernote.ui.datetimepicker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import logging.Logger2;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.ReminderService;
import com.evernote.messages.CardProducer;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.util.Calendar;

public class WidgetDateTimePickerActivity extends DateTimePickerActivity
{
  protected static final Logger2 LOG11 = new Logger2("WidgetDateTimePickerActivity", null);

  protected String noteGuid;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the base activity sees the widget origin during its own setup.
    this.mShowDialogCallOrigin = CardProducer.CardTrigger.FROM_WIDGET;

    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (intent != null) {
      this.noteGuid = intent.getStringExtra("EXTRA_NOTE_GUID");
    }

    if (savedInstanceState != null) {
      this.noteGuid = savedInstanceState.getString("SI_NOTE_GUID", this.noteGuid);
    }

    // Without a guid there is no reminder to change.
    if (TextUtils.isEmpty(this.noteGuid)) {
      ToastUtils.showMessageWithGravity(R.string.operation_failed, 1, 0);
      finish();
      return;
    }

    getWindow().addFlags(524288);

    if ((this.mMainFragment == null) || (!(this.mMainFragment instanceof ENPickerDialogFragment))) {
      return;
    }

    ENPickerDialogFragment pickerFragment = (ENPickerDialogFragment)this.mMainFragment;




      // Replaces the callback that super.onCreate installed, so no activity result is set here.
      pickerFragment.callback = new ENPickerDialogFragment.PickerCallback()
    {

      // Queues the change as background work; the activity does not wait for it to finish.
      private void rescheduleReminder(long newDueDate)
      {
        Intent intent = new Intent("com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE");

        AppComponents.accountManager().putAccountInIntent(intent, WidgetDateTimePickerActivity.this.getAccount());
        intent.putExtra("EXTRA_REMINDER_NOTE_GUID", WidgetDateTimePickerActivity.this.noteGuid);
        intent.putExtra("EXTRA_REMINDER_NEW_DUE_DATE", newDueDate);

        int flags = ReminderService.NO_FLAGS;

        EvernoteJobIntentService.enqueueWork(ReminderService.class, intent);
      }

      @Override
      public void onNegativeClick()
      {
        try {
          // Removes a date only if the reminder had one; otherwise this just closes.
          if (WidgetDateTimePickerActivity.this.reminderDate > 0L) {
            WidgetDateTimePickerActivity.LOG11.info("removing date on reminder", null);
            rescheduleReminder(0L);
          }
        }
        catch (Exception exc) {
          WidgetDateTimePickerActivity.LOG11.error("cancelPressed", exc);
        }
        finish();
      }

      @Override
      public void onDateSet(Calendar cal)
      {
        try {
          cal.set(Calendar.MILLISECOND, 0);
          cal.set(Calendar.SECOND, 0);
          WidgetDateTimePickerActivity.LOG11.info("got set time of: " + cal.toString(), null);

          long newDueDate = cal.getTime().getTime();

          // Both sides are in milliseconds and the new time is minute-aligned, so an unchanged
          // minute-aligned original compares equal and skips the job.
          if (WidgetDateTimePickerActivity.this.reminderDate == newDueDate) {
            WidgetDateTimePickerActivity.LOG11.info("time not changed", null);
            finish();
            return;
          }

          rescheduleReminder(newDueDate);
        } catch (Exception exc) {
          WidgetDateTimePickerActivity.LOG11.error("dateTimePicked", exc);
        }
        finish();
      }

      @Override
      public void onClear()
      {
      }
    };
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // An empty guid is not saved, so recreation falls back to the intent's value.
    if (!TextUtils.isEmpty(this.noteGuid))
      outState.putString("SI_NOTE_GUID", this.noteGuid);
  }
}
