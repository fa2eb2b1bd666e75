/*
 * Replaces the activity's main fragment, tagged EVERNOTE_MAIN_FRAGMENT, with the given fragment.
 * It can pop the back stack first, after clearing every fragment's transition. It then picks
 * transitions for the old and new fragments from their transition styles and search filtering.
 * Finally it commits a replace added to the back stack and executes it at once.
 */
package com.evernote.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.ui.animation.ENFade;
import com.obnevio.evertask.R;

import java.util.Objects;

import transition.BackStackTransition;
import transition.FragmentTransitionHelper;

class MainFragmentSwitcher implements Runnable {

    MainFragmentSwitcher(DrawerAbstractActivity activity, boolean backStackEmpty, EvernoteFragment fragment) {
        this.activity = activity;
        this.popBackStack = backStackEmpty;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skipped entirely once the activity has exited or is finishing; no transaction is
        // started.
        if (this.activity.mbIsExited || this.activity.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        // Looked up before any pop, so this is the fragment shown when the task started, possibly
        // null.
        Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // The pop runs only when the flag passed as backStackEmpty is false.
        if (!this.popBackStack) {
            try {
                // Transitions are cleared before popping; a failure is logged and the switch
                // continues.
                for (Fragment child : fragmentManager.getFragments()) {
                    FragmentTransitionHelper.applyTransition(child, null);
                }
                fragmentManager.popBackStackImmediate();
            } catch (Exception exception) {
                DrawerAbstractActivity.LOG.error("setFragment - exception thrown calling popBackStack: ", exception);
            }
        }
        FragmentTransitionHelper helper = activity.transitionHelper;
        // With no transition helper, neither fragment's transitions are changed here.
        if (helper != null) {
            EvernoteFragment newFragment = this.fragment;
            Objects.requireNonNull(helper);
            // Example: a new transition-aware fragment with a nonzero style replacing a plain,
            // unfiltered fragment takes the second branch. The new fragment gets a
            // BackStackTransition enter, and the old one gets ENFade.
            if (!(newFragment == null && fragment == null)) {
                boolean hasNewTransition;
                boolean newTransitionAware = newFragment instanceof FragmentTransitionHelper.TransitionAwareFragment;
                hasNewTransition = newTransitionAware && ((FragmentTransitionHelper.TransitionAwareFragment) newFragment).getTransitionStyle() != 0;
                boolean hasOldTransition = fragment instanceof FragmentTransitionHelper.TransitionAwareFragment && ((FragmentTransitionHelper.TransitionAwareFragment) fragment).getTransitionStyle() != 0;
                // A search-filtered note list on either side overrides the styles and gives both
                // fragments no transition. oldFiltered is only true when the new fragment is not
                // filtered.
                boolean newFiltered = newFragment instanceof NoteListFragment && ((NoteListFragment) newFragment).isSearchFiltered();
                boolean oldFiltered = !newFiltered && fragment instanceof NoteListFragment && ((NoteListFragment) fragment).isSearchFiltered();
                if (newFiltered || oldFiltered) {
                    FragmentTransitionHelper.applyTransition(fragment, null);
                    FragmentTransitionHelper.applyTransition(newFragment, null);
                } else if (hasNewTransition && !hasOldTransition) {
                    FragmentTransitionHelper.applyTransition(newFragment, null);
                    newFragment.setEnterTransition(newTransitionAware ? new BackStackTransition(((FragmentTransitionHelper.TransitionAwareFragment) newFragment).getTransitionStyle()) : null);
                    FragmentTransitionHelper.applyTransition(fragment, new ENFade());
                } else if (!hasNewTransition && hasOldTransition) {
                    FragmentTransitionHelper.applyTransition(newFragment, new ENFade());
                    FragmentTransitionHelper.applyTransition(fragment, null);
                } else if (hasOldTransition && hasNewTransition) {
                    FragmentTransitionHelper.applyTransition(fragment, null);
                    FragmentTransitionHelper.applyTransition(newFragment, null);
                } else {
                    FragmentTransitionHelper.applyTransition(newFragment, new ENFade());
                    FragmentTransitionHelper.applyTransition(fragment, new ENFade());
                }
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, this.fragment, "EVERNOTE_MAIN_FRAGMENT");
        // Adding to the back stack with an empty name lets a later pop, like the one above, undo
        // this replace.
        transaction.addToBackStack("");
        // Allowing state loss keeps the commit from throwing after state is saved;
        // executePendingTransactions then applies it synchronously.
        transaction.commitAllowingStateLoss();
        this.activity.getSupportFragmentManager().executePendingTransactions();
    }

    final DrawerAbstractActivity activity;
    final boolean popBackStack;
    final EvernoteFragment fragment;
}
