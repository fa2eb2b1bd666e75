package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.ui.landing.BaseAuthFragment;
import com.obnevio.evertask.R;

/**
 * A page of the landing screen that itself shows one of several pages (registration, login, ...),
 * switched by code, never by swiping.
 */
public abstract class StateFragment extends BaseAuthFragment {

    private static final String SI_POSITION = "SI_STATE_POSITION";

    private CustomViewPager pager;
    private EvernoteFragmentPagerAdapter adapter;
    private int position = 0;
    private EvernoteFragmentPagerAdapter.InstantiationListener pagerListener;

    /**
     * The pages; created once per view.
     */
    public abstract EvernoteFragmentPagerAdapter createPagerAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(SI_POSITION, 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pager = new CustomViewPager(inflater.getContext());
        pager.setId(R.id.pager);
        pager.setEnabledSwipe(false);
        adapter = createPagerAdapter();
        if (pagerListener != null) {
            adapter.setListener(pagerListener);
        }
        pager.setOffscreenPageLimit(Math.max(1, adapter.getCount() - 1));
        pager.setAdapter(adapter);
        pager.setCurrentItem(position, false);
        return pager;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SI_POSITION, position);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Shows page {@code page}; before the view exists it is the page the view starts on.
     */
    public void setCurrentPage(int page) {
        position = page;
        if (pager != null) {
            pager.setCurrentItem(page, false);
        }
    }

    /**
     * The page fragment at {@code page}, or null while it is not created.
     */
    public Fragment getPageFragment(int page) {
        return adapter == null ? null : adapter.getFragment(page);
    }

    public void setPagerListener(EvernoteFragmentPagerAdapter.InstantiationListener listener) {
        pagerListener = listener;
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }
}
