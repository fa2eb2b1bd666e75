/*
 * Keeps the fragments handed out by the support library's FragmentPagerAdapter in a map keyed by
 * page position while they are attached, so callers can look a page's fragment up. Each
 * instantiateItem records its fragment and tells an optional listener. Once the map holds as many
 * fragments as getCount() reports, the adapter moves from NOT_INSTANTIATED to ALL_INSTANTIATED,
 * and the next finishUpdate moves it on to ALL_CREATED. destroyItem drops entries, and every map
 * access is synchronized on the adapter. A listener that is set late is replayed the stage
 * callbacks already passed.
 */
package com.evernote.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import logging.Logger2;

import com.evernote.util.CrashReporter;

import java.util.HashMap;

public abstract class EvernoteFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final Logger2 LOG = new Logger2("EvernoteFragmentPagerAdapter", null);

    public interface InstantiationListener {
        void onItemInstantiated(int pos, Fragment item);

        void onAllInstantiated();

        void onAllCreated();
    }

    /**
     * The order values let setListener test "at or past a stage" with >=. State only moves
     * forward; no shown code sets it back to NOT_INSTANTIATED.
     */
    private enum InstantiationState {
        NOT_INSTANTIATED(0),
        ALL_INSTANTIATED(1),
        ALL_CREATED(2);

        public final int order;

        InstantiationState(int order) {
            this.order = order;
        }
    }

    /**
     * Holds only pages currently attached, since destroyItem removes them, and is read and written
     * only under synchronized(this).
     */
    private HashMap<Integer, Fragment> fragments;
    private InstantiationListener listener;
    private InstantiationState state = InstantiationState.NOT_INSTANTIATED;

    public EvernoteFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new HashMap<Integer, Fragment>();
    }

    /**
     * Returns null for a position that was never instantiated or has since been destroyed.
     */
    public Fragment getFragment(int position) {
        synchronized (this) {
            return fragments.get(position);
        }
    }

    public int getFragmentCount() {
        synchronized (this) {
            return fragments.size();
        }
    }

    /**
     * A listener set once the adapter is in ALL_CREATED gets onAllInstantiated and then
     * onAllCreated, the same order the live events fire in. onItemInstantiated is not replayed for
     * fragments that already exist.
     */
    public void setListener(InstantiationListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            if (state.order >= InstantiationState.ALL_INSTANTIATED.order) {
                this.listener.onAllInstantiated();
            }
            if (state.order >= InstantiationState.ALL_CREATED.order) {
                this.listener.onAllCreated();
            }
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
        // An exception from super is logged and reported, then the state step below still runs.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            LOG.error("finishUpdate - exception thrown on call to super: ", e);
            // Report the failure instead of letting it crash.
            CrashReporter.reportException(e);
        }
        // Only the first finishUpdate after every page has been instantiated fires onAllCreated,
        // because the state then leaves ALL_INSTANTIATED.
        if (state == InstantiationState.ALL_INSTANTIATED) {
            if (listener != null) {
                listener.onAllCreated();
            }
            state = InstantiationState.ALL_CREATED;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The size is read inside the same lock as the put, so the later comparison uses the count
        // that includes this fragment.
        int size;
        synchronized (this) {
            fragments.put(position, fragment);
            size = fragments.size();
        }
        if (listener != null) {
            listener.onItemInstantiated(position, fragment);
        }
        // With getCount() of 3, this holds only once positions 0, 1 and 2 are all present. State
        // is set after the callback and checked first, so this fires only once.
        if (state == InstantiationState.NOT_INSTANTIATED && size == getCount()) {
            if (listener != null) {
                listener.onAllInstantiated();
            }
            state = InstantiationState.ALL_INSTANTIATED;
        }
        return fragment;
    }
}
