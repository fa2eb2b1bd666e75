package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Text of the calendar's month title for a day. */
public interface LabelFormatter {

    @NonNull
    CharSequence format(@NonNull CalendarDay day);

    /** "January 2021" style, in the default locale. */
    LabelFormatter DEFAULT = new LabelFormatter() {
        @NonNull
        @Override
        public CharSequence format(@NonNull CalendarDay day) {
            return new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(day.getCalendar().getTime());
        }
    };
}
