package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;

/**
 * Month calendar of the reminder date picker: shows one month, lets the user pick a day and
 * reports it through {@link OnDateChangedListener}. Built on the platform {@link CalendarView}.
 */
public class MaterialCalendarView extends FrameLayout {

    private final CalendarView calendar;
    @Nullable
    private OnDateChangedListener listener;
    @Nullable
    private CalendarDay selected;
    private int selectionColor;
    private int arrowColor;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = new CalendarView(context);
        addView(calendar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                selected = new CalendarDay(year, month, dayOfMonth);
                if (listener != null) {
                    listener.onDateChanged(MaterialCalendarView.this, selected, true);
                }
            }
        });
    }

    public void setOnDateChangedListener(@Nullable OnDateChangedListener listener) {
        this.listener = listener;
    }

    /** Marks the day of {@code date} as selected (or clears the selection), without notifying. */
    public void setDateSelected(@Nullable Calendar date, boolean isSelected) {
        if (date == null || !isSelected) {
            selected = null;
            return;
        }
        selected = CalendarDay.from(date);
        calendar.setDate(date.getTimeInMillis(), false, true);
    }

    /** Shows the month of {@code date}. */
    public void setCurrentDate(@Nullable Calendar date) {
        if (date != null) {
            calendar.setDate(date.getTimeInMillis(), true, false);
        }
    }

    @Nullable
    public CalendarDay getSelectedDate() {
        return selected;
    }

    /** Colour of the selected day; kept for the look, the platform calendar uses its theme. */
    public void setSelectionColor(int color) {
        selectionColor = color;
    }

    /** Colour of the month arrows; kept for the look, the platform calendar uses its theme. */
    public void setArrowColor(int color) {
        arrowColor = color;
    }
}
