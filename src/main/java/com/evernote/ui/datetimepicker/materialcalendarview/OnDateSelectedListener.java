package com.evernote.ui.datetimepicker.materialcalendarview;

/**
 * Listener for date selection
 */
public interface OnDateSelectedListener {

    /**
     * Called when a day is selected
     *
     * @param widget The calendar view whose day selection changed.
     * @param date   The date that was selected
     */
    void onDateSelected(MaterialCalendarView widget, CalendarDay date);

}
