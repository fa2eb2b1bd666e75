/*
 * Shows a month calendar under a header of year, date and time for one Calendar, which is given
 * through setDate along with a listener. Nothing is drawn until the Calendar is set and
 * onCreateView has bound the views, so the two may run in either order, and the later one does the
 * first full refresh. Picking a day writes the year, month and day into that same Calendar object,
 * redraws the date part of the header and tells the listener.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.evertask.R;

import java.util.Calendar;

import logging.Logger2;
import app.broadcast.ContextResourcesKt;

public class DatePageFragment extends EvernoteFragment
{
	static
	{
		new Logger2("DatePageFragment", null);
	}

	MaterialCalendarView calendarView;
	TextView dateText;
	TextView yearText;
	TextView timeText;
	View rootView;
	protected DatePageListener listener;
	Calendar selectedDate = null;
	private boolean ready;

	public interface DatePageListener
	{
		void onDateSelected();

		void onTimeClicked();
	}

	/**
	 * Guards every view access: it is true only once setDate has given a non-null Calendar and
	 * onCreateView has set ready.
	 */
	private boolean isReady()
	{
		return ((selectedDate != null) && ready);
	}

	private void updateHeader(boolean dateChanged, boolean timeChanged)
	{
		if (isReady())
		{
			// The date and year lines are set apart from the time line, so a day pick leaves the
			// time text as it is.
			if (dateChanged)
			{
				yearText.setText(Integer.toString(selectedDate.get(Calendar.YEAR)));
				dateText.setText(DateUtils.formatDateTime(mActivity, selectedDate.getTimeInMillis(),
						DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
			}
			if (timeChanged)
				timeText.setText(DateUtils.formatDateTime(mActivity, selectedDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
		}
	}

	public void refresh(boolean dateChanged, boolean timeChanged)
	{
		if (isReady())
		{
			if (dateChanged)
			{
				// Selects the day and moves the widget to its month; only the date flag touches
				// the calendar widget, while the time flag updates just the header.
				calendarView.setDateSelected(selectedDate, true);
				calendarView.setCurrentDate(selectedDate);
			}
			updateHeader(dateChanged, timeChanged);
		}
	}

	public void setDate(Calendar selectedDate, DatePageListener pl)
	{
		this.selectedDate = selectedDate;
		this.listener = pl;
		refresh(true, true);
	}

	protected void onDaySelected(CalendarDay date)
	{
		if (isReady())
		{
			// Changes only the date fields of the shared Calendar, so its hour and minute stay as
			// they were.
			selectedDate.set(date.getYear(), date.getMonth(), date.getDay());
			updateHeader(true, false);
			if (listener != null)
				listener.onDateSelected();
		}
	}

	@Override
	protected String getFragmentName()
	{
		return "DatePageFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState)
	{
		super.setRetainInstance(false);
		rootView = inflater.inflate(R.layout.date_page_layout, container, false);
		calendarView = rootView.findViewById(R.id.calendarView);
		dateText = rootView.findViewById(R.id.date_header_date);
		yearText = rootView.findViewById(R.id.date_header_year);
		timeText = rootView.findViewById(R.id.date_header_time);
		calendarView.setSelectionColor(mActivity.getResources().getColor(R.color.new_evernote_green));
		calendarView.setArrowColor(ContextResourcesKt.getThemeColor(mActivity, R.attr.typePrimary));
		calendarView.setOnDateChangedListener(new OnDateChangedListener()
		{
			@Override
			public void onDateChanged(
					@NonNull MaterialCalendarView widget,
					@NonNull CalendarDay date,
					boolean selected)
			{
				DatePageFragment.this.onDaySelected(date);
			}
		});

		// Set before the refresh below so that a Calendar given earlier through setDate is shown
		// once the views exist.
		ready = true;
		timeText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (listener != null)
				{
					listener.onTimeClicked();
				}
			}
		});
		refresh(true, true);
		return rootView;
	}

	@Override
	public int getDialogId()
	{
		return 5025;
	}
}
