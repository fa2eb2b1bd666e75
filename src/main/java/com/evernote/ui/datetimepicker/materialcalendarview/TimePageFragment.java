package com.evernote.ui.datetimepicker.materialcalendarview;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.DisplayUtils;

import java.util.Calendar;

/**
 * The time page of the date-time picker: the chosen date as a header (tapping it goes back to
 * the date page) above an hour/minute picker, 12- or 24-hour as the device is set. Picking a
 * time changes the shared Calendar in place.
 */
public class TimePageFragment extends EvernoteFragment {

    public interface TimePageListener {
        void onDateClicked();

        void onTimeSelected();
    }

    protected TimePageListener listener;
    Calendar selectedDate;
    private TextView dateText;
    private HourPickView hourPickView;
    private boolean ready;

    /** The Calendar is held, not copied, so the date page sees the same instance. */
    public void setTime(Calendar selectedDate, TimePageListener listener) {
        this.selectedDate = selectedDate;
        this.listener = listener;
        refresh();
    }

    private void refresh() {
        if (!ready || selectedDate == null) {
            return;
        }
        dateText.setText(DateUtils.formatDateTime(mActivity, selectedDate.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_MONTH));
        hourPickView.setTime(selectedDate);
    }

    /** The date or the time changed on the other page: shows the new values. */
    public void onSelectionChanged(boolean dateChanged, boolean timeChanged) {
        refresh();
    }

    void onTimePicked(int amOrPm, int hour, int minute) {
        if (selectedDate == null) {
            return;
        }
        int hourOfDay = hourPickView.getHourStyle() == 1 ? hour : (hour % 12) + (amOrPm == 1 ? 12 : 0);
        selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedDate.set(Calendar.MINUTE, minute);
        if (listener != null) {
            listener.onTimeSelected();
        }
    }

    @Override
    protected String getFragmentName() {
        return "TimePageFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DisplayUtils.dpToPx(16f);
        root.setPadding(pad, pad, pad, pad);

        dateText = new TextView(inflater.getContext());
        dateText.setTextSize(18f);
        dateText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDateClicked();
            }
        });
        root.addView(dateText);

        hourPickView = new HourPickView(inflater.getContext(), null);
        hourPickView.setHourStyle(DateFormat.is24HourFormat(inflater.getContext()) ? 1 : 0);
        hourPickView.setOnSelectListener(this::onTimePicked);
        root.addView(hourPickView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ready = true;
        refresh();
        return root;
    }

    @Override
    public int getDialogId() {
        return 5026;
    }
}
