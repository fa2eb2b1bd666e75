/*
 * Passes a tap on the action bar home icon to the fragment's host activity through
 * onActionBarHomeIconClicked.
 */
package com.evernote.ui;

import android.view.View;

class HomeIconClickListener implements View.OnClickListener {
    final EvernoteFragment fragment;

    HomeIconClickListener(EvernoteFragment evernotefragment) {
        fragment = evernotefragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mActivity.onActionBarHomeIconClicked();
    }
}
