/*
 * Receives each pager page as the adapter creates it and wires it to the dialog fragment. Page 0
 * is stored as the date page and page 1 as the time page; each gets the shared selected Calendar
 * and a callback that holds this listener. Those callbacks later use the stored dialog, adapter
 * and pager to switch pages and notify the other page.
 */
package com.evernote.ui.datetimepicker;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DateTimePagerAdapter;
import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;

import java.util.Objects;

class PageSelectionListener implements EvernoteFragmentPagerAdapter.InstantiationListener {

        final ENPickerDialogFragment dialogFragment;
        final DateTimePagerAdapter adapter;
        final CustomViewPager pager;


    PageSelectionListener(ENPickerDialogFragment d, DateTimePagerAdapter ad, CustomViewPager p) {
        dialogFragment = d;
        adapter = ad;
        pager = p;
    };

    @Override
    public void onItemInstantiated(int position, Fragment fragment) {
        // Throws NullPointerException if the listener was built without an adapter.
        Objects.requireNonNull(adapter);

        switch (position) {
            case 0:
                // Stored on the dialog before setDate so the time page's callback can reach it.
                dialogFragment.datePage = (DatePageFragment) fragment;
                dialogFragment.datePage.setDate(dialogFragment.selectedDate, new DatePageCallback(this));
                break;

            case 1:
                dialogFragment.timePage = (TimePageFragment) fragment;
                dialogFragment.timePage.setTime(dialogFragment.selectedDate, new TimePageCallback(this));

                break;
        }
    };

    @Override
    public void onAllInstantiated() {

    };


    @Override
    public void onAllCreated() {

    };

    }
