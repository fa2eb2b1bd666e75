/*
 * A centred text label for one day of the week, whose text comes from a DayFormatter applied to an
 * int day number. Changing either the day or the formatter re-renders the label right away.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evernote.util.CrashReporter;


@SuppressLint("ViewConstructor")
class WeekdayLabelView extends TextView {

    private int dayOfWeek;
    /**
     * Starts as the default formatter, so the constructor can render text before any formatter is
     * set.
     */
    private DayFormatter formatter = DayFormatter.DEFAULT;

    public WeekdayLabelView(Context context, int dayOfWeek) {
        super(context);
        setGravity(Gravity.CENTER);
        int sdkVersion = CrashReporter.sdkVersion;
        setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        this.dayOfWeek = dayOfWeek;
        this.setText(this.formatter.format(dayOfWeek));
    }


    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
        this.setText(this.formatter.format(dayOfWeek));
    }

    public void setFormatter(DayFormatter formatter) {
        // Passing null restores the default formatter instead of storing null, so format is always
        // called on a real formatter.
        this.formatter = formatter == null ? DayFormatter.DEFAULT : formatter;
        setDayOfWeek(dayOfWeek);
    }
}
