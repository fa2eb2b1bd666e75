/*
 * Base for screens shown as a drawer that slides in from the right: the drawer opens 100 ms after
 * each resume. Once it closes, or is slid almost shut, the activity finishes with no transition
 * animation. Back and the action bar home icon close an open drawer first and fall back to the
 * default behaviour only when it is already closed. Whatever layout is in use must contain a
 * DrawerLayout with id drawer_layout, since onCreate casts it directly.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obnevio.evertask.R;

import logging.Logger2;
public abstract class RightDrawerPopupActivity extends EvernoteFragmentActivity implements DrawerLayout.DrawerListener {

    protected static final Logger2 LOGGER = Logger2.getLogger(RightDrawerPopupActivity.class);

    protected DrawerLayout drawerLayout;

    /**
     * close the drawer if it is open when home button is touched
     */
    @Override
    public void onActionBarHomeIconClicked() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onActionBarHomeIconClicked();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The activity listens to its own drawer, so closing the drawer ends the screen.
        drawerLayout.setDrawerListener(this);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        LOGGER.log("onDrawerClosed()", null);
        finish();
        // Zero animation resources suppress the exit animation, so the drawer's slide is the only
        // visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // A near-zero offset counts as closed, so the activity can finish during the slide before
        // onDrawerClosed arrives.
        if (slideOffset < 0.01) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Close the drawer if user touches outside
     */
    public void onOutsideTouch(View view) {
        drawerLayout.closeDrawers();
        LOGGER.log("onOutsideTouch()", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOGGER.log("onResume()", null);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                LOGGER.log("openDrawer()", null);
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }, 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_popup_activity_base;
    }
}
