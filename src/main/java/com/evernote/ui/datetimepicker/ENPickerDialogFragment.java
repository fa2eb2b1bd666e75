/*
 * Builds the picker UI: a non-swipeable two-page pager with a date page and a time page, a tab
 * strip, and positive, negative and neutral buttons. The arguments supply the starting Calendar,
 * whether an original date exists and whether the neutral button shows. That Calendar is given to
 * both pages through PageSelectionListener and passed to onDateSet when the positive button is
 * tapped. Button taps go to a PickerCallback that the hosting activity sets after the fragment
 * exists; each handler ignores taps while it is unset.
 */
package com.evernote.ui.datetimepicker;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import logging.Logger2;

import com.astuetz.PagerSlidingTabStrip;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DateTimePagerAdapter;
import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;
import com.obnevio.evertask.R;

import java.util.Calendar;

public class ENPickerDialogFragment extends EvernoteFragment
{
  private static final Logger2 LOGS = new Logger2("ENPickerDialogFragment", null);

  public static final int PAGE_DATE = 0;
  /**
   * Set by the hosting activity after creation; may be null until then.
   */
  protected PickerCallback callback;

    /**
     * Filled by PageSelectionListener as the pager creates each page, so the page callbacks can
     * reach the other page.
     */
    TimePageFragment timePage;
    DatePageFragment datePage;

  private boolean isBrandNewReminder;

  /**
   * The one Calendar given to both pages and returned by the positive button.
   */
  Calendar selectedDate;

  PagerSlidingTabStrip tabStrip;

    private boolean showNeutralButton;

  View rootView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.date_picker_dialog_layout, null);
    this.tabStrip = ((PagerSlidingTabStrip)this.rootView.findViewById(R.id.page_indicator));
    Bundle extras = getArguments();
    boolean hasOriginalDate = false;
    if (extras != null) {
      // Only presence matters: it decides whether the negative button reads Remove.
      hasOriginalDate = extras.getSerializable("EXTRA_ORIGINAL_DATE") != null;
      if (extras.getSerializable("EXTRA_LAST_DATE") != null) {
        this.selectedDate = ((Calendar)extras.getSerializable("EXTRA_LAST_DATE"));
      }
      this.isBrandNewReminder = extras.getBoolean("EXTRA_IS_BRAND_NEW_REMINDER");
        showNeutralButton = (Boolean)extras.getSerializable("EXTRA_SHOW_NEUTRAL_BUTTON");
    }

    final CustomViewPager pager = (CustomViewPager)this.rootView.findViewById(R.id.date_time_view_pager);
      // The listener gets both the adapter and the pager so page callbacks can switch pages later.
      DateTimePagerAdapter PagerAdapter = new DateTimePagerAdapter(getFragmentManager());
      PagerAdapter.setListener(new PageSelectionListener(this, PagerAdapter, pager));

    pager.setAdapter(PagerAdapter);
    // With swiping off, the page changes only through the page callbacks or the tab strip.
    pager.setEnabledSwipe(false);

    this.tabStrip.setViewPager(pager);

    final Button positiveButton = (Button)this.rootView.findViewById(R.id.positive_button);
    positiveButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        if (ENPickerDialogFragment.this.callback != null)
          ENPickerDialogFragment.this.callback.onDateSet(ENPickerDialogFragment.this.selectedDate);
      }
    });
    final View parentL = (View)positiveButton.getParent();


    // enlarge the touch area of the positive button
    parentL.post(new Runnable()
    {
      @Override
      public void run() {
        Rect hitRect = new Rect();
        positiveButton.getHitRect(hitRect);
        hitRect.top -= 20;
        hitRect.bottom += 20;
        hitRect.right += 20;
        parentL.setTouchDelegate(new TouchDelegate(hitRect, positiveButton));
      }
    });
    final Button negativeButton = (Button)this.rootView.findViewById(R.id.negative_button);
    // Reads Remove only for an existing date with no neutral button, matching the activity's
    // removal branch in onNegativeClick.
    negativeButton.setText((hasOriginalDate) && (!showNeutralButton) ? R.string.remove : R.string.cancel);

    negativeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        if (ENPickerDialogFragment.this.callback != null)
          ENPickerDialogFragment.this.callback.onNegativeClick();
      }
    });
    final View parent = (View)negativeButton.getParent();

    // Same as for the positive button, but grows to the left instead of the right.
    parent.post(new Runnable()
    {
      @Override
      public void run() {
        Rect hitRect = new Rect();
        negativeButton.getHitRect(hitRect);
        hitRect.top -= 20;
        hitRect.bottom += 20;
        hitRect.left -= 20;
        parent.setTouchDelegate(new TouchDelegate(hitRect, negativeButton));
      }
    });
    final Button neutralButton = (Button)this.rootView.findViewById(R.id.neutral_button);
    // GONE also removes the neutral button's space from the layout.
    neutralButton.setVisibility(showNeutralButton ? View.VISIBLE : View.GONE);

    neutralButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ENPickerDialogFragment.this.callback != null)
          ENPickerDialogFragment.this.callback.onClear();
      }
    });
    return this.rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    Bundle extra = getArguments();

    Calendar checkDate = this.selectedDate;

    if (extra != null) {
      // Writes the current selection back into the arguments so a recreated fragment starts from
      // it as EXTRA_LAST_DATE; a null arguments bundle skips this.
      extra.putSerializable("EXTRA_LAST_DATE", checkDate);
      extra.putSerializable("EXTRA_IS_BRAND_NEW_REMINDER", Boolean.valueOf(this.isBrandNewReminder));
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public String getSubtitle()
  {
    return "ENPickerDialogFragment";
  }

  @Override
  public int getDialogId() {
    return 2250;
  }

  @Override
  protected String getFragmentName() {
    return "ENPickerDialogFragment";
  }

  /**
   * onNegativeClick, onDateSet and onClear match the negative, positive and neutral buttons.
   */
  public interface PickerCallback {
    public abstract void onNegativeClick();

    public abstract void onDateSet(Calendar paramCalendar);

    public abstract void onClear();
  }
}
