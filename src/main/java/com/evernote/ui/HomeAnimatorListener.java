/*
 * Listener for the background-chooser animation: at start it makes the chooser layout visible, and
 * at end it reveals the avatar foreground in the list's first row and clears the activity's
 * bgChooseAnimating flag.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.obnevio.evertask.R;

class HomeAnimatorListener extends AnimatorListenerAdapter {
    final HomePageActivity activity;

    HomeAnimatorListener(HomePageActivity homePageActivity) {
        this.activity = homePageActivity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The avatar is only touched when adapter position 0 is the first visible row; if the list
        // is scrolled away from the top, nothing is shown.
        if (activity.layoutManager.findFirstVisibleItemPosition() == 0) {
            View view = activity.layoutManager
                    .findViewByPosition(activity.layoutManager.findFirstVisibleItemPosition());
            if (view != null) {
                if (view.findViewById(R.id.avatar_foreground) != null) {
                    view.findViewById(R.id.avatar_foreground).setVisibility(
                                    View.VISIBLE);
                }
            }
        }
        // Cleared whether or not the avatar view was found.
        activity.bgChooseAnimating = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        activity.bgChooseLayout.setVisibility(View.VISIBLE);
    }
}
