/*
 * Runnable that calls the home drawer fragment's init when run.
 */
package com.evernote.ui;

class HomeDrawerInitTask implements Runnable {
    @Override
    public void run() {
        fragment.init();
    }

    HomeDrawerInitTask(HomeDrawerFragment fragment) {
        this.fragment = fragment;
    }

    final HomeDrawerFragment fragment;
}
