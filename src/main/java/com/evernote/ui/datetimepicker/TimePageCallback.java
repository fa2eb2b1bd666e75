/*
 * Connects the time page to the rest of the picker: asking for the date switches the pager to page
 * 0, and a new time tells the date page to refresh.
 */
package com.evernote.ui.datetimepicker;

import androidx.viewpager.widget.ViewPager;

import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;

import java.util.Objects;

class TimePageCallback implements TimePageFragment.TimePageListener{

    final PageSelectionListener pageSelectionListener;

    TimePageCallback(  PageSelectionListener p) {
        pageSelectionListener = p;

    }

    @Override
    public void onDateClicked() {
        PageSelectionListener listener = pageSelectionListener;
        ViewPager pager = listener.pager;
        Objects.requireNonNull(listener.adapter);
        pager.setCurrentItem(0);
    }

    @Override
    public void onTimeSelected() {
        // Expects datePage to have been stored already when the pager built page 0.
        pageSelectionListener.dialogFragment.datePage.refresh(false, true);

    }


}
