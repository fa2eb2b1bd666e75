/*
 * Hosts the date/time picker fragment as an activity and returns the chosen reminder time to the
 * caller. The starting date and neutral-button flag come from the intent, or from saved state
 * after recreation, and createFragment turns them into the fragment's arguments. After the
 * fragment exists, onCreate installs a callback that maps each picker button to an activity result
 * and finishes. Results carry the new date and the original date in milliseconds, with 0 meaning
 * no date.
 */
package com.evernote.ui.datetimepicker;

import android.content.Intent;
import android.os.Bundle;

import logging.Logger2;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerActivity extends EvernoteFragmentActivity
{
  protected static final Logger2 LOG = new Logger2("DateTimePickerActivity", null);


  /**
   * Milliseconds of the existing reminder; 0 means the picker opened for a new reminder.
   */
  protected long reminderDate = 0L;

  private boolean showNeutralButton;

  @Override
  public EvernoteFragment createFragment() {

    Date chosenDate = null;
    // Only a positive value counts as an existing date.
    if (this.reminderDate > 0L)
      chosenDate = new Date(reminderDate);
    boolean showNeutralButton = this.showNeutralButton;
    int currentPage = ENPickerDialogFragment.PAGE_DATE;

    Calendar chosen = Calendar.getInstance();
    if (chosenDate != null) {
      chosen.setTime(chosenDate);
    } else {
      // With no date the picker starts one day from now; for example, opened at 9:30 it shows
      // tomorrow at 9:30.
      chosen.add(Calendar.DAY_OF_MONTH, 1);
    }

    Bundle params = new Bundle();
    // EXTRA_ORIGINAL_DATE is present only for an existing reminder, and the fragment uses its
    // presence to label the negative button Remove.
    if (chosenDate != null) {
      params.putSerializable("EXTRA_ORIGINAL_DATE", chosen);
    } else {
      params.putSerializable("EXTRA_IS_BRAND_NEW_REMINDER", Boolean.TRUE);
    }
    params.putSerializable("EXTRA_LAST_DATE", chosen);
    params.putSerializable("EXTRA_SHOW_NEUTRAL_BUTTON", showNeutralButton);

    ENPickerDialogFragment pickerFragment = new ENPickerDialogFragment();
    pickerFragment.setArguments(params);
    return pickerFragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.date_time_picker_activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    final Intent resultIntent = new Intent();


    // Both fields are filled before super.onCreate; createFragment reads them to build the
    // picker's arguments.
    this.reminderDate = 0L;

    Intent intent = getIntent();

    if (intent != null) {
      this.reminderDate = intent.getLongExtra("EXTRA_DATE", 0L);
      showNeutralButton = intent.getBooleanExtra("EXTRA_SHOW_NEUTRAL_BUTTON", false);
    }

    // Saved values win over the intent's after recreation, since onSaveInstanceState stores both.
    if (savedInstanceState != null) {
      this.reminderDate = savedInstanceState.getLong("SI_ORIGINAL_DATE", this.reminderDate);
      showNeutralButton = savedInstanceState.getBoolean("SI_SHOW_NEUTRAL_BUTTON", false);
    }

    super.onCreate(savedInstanceState);

    // The callback can only be attached if the main fragment is the picker.
    if ((this.mMainFragment == null) || (!(this.mMainFragment instanceof ENPickerDialogFragment))) {
      return;
    }

    ENPickerDialogFragment enPickerDialogFragment = (ENPickerDialogFragment)this.mMainFragment;


    /**
     * The Picker activity has a single callback for each button.
     */
    enPickerDialogFragment.callback = new ENPickerDialogFragment.PickerCallback()
    {
      @Override
      public void onNegativeClick() {
        // Mirrors the fragment's button label: an existing date without a neutral button means
        // Remove, so the result clears the date; otherwise the button means Cancel.
        if ((DateTimePickerActivity.this.reminderDate > 0L) && !showNeutralButton) {
          LOG.info("removing reminder date...", null);
          resultIntent.putExtra("EXTRA_RESULT_DATE", 0L);
          resultIntent.putExtra("EXTRA_RESULT_ORIGINAL_DATE", 0L);

          // -1 is Activity.RESULT_OK, and the zero dates tell the caller the reminder was removed.
          setResult(-1, resultIntent); // NOTE: received at onActivityResult in caller code
        } else {
          LOG.info("cancel pressed...", null);
          // 0 is Activity.RESULT_CANCELED, with no data.
          setResult(0);
        }
        finish();
      }

      @Override
      public void onDateSet(Calendar cal) {
        // Drops seconds and milliseconds so the returned time lies on a whole minute.
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        LOG.info("got set time of: " + cal.toString(), null);
        resultIntent.putExtra("EXTRA_RESULT_DATE", cal.getTimeInMillis());
        // The original date goes back too so the caller can compare old and new.
        resultIntent.putExtra("EXTRA_RESULT_ORIGINAL_DATE", DateTimePickerActivity.this.reminderDate);

        setResult(-1, resultIntent); // NOTE: received at onActivityResult in caller code

        finish();
      }

      @Override
      public void onClear() {
        LOG.info("clear reminder date...", null);
        resultIntent.putExtra("EXTRA_RESULT_DATE", 0L);
        resultIntent.putExtra("EXTRA_RESULT_ORIGINAL_DATE", 0L);

        setResult(-1, resultIntent); // NOTE: received at onActivityResult in caller code
        finish();
      }
    };
  }

  @Override
  public String getGAName() {
    return "DateTimePickerActivity";
  }

  @Override
  public boolean isPinLockable() {
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    Tracker.trackPageView("/datePicker");
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);


    // Read back in onCreate so a recreated activity keeps its starting date and button mode.
    outState.putLong("SI_ORIGINAL_DATE", this.reminderDate);
    outState.putBoolean("SI_SHOW_NEUTRAL_BUTTON", this.showNeutralButton);
  }
}
