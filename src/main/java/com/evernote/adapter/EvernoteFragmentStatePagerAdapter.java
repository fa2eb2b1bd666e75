/*
 * Does the same position-to-fragment tracking for the state-saving FragmentStatePagerAdapter, with
 * no listener. A bare stateCode field records progress instead of an enum. It goes from 1 to 2
 * when the number of tracked fragments equals getCount(), and from 2 to 3 on the following
 * finishUpdate.
 */
package com.evernote.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import logging.Logger2;

import com.evernote.util.CrashReporter;

public abstract class EvernoteFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private static final Logger2 LOG = new Logger2("EvernoteFragmentStatePagerAdapter", null);

    private final SparseArray<Fragment> fragments;
    /**
     * 1 is the starting value, 2 means every page is present, and 3 means a finishUpdate has run
     * after that.
     */
    private int stateCode = 1;

    public EvernoteFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new SparseArray<Fragment>();
    }

    public Fragment getFragment(int position) {
        synchronized (this) {
            return fragments.get(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        synchronized (this) {
            fragments.remove(position);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            LOG.error("finishUpdate - exception thrown on call to super: ", e);
            CrashReporter.reportException(e);
        }
        // Only a 2 moves on to 3; other values are left unchanged.
        if (stateCode == 2) {
            stateCode = 3;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        int size;
        synchronized (this) {
            fragments.put(position, fragment);
            size = fragments.size();
        }
        // The current stateCode is not checked here. If a destroyed page is instantiated again and
        // the count matches once more, stateCode drops back from 3 to 2, and the next finishUpdate
        // sets it to 3 again.
        if (size == getCount()) {
            stateCode = 2;
        }
        return fragment;
    }

}
