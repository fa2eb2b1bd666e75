/*
 * Supplies the four walkthrough pages. getItem builds a new WidgetFleFragment for each position
 * and passes the position in its arguments under ARG_VIEW_PAGER_POSITION, which the fragment reads
 * in onCreate. getCount is 4, matching the fragment's indices 0 to 3.
 */
package com.evernote.ui.widgetfle;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class WidgetFlePagerAdapter extends EvernoteFragmentPagerAdapter {
    static final String ARG_VIEW_PAGER_POSITION = "VIEW_PAGER_POSITION";

    WidgetFlePagerAdapter(WidgetFleActivity context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment promoFragment = new WidgetFleFragment();

        Bundle bundle = new Bundle(); bundle.putInt(ARG_VIEW_PAGER_POSITION, position);
        promoFragment.setArguments(bundle);

        return promoFragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
