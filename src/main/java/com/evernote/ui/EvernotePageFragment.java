package com.evernote.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.evernote.util.ViewUtils;

import logging.Logger2;

/**
 * Fragment shown as a page inside a parent fragment, delegating activity launches, toolbar and
 * title to that parent.
 */
public abstract class EvernotePageFragment extends EvernoteFragment {

    protected static final Logger2 LOGGER = Logger2.forClass(EvernotePageFragment.class);

    protected ListView listView;

    protected ViewGroup searchHeader;

    public EvernoteFragment parentFragment;

    public FragmentActivity activity;

    /**
     * Save the fragment's activity and parent (this, if the parent is null)
     */
    protected void setParentFragment(FragmentActivity a, EvernoteFragment parentFragment) {
        if (a == null) {
            LOGGER.warning("isParentFragmentExited - argument activity is null", null);
        }

        if (parentFragment == null) {
            LOGGER.warning("isParentFragmentExited - argument parentFragment is null", null);
        }
        this.activity = a;
        this.parentFragment = parentFragment;
        // A null parent is replaced by this fragment, so later null checks only see null before
        // this method is called.
        if (parentFragment == null) {
            this.parentFragment = this;
        }
    }

    /**
     * Add global layout listener to search header view
     */
    protected void addGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Only logged; the null header is still passed on to ViewUtils.
        if (searchHeader == null) {
            LOGGER.error("addGlobalLayoutListenerToSearchHeader(): mSearchHeader is null!", null);
        }
        ViewUtils.addGlobalLayoutListener(searchHeader, listener);
    }

    /**
     * Get first visible position
     */
    public int getFirstVisiblePosition() {
        // Returns 0 before the list view is set.
        return listView != null ? listView.getFirstVisiblePosition() : 0;
    }

    /**
     * Return the parentFragment's activity if the parentFragment exists,
     * otherwise the saved activity.
     */
    protected FragmentActivity getParentActivity() {
        // Reads the parent's mActivity field, not the activity saved by setParentFragment.
        return parentFragment == null ? activity : parentFragment.mActivity;
    }

    /**
     * Get the parent fragment (will equal this if the parent is null)
     */
    public EvernoteFragment getParentFragment2() {
        return parentFragment;
    }

    /**
     * Get search header height
     */
    public int getSearchHeaderHeight() {
        return ViewUtils.getVisibleHeight(searchHeader);
    }

    /**
     * Check if the parent fragment (or this, if the parent is null) has exited.
     *
     * @return false if the parent pointer is null
     */
    public boolean isParentFragmentExited() {
        if (parentFragment == null) {
            LOGGER.error("isParentFragmentExited - mParentFragment is null; returning false", null);
            return false;
        }
        // With no separate parent this reports this fragment's own exit flag.
        return parentFragment.mbIsExited;
    }


    /**
     * Start an activity from the parent fragment if there is one
     * @param intent The intent to be used in the activity
     * @param requestCode The requestCode to be used in the activity
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (parentFragment != null && parentFragment != this) {
            // The result goes to the parent when it is a different fragment.
            parentFragment.startActivityForResult(intent, requestCode);
        }else{
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public String getToolbarTitle() {
        // A fragment without a parent is its own parent (setParentFragment) and answers itself.
        if(this.parentFragment != null && this.parentFragment != this){
            return this.parentFragment.getToolbarTitle();
        }
        else {
            return super.getToolbarTitle();
        }
    }

    @Override
    public Toolbar getToolbar() {
        if(this.parentFragment != null && this.parentFragment != this){
            return this.parentFragment.getToolbar();
        }
        else {
            return toolbar;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added by addGlobalLayoutListener before the view goes away.
        ViewUtils.removeGlobalLayoutListener(searchHeader);
        super.onDestroyView();
    }
}
