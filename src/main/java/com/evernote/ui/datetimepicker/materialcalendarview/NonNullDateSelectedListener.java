package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.annotation.NonNull;

/**
 * Listener for date selection with non-null arguments.
 */
public interface NonNullDateSelectedListener {
    /**
     * Called when a day is selected
     *
     * @param widget The calendar view whose day selection changed.
     * @param date   The date that was selected.
     */
    void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date);
}
