/*
 * Supplies a view pager with exactly one page, a NotebookListPageFragment configured through its
 * arguments Bundle. The constructor keeps the mode and arg. In mode 3 it also keeps the filter. In
 * any other mode it caches the page title string. The mode is only validated in getItem, when the
 * page is created.
 */
package com.evernote.ui.notebook;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.obnevio.evertask.R;

import logging.Logger2;

public class NotebookPagerAdapter extends
        EvernoteFragmentStatePagerAdapter {

    private int pageArg;
    private int pageMode;
    private String pageFilter;
    private String allNotebooksTitle;

    static {
        new Logger2("NotebookPagerAdapter", null);
    }

    public NotebookPagerAdapter(FragmentManager fm, NotebookFragment fragmentHolder, int pageMode,
                                String pageFilter, int pageArg) {
        super(fm);
        this.pageArg = pageArg;
        this.pageMode = pageMode;

        // Only one of the two strings is kept. In mode 3, allNotebooksTitle stays null, so
        // getPageTitle returns null. In other modes, a passed filter is dropped.
        if (pageMode == 3) {
            this.pageFilter = pageFilter;
        } else {
            // pre-cache any strings that we might need at a later time
            allNotebooksTitle = fragmentHolder.mActivity.getString(R.string.notebooks_all_caps);
        }
    }

    /**
     * The cast relies on getItem creating only NotebookListPageFragment instances.
     */
    public NotebookListPageFragment getListPage(int position) {
        return (NotebookListPageFragment) getFragment(position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment listFragment = new NotebookListPageFragment();
        Bundle args = new Bundle();

        // Keys "1", "2" and "3" carry mode, arg and filter; the page fragment must read the same
        // keys.
        args.putInt("1", this.pageMode);
        args.putInt("2", this.pageArg);

        // Modes 1 and 2 need only the two int arguments.
        if ((this.pageMode == 1) || (this.pageMode == 2)) {
            ;
        } else if (this.pageMode == 3) {
            args.putString("3", this.pageFilter);
        } else {
            // Any mode other than 1, 2 or 3 fails here when the page is created, not when the
            // adapter is built.
            throw new RuntimeException("getItem - invalid mPageMode value");
        }

        listFragment.setArguments(args);

        return listFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.allNotebooksTitle;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
