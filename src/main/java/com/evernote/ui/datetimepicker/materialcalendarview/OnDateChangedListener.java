package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.annotation.NonNull;

/** Told when the user picks a day in a {@link MaterialCalendarView}. */
public interface OnDateChangedListener {
    void onDateChanged(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
