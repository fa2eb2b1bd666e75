/*
 * Connects the date page to the rest of the picker: asking for the time switches the pager to page
 * 1, and a new date tells the time page to update its selection.
 */
package com.evernote.ui.datetimepicker;

import androidx.viewpager.widget.ViewPager;

import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;

import java.util.Objects;

class DatePageCallback implements DatePageFragment.DatePageListener{

    final PageSelectionListener pageSelectionListener;

    DatePageCallback( PageSelectionListener p) {
        pageSelectionListener = p;


    }

    @Override
    public void onTimeClicked() {
        PageSelectionListener listener = pageSelectionListener;
        ViewPager pager = listener.pager;
        Objects.requireNonNull(listener.adapter);
        // Page 1 is the time page, as assigned in PageSelectionListener.
        pager.setCurrentItem(1);
    }

    @Override
    public void onDateSelected() {
        // Expects timePage to have been stored already when the pager built page 1.
        pageSelectionListener.dialogFragment.timePage.onSelectionChanged(true, false);

    }


}
