package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Text of a weekday label; {@code dayOfWeek} is a {@link Calendar#DAY_OF_WEEK} value. */
public interface DayFormatter {

    @NonNull
    CharSequence format(int dayOfWeek);

    /** Short weekday names ("Mon") in the default locale. */
    DayFormatter DEFAULT = new DayFormatter() {
        @NonNull
        @Override
        public CharSequence format(int dayOfWeek) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            return new SimpleDateFormat("EEE", Locale.getDefault()).format(calendar.getTime());
        }
    };
}
