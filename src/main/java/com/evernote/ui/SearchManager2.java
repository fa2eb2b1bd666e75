/*
 * Animates the switch from a toolbar search bar into an action-mode search field, and back out. A
 * click starts the search action mode at once. On the next handler turn it builds an overlay on
 * the window's decor view: snapshots of the bar's background, hint and icon move toward the
 * toolbar while the content view slides. The search container is revealed near the end, and the
 * overlay is detached 250 ms after the animation set ends. Back, dismissSearch or the action
 * mode's destruction all exit: they cancel running animators, clear the text, restore the bar and
 * finish the action mode.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.R;

import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;

import anim.AnimationEndListener2;
import interpolators.CubicBezierInterpolator;
import anim.ViewSnapshot;
import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchManager2 implements View.OnClickListener {
    /**
     * Supplies extra pixels added to the content slide's start position (top inset) and end
     * position (bottom inset).
     */
    public interface OffsetProvider {
        int getTopInset();
        int getBottomInset();
    }
    /**
     * Listens both to the whole animator set, for its end, and to the progress animator's updates,
     * for the moment to reveal the search container.
     */
    private class SearchAnimationListener extends AnimationEndListener2 implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Keeps the reveal to a single call per animation.
         */
        boolean revealed;
        View overlayView;
        Runnable endAction;

        public SearchAnimationListener(View overlayView, Runnable endAction) {
            this.overlayView = overlayView;
            this.endAction = endAction;
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // Clearing the list here means a later exit has nothing left to cancel.
            runningAnimators = null;
            // detach the overlay shortly after the animation ends
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the runnable runs, not when it is posted. The parent
                    // check skips removal if the overlay is already detached.
                    ViewParent parent = overlayLayout.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup)parent).removeView(overlayLayout);
                    }
                    overlayLayout = null;
                }
            }, 250);
            // This is the end callback captured when the listener was built, so setting a new one
            // later does not affect an animation already running.
            if (null != endAction) {
                endAction.run();
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // If search mode ended mid-animation, the container is never revealed.
            if (!isSearchMode())
                return;
            // Over 350 ms, a fraction above 0.99 means the last few milliseconds, after the
            // snapshots have nearly reached their targets.
            if (!revealed && animation.getAnimatedFraction() > 0.99f) {
                revealed = true;
                searchContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    protected static final Logger2 logger = new Logger2(SearchManager2.class.getSimpleName(), null);
    protected Activity activity;
    private EvernoteFragment fragment;

    protected CharSequence hint;
    protected TextWatcher textWatcher;
    private WindowManager windowManager;
    private View anchorView;
    private View searchBar;
    protected View contentView;
    protected ActionMode.Callback actionModeCallback;

    OffsetProvider insetProvider;

    public void setInsetProvider(OffsetProvider insetProvider) {
        this.insetProvider = insetProvider;
    }

    private boolean searchMode;
    protected AbsoluteLayout overlayLayout;
    protected EditTextContainerView searchContainer;
    protected EditText searchEditText;
    protected Handler handler;
    /**
     * Stays 0 when the platform status bar height resource is not found, which moves every end
     * position up by that amount.
     */
    private int statusBarHeight;
    private int actionBarHeight;
    /**
     * Holds the animator set and the progress animator while they run, so exitSearchMode can
     * cancel them; null when nothing is running.
     */
    protected List<Animator> runningAnimators;
    protected ActionMode actionMode;

    /**
     * startCallback and readyCallback run right after the animation starts, in that order.
     * endCallback runs when the animator set ends. dismissCallback runs on every exit.
     */
    private Runnable startCallback, endCallback, dismissCallback, readyCallback;



    public SearchManager2(Activity activity, EvernoteFragment fragment, CharSequence hint, TextWatcher textWatcher, View anchorView, View searchBar, View contentView) {
        this.activity = activity;
        this.fragment = fragment;
        this.hint = hint;
        this.textWatcher = textWatcher;
        // A no-argument Handler binds to the constructing thread's Looper, so construct this on
        // the UI thread: the posted animation and overlay removal touch views.
        this.handler = new Handler();

        Resources resources = activity.getResources();

        // look up the system status bar height
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight =resources.getDimensionPixelSize(resourceId);
        }

        // The action bar height is the target height the bar's background grows to.
        actionBarHeight = resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        windowManager = SystemServices.getWindowManager(this.activity);

        this.anchorView = anchorView;
        this.searchBar = searchBar;
        this.contentView = contentView;
    }

    /**
     * The flag is cleared first, so updates from animators still running see that search has
     * ended.
     */
    private void exitSearchMode(boolean dismissKeyboard) {
        searchMode = false;
        // Cancelling an Android animator also delivers onAnimationEnd, so the overlay detach and
        // endCallback still run on an exit mid-animation.
        if (runningAnimators != null) {
            for (Animator anim : runningAnimators) {
                anim.cancel();
            }
            runningAnimators = null;
        }

        if (searchEditText != null) {
            if (dismissKeyboard) {
                KeyboardUtils.hideKeyboardWithToken2(activity, searchEditText.getWindowToken(), 2);
            }
            searchEditText.setText(null);
        }

        ((View) searchBar.getParent()).setVisibility(View.VISIBLE);
        // Nulling after finish keeps a later exit from finishing the same action mode again.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        // On tablets, the host activity's search flag is cleared only if it is set, mirroring how
        // entry sets it.
        if (activity instanceof TabletMainActivity && ((TabletMainActivity)activity).isSearchActive()) {
            ((TabletMainActivity)activity).setSearchActive(fragment, false);
        }

        if (dismissCallback != null) {
            dismissCallback.run();
        }
        // The toolbar is refreshed last, after the action mode is finished and all state is reset.
        fragment.refreshToolbar();
    }

    /**
     * Returns true when back was consumed to leave search mode. The keyboard is not explicitly
     * hidden on this path.
     */
    public boolean handleBackPress() {

        if (searchMode) {
            searchMode = false;
            exitSearchMode(false);
            return true;
        }
        return false;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    /**
     * The search action mode was destroyed (its close button or back): the search mode ends and
     * the keyboard goes. The callback has already cleared actionMode, so nothing finishes it twice.
     */
    void onSearchEnded() {
        if (searchMode) {
            exitSearchMode(true);
        }
    }

    public void setActionModeCallback(ActionMode.Callback actionModeCallback) {
        this.actionModeCallback = actionModeCallback;
    }

    public void setEndCallback(Runnable endCallback) {
        this.endCallback = endCallback;
    }

    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Only sets the flag: no animation, action mode or view change follows.
     */
    public void setSearchMode(boolean isSearchMode) {
        this.searchMode = isSearchMode;
    }

    @Override
    public void onClick(View view) {

        // A repeated click while searching is ignored, including during the entry animation.
        if(searchMode) {
            logger.info("Already in search mode", null);
            return;
        }

        // The flag is set before the animation work is posted, so a second click before that work
        // runs is rejected.
        searchMode = true;
        final int[] searchBarStartLocation = new int[2];
        final int[] endTranslation = new int[2];
        // Starts the action mode synchronously; the overlay work runs later on the handler. It
        // reads searchEditText, which must be set by then.
        startSearchMode(null);

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (activity.isFinishing())
                    return;

                // The first entry attaches a full-size AbsoluteLayout to the decor view. A later
                // entry reuses the overlay if its delayed detach has not yet run.
                if (null == overlayLayout) {
                    View decorView = activity.getWindow().getDecorView();
                    if (decorView == null) {
                        logger.warn("couldn't find decor view, so just starting the search mode", null);
                        // Returns without the animation, but the action mode has already started
                        // and searchMode stays true.
                        return;
                    }
                    overlayLayout = new AbsoluteLayout(activity);
                    ((ViewGroup)decorView).addView(overlayLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    // the reused overlay must stay attached, so its pending detach is dropped
                    handler.removeCallbacksAndMessages(null);
                }

                View backgroundView = new View(activity);
                // Copies the search bar's background drawable, so the enlarging overlay looks like
                // the bar itself.
                ViewUtils.setBackgroundSafe(backgroundView, searchBar.getBackground());


                searchBar.getLocationOnScreen(searchBarStartLocation);
                int[] searchBarSize = new int[] {
                        searchBar.getWidth(),
                        searchBar.getHeight(),
                };

                // The target rectangle is the full display width by the action bar height, just
                // below the status bar.
                int[] windowSize = new int[] {
                        windowManager.getDefaultDisplay().getWidth(),
                        actionBarHeight
                };

                // Top-left of the bar centered in that rectangle. Example: display 1080, bar 900
                // by 120, action bar 168, status bar 72 gives 90 and 72 + (168 - 120) / 2 = 96.
                endTranslation[0] = (windowSize[0] - searchBarSize[0]) / 2;
                endTranslation[1] = statusBarHeight + (windowSize[1] - searchBarSize[1])/2;


                // The bar's screen position is used as the overlay position, which assumes the
                // decor view starts at the screen origin.
                overlayLayout.addView(backgroundView, new AbsoluteLayout.LayoutParams(searchBar.getWidth() , searchBar.getHeight(), searchBarStartLocation[0], searchBarStartLocation[1]));

                //animating the background
                PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, endTranslation[0] - searchBarStartLocation[0]);
                PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, endTranslation[1] - searchBarStartLocation[1]);
                // The expression reduces to display width over bar width, e.g. 1080 / 900 = 1.2.
                // Scaling about the default center pivot after centering stretches the background
                // across the whole width.
                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, (searchBarSize[0] + windowSize[0] - searchBarSize[0]) / ((float) searchBarSize[0]));
                // Likewise action bar height over bar height, e.g. 168 / 120 = 1.4, filling the
                // action bar area.
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, (searchBarSize[1] + windowSize[1] - searchBarSize[1]) / ((float) searchBarSize[1]));
                ObjectAnimator backgroundAnim = ObjectAnimator.ofPropertyValuesHolder(backgroundView, translationX, translationY, scaleX, scaleY);

                //capturing and animating the icon
                ImageView imageView = ViewSnapshot.createSnapshot(searchBar.findViewById(com.obnevio.evertask.R.id.search_icon));
                int imageViewWidth = searchBar.findViewById(com.obnevio.evertask.R.id.search_icon).getWidth();
                int imageViewHeight = searchBar.findViewById(com.obnevio.evertask.R.id.search_icon).getHeight();

                // hide the original icon while its snapshot animates
                searchBar.findViewById(com.obnevio.evertask.R.id.search_icon).setVisibility(View.INVISIBLE);

                int[] endPosition = new int[2];

                //we set it up that the left edge of "Search" text and search container's EditText's cursor is same
                int[] searchEditTextLocation = new int[2];
                searchEditText.getLocationOnScreen(searchEditTextLocation);
                // endTranslation is reused: X now becomes the edit text's screen X, while Y keeps
                // the same centered value as the background.
                endTranslation[0] = searchEditTextLocation[0];
                endTranslation[1] = statusBarHeight + (windowSize[1] - searchBarSize[1])/2;

                //capture and animate search hint
                TextView searchHint = (TextView)searchBar.findViewById(com.obnevio.evertask.R.id.search_hint);
                int[] searchHintLocation = new int[2];
                searchHint.getLocationOnScreen(searchHintLocation);
                ImageView searchHintImage = ViewSnapshot.createSnapshot(searchHint);

                // The hint snapshot uses the hint's width and X but the bar's height and Y, so its
                // vertical travel matches the background's.
                overlayLayout.addView(searchHintImage, new AbsoluteLayout.LayoutParams(searchHint.getWidth(), searchBar.getHeight(), searchHintLocation[0], searchBarStartLocation[1]));
                ObjectAnimator searchHintAnimation = ObjectAnimator.ofPropertyValuesHolder(searchHintImage,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, endTranslation[0] - searchHintLocation[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, endTranslation[1] - searchBarStartLocation[1])
                );


                //capture and animate the icon
                int[] searchIconLocation = new int[2];
                searchBar.findViewById(com.obnevio.evertask.R.id.search_icon).getLocationOnScreen(searchIconLocation);
                // The icon keeps its offset inside the bar and moves by the bar's centering
                // translation, so it travels with the background while fading out.
                endPosition[0] = (windowSize[0] - searchBarSize[0]) / 2 + searchIconLocation[0] - searchBarStartLocation[0];
                endPosition[1] = (windowSize[1] - searchBarSize[1]) / 2 + searchIconLocation[1] - searchBarStartLocation[1] + statusBarHeight;

                overlayLayout.addView(imageView, new AbsoluteLayout.LayoutParams(imageViewWidth, imageViewHeight, searchIconLocation[0], searchIconLocation[1]));
                ObjectAnimator imageAnim = ObjectAnimator.ofPropertyValuesHolder(imageView,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, endPosition[0] - searchIconLocation[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, endPosition[1] - searchIconLocation[1]),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0)
                );

                searchHintImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);


                //pan up/down the content
                int[] anchorLocation = new int[2];
                int[] contentSticky = new int[2];
                int[] contentLocation = new int[2];
                anchorView.getLocationOnScreen(anchorLocation);
                contentView.getLocationOnScreen(contentLocation);
                ((View)contentView.getParent()).getLocationOnScreen(contentSticky);

                searchBar.findViewById(com.obnevio.evertask.R.id.search_icon).setVisibility(View.VISIBLE);

                // translateDown puts the content's top just under the anchor's bottom. translateUp
                // puts it at the action bar height on screen, measured from the content parent's
                // top. Example: parent at 200 gives -32.
                final int translateDown = anchorLocation[1] - contentLocation[1] + anchorView.getHeight();
                final int translateUp = actionBarHeight - contentSticky[1];

                ((View)searchBar.getParent()).setVisibility(View.GONE);

                // Without a provider both insets are 0.
                int topInset = insetProvider == null ? 0 : insetProvider.getTopInset();
                int bottomInset = insetProvider == null ? 0 : insetProvider.getBottomInset();

                final ObjectAnimator translateContent = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, translateDown + topInset, translateUp + bottomInset);
                translateContent.addListener(new AnimationEndListener2() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At the end, the content's translation is reset with a zero animation.
                        // Its hardware layer is dropped and a layout is requested, so it settles
                        // at its laid-out position.
                        translateContent.cancel();

                        ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, 0, 0).start();
                        contentView.clearAnimation();
                        contentView.invalidate();
                        contentView.setLayerType(View.LAYER_TYPE_NONE,null);
                        contentView.requestLayout();
                    }
                });
                translateContent.setDuration(350);

                // Applying the start offset now keeps the content from appearing at its laid-out
                // position before the set's first frame. The hardware layer covers the slide and
                // is removed when it ends.
                contentView.setTranslationY(translateDown + topInset);
                contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                //subscribe to update event and determine the time when to start fading

                ValueAnimator progressAnim = ValueAnimator.ofFloat(0f, 1f);

                AnimatorSet animatorSet = new AnimatorSet();
                // Setting the duration on the set overrides each child's, so all five share 350 ms
                // and one interpolator. The progress fraction therefore tracks the visible motion.
                animatorSet.playTogether(backgroundAnim, searchHintAnimation, imageAnim, translateContent, progressAnim);
                animatorSet.setInterpolator(interpolator);
                SearchAnimationListener listener = new SearchAnimationListener(overlayLayout, endCallback);
                progressAnim.addUpdateListener(listener);
                animatorSet.addListener(listener);
                animatorSet.setDuration(350);

                // A fresh list replaces any previous one. It holds exactly what exitSearchMode
                // must cancel.
                runningAnimators = new ArrayList<>();
                runningAnimators.add(animatorSet);
                runningAnimators.add(progressAnim);

                animatorSet.start();

                // On tablets, the host activity is marked as searching for this fragment, unless
                // it already is.
                if (activity instanceof TabletMainActivity && !((TabletMainActivity)activity).isSearchActive()) {
                    ((TabletMainActivity) activity).setSearchActive(fragment, true);
                }

                if (startCallback != null) {
                    startCallback.run();
                }

                if (readyCallback != null) {
                    readyCallback.run();
                }
            }
        });
    }

    public void setReadyCallback(Runnable readyCallback) {
        this.readyCallback = readyCallback;
    }

    public void setStartCallback(Runnable startCallback) {
        this.startCallback = startCallback;
    }

    /**
     * Wraps an action mode callback behind a weak reference. Once the callback is collected,
     * create, prepare and item clicks return false, and destroy is ignored. A false return from
     * onCreateActionMode aborts the mode.
     */
    public static class SafeActionModeCallback implements ActionMode.Callback {
        private WeakReference<ActionMode.Callback> callbackRef;

        public SafeActionModeCallback(ActionMode.Callback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ActionMode.Callback callback = callbackRef.get();
            return callback!=null && callback.onActionItemClicked(mode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback callback = callbackRef.get();
            return callback!=null && callback.onCreateActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ActionMode.Callback callback = callbackRef.get();
            if (callback != null)
                callback.onDestroyActionMode(mode);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback callback = callbackRef.get();
            return callback!=null && callback.onPrepareActionMode(mode, menu);
        }
    }

    public void startSearchMode(String query) {
        fragment.refreshToolbar();
        // The action mode is started on the fragment's toolbar after a refresh; the query is
        // handed to the search callback.
        ViewGroup searchBar = fragment.getToolbar();

        SearchActionModeCallback callback = new SearchActionModeCallback(this, query);


        searchBar.startActionMode(new SafeActionModeCallback(callback));

    }

    /**
     * Always hides the keyboard. It runs every exit step even when not in search mode, including
     * dismissCallback and the toolbar refresh.
     */
    public void dismissSearch() {
        exitSearchMode(true);
    }

    /**
     * One shared ease curve with control points (0.64, 0.2) and (0.16, 0.88), set on every entry
     * animator set.
     */
    public static final CubicBezierInterpolator interpolator =
            new CubicBezierInterpolator(0.64f, 0.2f,0.16f,0.88f);
}
