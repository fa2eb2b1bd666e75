/*
 * Hosts a note view fragment and, after a state restore, a note list fragment in a tablet layout
 * with one collapsible note list container. That container is moved between a right and a bottom
 * slot by swapping layout params and ids on each orientation change. A gallery button opens and
 * closes the list and fades out 5 seconds after it is shown. onCreate adds or restores the
 * fragments, records both slots' params, and wires the touch and click listeners. resolvePosition
 * then decides from the list's row count whether the list may be shown. mNoteListHidden,
 * mFullScreen, mCurrentButton and mCurrentShadow are shared state read by the button listener
 * classes. Dialogs, menus, sync events and activity results are forwarded to the fragments.
 */
package com.evernote.ui.tablet;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import logging.Logger2;

import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardProducer;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.gestureframework.EAbsoluteLayout;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.DisplayUtil;
import com.evernote.util.ShareIntentUtils;
import com.obnevio.evertask.R;

public abstract class NoteViewActivity extends EvernoteFragmentActivity implements NoteListFragment.PositionResolver {
    protected static final Logger2 LOG = Logger2.forClass(NoteViewActivity.class);

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity; it runs
     * both hideButtonTask and the posted updates from resolvePosition.
     */
    protected Handler handler = new Handler();

    NoteViewFragment mNoteViewFragment = null;

    NoteListFragment mNoteListFragment = null;

    /**
     * Despite its name, this one container is used in both orientations; applyPortraitLayout gives
     * it the bottom slot's params and id.
     */
    ViewGroup mNoteListRight = null;

    /**
     * mCurrentShadow points at mRightShadow in landscape and mBottomShadow in portrait, and
     * setNoteListVisible keeps it in step with the list.
     */
    View mCurrentShadow = null;
    View mRightShadow = null;
    View mBottomShadow = null;

    /**
     * mCurrentButton is mRightButton in landscape and mBottomButton in portrait; icon choices
     * compare it with mRightButton to pick the _ls drawables.
     */
    protected ImageView mCurrentButton;
    protected ImageView mRightButton;
    protected ImageView mBottomButton;

    /**
     * -1 means the base layout's padding has not been captured yet; setFullScreen records it once
     * so it can restore it when leaving full screen.
     */
    int mPaddingTop = -1;
    int mPaddingBottom = -1;
    int mPaddingLeft = -1;
    int mPaddingRight = -1;

    /**
     * True when the list must stay hidden, for example when resolvePosition sees one row or none;
     * while true, the gallery button is neither shown nor faded.
     */
    boolean mNoteListHidden = true;

    /**
     * When false, showGalleryButton and scheduleGalleryButtonHide return at once.
     */
    boolean mGalleryEnabled = true;

    /**
     * The right slot's params and id are saved so applyLandscapeLayout can put the container back
     * after portrait has replaced them.
     */
    ViewGroup.LayoutParams mRightLayoutParams = null;
    int mRightContainerId = 0;

    /**
     * The bottom slot's params and id are taken from the note_list_bottom view before that view is
     * removed, so portrait can reuse them on the single container.
     */
    ViewGroup.LayoutParams mBottomLayoutParams = null;
    int mBottomContainerId = 0;

    protected boolean mFullScreen = false;

    protected TextView hideView;

    protected Animation fadeOutAnimation = null;

    protected GestureDetector gestureDetector = null;

    /**
     * Handles a touch-down on hideView. A gone button is shown with a timed hide. A visible button
     * first closes an open list, then fades out. An INVISIBLE button is left alone.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (mCurrentButton.getVisibility() == View.GONE) {
                scheduleGalleryButtonHide();
            } else if (mCurrentButton.getVisibility() == View.VISIBLE) {
                if (mNoteListRight.getVisibility() == View.VISIBLE) {
                    collapseNoteList();
                    scheduleGalleryButtonHide();
                }
                hideGalleryButton();
            }

            return false;
        }
    }

    @Override
    public EvernoteFragment createFragment() {
        // Returns null; the fragments are added or restored in onCreate instead.
        return null;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        mShowDialogCallOrigin = CardProducer.CardTrigger.IN_NOTE;

        LOG.debug("onCreate()", null);
        super.onCreate(savedInstance);

        setContentView(R.layout.note_view_activity_tablet);

        EAbsoluteLayout baseLayout = (EAbsoluteLayout) findViewById(R.id.activity_base_layout);
        mNoteListRight = (ViewGroup) findViewById(R.id.note_list_right);

        Intent i = getIntent();
        // The flag is written into the activity's own intent, which is then handed to
        // NoteViewFragment.newInstance, so the fragment receives it as well.
        i.putExtra("FULL_SCREEN_ONLY", true);

        // On a fresh start only the note view fragment is added, tagged NOTE_VIEW, and
        // mNoteListFragment stays null. A restore looks both fragments up again by their NOTE_VIEW
        // and NOTE_LIST tags.
        if (savedInstance == null) {
            LOG.debug("onCreate() - (savedInstance == null)", null);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mNoteViewFragment = NoteViewFragment.Companion.newInstance(i);
            ft.add(R.id.fragment_container, mNoteViewFragment, "NOTE_VIEW");
            mNoteListHidden = true;

            ft.commit();
        } else {
            LOG.debug("onCreate() - (savedInstance != null)", null);

            // A bad cast or any other failure here is only logged, leaving the fragment fields as
            // far as they were set, possibly null.
            try {
                mNoteViewFragment = (NoteViewFragment) getSupportFragmentManager().findFragmentByTag("NOTE_VIEW");
                mNoteListFragment = (NoteListFragment) getSupportFragmentManager().findFragmentByTag("NOTE_LIST");

                LOG.debug("onCreate() - mNoteViewFragment=" + mNoteViewFragment, null);

                // Set up the position resolver for the restored note list.
                Bundle extras = i.getExtras();
                if (extras != null) {
                    LOG.debug("onCreate() - extras != null", null);

                    Intent noteListIntent = extras.getParcelable("NOTE_LIST_INFO");

                    LOG.debug("onCreate() - noteListIntent=" + noteListIntent, null);

                    if (mNoteListFragment != null) {
                        // Restores the list selection from POSITION, defaulting to row 0 when the
                        // extra is absent.
                        mNoteListFragment.setSelectedPosition(extras.getInt("POSITION", 0), null);

                        LOG.debug("Setting NoteListListener", null);
                        // Registers this activity so the list can call resolvePosition, which
                        // decides whether the list and button may be shown.
                        mNoteListFragment.setItemIndexProvider(this);

                        mNoteListFragment.setPendingIntent(noteListIntent);
                    }
                }
            } catch (Exception e) {
                LOG.debug("Exception (possibly valid) while trying to restore references to fragments", e);
            }
        }

        // A layout with a right container starts in the landscape arrangement, with the right
        // shadow and button as the current ones.
        if (mNoteListRight != null) {
            mRightLayoutParams = mNoteListRight.getLayoutParams();
            mRightContainerId = mNoteListRight.getId();

            mRightShadow = mCurrentShadow = findViewById(R.id.right_shadow);
            mCurrentButton = mRightButton = (ImageView) findViewById(R.id.more_notes_right_button);

            View bottomListContainer = findViewById(R.id.note_list_bottom);
            if (bottomListContainer != null) {
                mBottomLayoutParams = bottomListContainer.getLayoutParams();
                mBottomContainerId = bottomListContainer.getId();

                // The bottom container is detached so mNoteListRight is the only list container in
                // the hierarchy. Bottom shadow and button are looked up only when that container
                // exists.
                ViewGroup parent = (ViewGroup) bottomListContainer.getParent();
                parent.removeView(bottomListContainer);

                mBottomShadow = findViewById(R.id.bottom_shadow);
                mBottomButton = (ImageView) findViewById(R.id.more_notes_bottom_button);
            }
        } else {
            // Without a list container, the note view fragment becomes the main fragment.
            mMainFragment = mNoteViewFragment;
        }

        // A plain view intent starts with the list hidden. collapseNoteList still returns early on
        // a tablet2 display outside full screen.
        if (Intent.ACTION_VIEW.equals(i.getAction())) {
            mNoteListHidden = true;
            collapseNoteList();
        }

        if (mNoteViewFragment != null) {
            // Closing the note view is intercepted: a close event is tracked, the activity
            // finishes, and true is returned.
            mNoteViewFragment.setFinishInterceptor(new EvernoteFragment.FinishInterceptor() {

                @Override
                public boolean shouldFinish(EvernoteFragment fragment) {
                    Tracker.trackEvent("internal_android_click", getGAName(), "close", 0L);
                    finish();
                    return true;
                }
            });

        }

        hideView = (TextView) findViewById(R.id.hide_view);

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // A view animation does not change visibility itself, so the end callback sets the faded
        // button to GONE.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mCurrentButton != null)
                    mCurrentButton.setVisibility(View.GONE);
            }
        });

        // The listeners below need a note list fragment. A fresh start leaves that field null, so
        // they are wired only after a restore that found the NOTE_LIST fragment.
        if (hideView != null && mNoteListFragment != null) {
            gestureDetector = new GestureDetector(this, new GestureListener());
            hideView.setOnTouchListener(new GestureTouchListener(this));
        }

        if (mBottomButton != null && mNoteListFragment != null) {
            mBottomButton.setOnClickListener(new BottomButtonClickListener(this));
        }

        if (mRightButton != null && mNoteListFragment != null) {
            mRightButton.setOnClickListener(new RightButtonClickListener(this));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The current orientation decides which slot the list container takes before the note view
        // fragment is told of the change.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else {
            applyPortraitLayout();
        }

        if (mNoteViewFragment != null)
            mNoteViewFragment.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (mNoteViewFragment != null) {
            mNoteViewFragment.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /** A dialog id belongs to the fragment whose dialog id it is. */
    private static boolean ownsDialog(int id, com.evernote.ui.BetterFragment<?> fragment) {
        return fragment != null && fragment.getDialogId() == id;
    }

    @Override
    public Dialog buildDialog(int id, int arg) {
        LOG.debug("buildDialog id=" + id + ", arg=" + arg, null);

        // The note view fragment is asked first, so it wins if both fragments report the same id.
        // The fallback calls super.buildDialog with the id alone, without arg.
        if (mNoteViewFragment != null && ownsDialog(id, mNoteViewFragment)) {
            return mNoteViewFragment.buildDialog(id, arg);
        }

        if (mNoteListFragment != null && ownsDialog(id, mNoteListFragment)) {
            return mNoteListFragment.buildDialog(id, arg);
        }

        return super.buildDialog(id);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        if (ownsDialog(id, mNoteViewFragment)) {
            return mNoteViewFragment.onCreateDialog(id);
        }

        if (mNoteListFragment != null && ownsDialog(id, mNoteListFragment)) {
            return mNoteListFragment.onCreateDialog(id);
        }

        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mNoteViewFragment != null) {
            // Fragment items are added to the menu before the base class adds its own.
            mNoteViewFragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LOG.debug("onDestroy()", null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {

        if (ownsDialog(id, mNoteViewFragment)) {
            mNoteViewFragment.onPrepareDialog(id, d);
            return;
        }

        if (mNoteListFragment != null && ownsDialog(id, mNoteListFragment)) {
            mNoteListFragment.onPrepareDialog(id, d);
            return;
        }

        super.onPrepareDialog(id, d);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any open overlay list is collapsed whenever the options menu is prepared.
        collapseNoteList();

        if (mNoteViewFragment != null) {
            mNoteViewFragment.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        LOG.debug("onResume()", null);
        super.onResume();

        // Re-applies the slot for the current orientation, since it may have changed while the
        // activity was away.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else {
            applyPortraitLayout();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LOG.debug("onSaveInstanceState()", null);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        LOG.debug("onStart()", null);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LOG.debug("onStop()", null);
        super.onStop();
    }

    /**
     * The UI change is posted, and the row count is read again when the runnable runs. With 1 row
     * or none, the list is marked hidden and closed. With 2 or more rows it is marked shown.
     * Outside a docked tablet2 layout only the button appears, with a timed hide. On a tablet2
     * display outside full screen the list itself is opened. The return value is -1 in every case.
     */
    @Override
    public int resolvePosition(NoteListCursor helper, int fragmentId, String threadId) {
        LOG.debug("noteListUpdated() - helperCount=" + (helper == null ? "null" : helper.getCount()) + " pos=" + fragmentId, null);

        if (helper != null) {
            // Posted so that the UI changes run on the handler's thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (helper.getCount() <= 1) {
                        mNoteListHidden = true;
                        setNoteListVisible(false);
                        hideGalleryButton();
                    } else {
                        if (!DisplayUtil.isTablet2() || mFullScreen) {
                            mNoteListHidden = false;
                            scheduleGalleryButtonHide();
                        } else {
                            mNoteListHidden = false;
                            setNoteListVisible(true);
                        }
                    }

                }
            });

        }

        return -1;
    }

    /**
     * On a tablet2 display outside full screen the list is docked, so nothing is collapsed.
     * Otherwise an open list is closed, the button gets the open icon for its orientation, and its
     * 5-second hide is restarted.
     */
    protected void collapseNoteList() {
        if (DisplayUtil.isTablet2() && !mFullScreen)
            return;

        if (mNoteListRight != null && mNoteListRight.getVisibility() == View.VISIBLE) {
            setNoteListVisible(false);

            if (mCurrentButton == mRightButton) {
                mCurrentButton.setImageResource(R.drawable.btn_note_view_open_gallery_ls);
            } else {
                mCurrentButton.setImageResource(R.drawable.btn_note_view_open_gallery);
            }

            scheduleGalleryButtonHide();
        }
    }

    /**
     * Acts only while the list may be shown. It cancels any pending timed hide and fades the
     * button out only when the list is closed. The animation's end callback then sets it to GONE.
     * With the list open the button stays.
     */
    protected void hideGalleryButton() {
        if (!mNoteListHidden) {
            handler.removeCallbacks(hideButtonTask);
            if (mNoteListRight.getVisibility() != View.VISIBLE)
                mCurrentButton.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * A single instance, so removeCallbacks can cancel a previously posted hide before a new one
     * is posted.
     */
    final Runnable hideButtonTask = new Runnable() {
        @Override
        public void run() {
            hideGalleryButton();
        }
    };

    /**
     * Does nothing when the state is unchanged. The base layout's padding is captured the first
     * time through, so leaving full screen restores the original values.
     */
    public void setFullScreen(boolean isFullScreen) {

        if (isFullScreen == mFullScreen) {
            return;
        }

        View baseLayout = (View) findViewById(R.id.activity_base_layout);

        if (mPaddingTop == -1) {
            mPaddingTop = baseLayout.getPaddingTop();
            mPaddingBottom = baseLayout.getPaddingBottom();
            mPaddingLeft = baseLayout.getPaddingLeft();
            mPaddingRight = baseLayout.getPaddingRight();
        }

        mFullScreen = isFullScreen;

        View fragmentContainer = (View) findViewById(R.id.fragment_container);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();

        // Entering full screen drops the padding and collapses an overlay list. On tablet2 it also
        // replaces the container's anchors as below.
        if (isFullScreen) {
            baseLayout.setPadding(0, 0, 0, 0);

            collapseNoteList();

            if (DisplayUtil.isTablet2()) {
                // Drop the anchor to the left of the note list.
                lp.addRule(RelativeLayout.LEFT_OF, RelativeLayout.TRUE);
                // Drop the anchor above the note list.
                lp.addRule(RelativeLayout.ABOVE, RelativeLayout.TRUE);
            }
        } else {
            // Leaving full screen re-docks the list on tablet2 when it is not hidden; otherwise it
            // fades the button and hides the list and shadow.
            if (mNoteListHidden == false && DisplayUtil.isTablet2() && mNoteListRight != null) {
                mNoteListRight.setVisibility(View.VISIBLE);
                mCurrentShadow.setVisibility(View.VISIBLE);
            } else if (mNoteListRight != null) {
                hideGalleryButton();
                mNoteListRight.setVisibility(View.GONE);
                mCurrentShadow.setVisibility(View.GONE);
            }

            baseLayout.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

            // On tablet2 the button is not used outside full screen. The container is anchored to
            // the list's ids only while the list is shown. The bottom view was detached in
            // onCreate, so each id exists only while the shared container carries it.
            if (DisplayUtil.isTablet2()) {
                if (mCurrentButton != null)
                    mCurrentButton.setVisibility(View.GONE);

                if (mNoteListHidden) {
                    // Drop the anchor to the left of the note list.
                    lp.addRule(RelativeLayout.LEFT_OF, RelativeLayout.TRUE);
                    // Drop the anchor above the note list.
                    lp.addRule(RelativeLayout.ABOVE, RelativeLayout.TRUE);
                } else {
                    // Add the rule for positioning to the left of the note
                    // list.
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.note_list_right);
                    // Add the rule for positioning above of the note list.
                    lp.addRule(RelativeLayout.ABOVE, R.id.note_list_bottom);
                }
            }
        }
    }

    /**
     * Expects mNoteListRight and mCurrentShadow to be non-null; the current shadow is toggled
     * together with the list.
     */
    protected void setNoteListVisible(boolean visible) {
        if (visible) {
            mNoteListRight.setVisibility(View.VISIBLE);
            mCurrentShadow.setVisibility(View.VISIBLE);
        } else {
            mNoteListRight.setVisibility(View.GONE);
            mCurrentShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleFragmentAction(Fragment originFragment, Intent fragmentIntent, int resultCode, Bundle fragmentCache) {

        // Only when a list fragment exists, intents whose component short class name contains
        // "NoteViewActivity" are passed to the note view fragment's handleIntent6. That substring
        // also matches longer names such as DrawerTabletNoteViewActivity. Everything else goes to
        // the base class.
        if (mNoteListFragment != null) {
            LOG.debug("handleFragmentAction() fragment=" + originFragment + " component=" + fragmentIntent.getComponent(), null);
            boolean handled = false;
            ComponentName componentName = fragmentIntent.getComponent();

            if (componentName != null) {
                String className = componentName.getShortClassName();

                LOG.debug(("handleFragmentAction() shortClassName=" + className), null);

                if ((className != null)) {
                    if (className.contains("NoteViewActivity")) {
                        if (mNoteViewFragment != null) {
                            handled = true;
                            mNoteViewFragment.handleIntent6(fragmentIntent);
                        }
                    }
                }

            }

            if (!handled) {
                super.handleFragmentAction(originFragment, fragmentIntent, resultCode, fragmentCache);
            }
        } else {
            super.handleFragmentAction(originFragment, fragmentIntent, resultCode, fragmentCache);
        }

    }

    @Override
    protected boolean handleSyncEvent(Context context, Intent intent) {
        LOG.debug("handleSyncEvent()", null);
        // Both fragments receive the sync event, the list through handleIntent5; false is returned
        // regardless.
        if (mNoteViewFragment != null) {
            mNoteViewFragment.handleSyncEvent(context, intent);

        }

        if (mNoteListFragment != null) {
            mNoteListFragment.handleIntent5(context, intent);
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LOG.info("onActivityResult()::requestCode=" + requestCode + " resultCode=" + resultCode, null);

        // Request 103 is forwarded to the note view fragment. Request 1 with RESULT_OK and data is
        // routed three ways: data aimed at NoteViewActivity is started from the note view fragment
        // with request code -1; otherwise, when this is not the task root, the result is passed
        // back and the activity finishes; at the task root, data is started directly. The base
        // class is called after the switch in every case.
        switch (requestCode) {
        case 103:
            if (mNoteViewFragment != null) {
                mNoteViewFragment.onActivityResult(requestCode, resultCode, data);
            }
            break;
        case 1:
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (ShareIntentUtils.isIntentForClass(data, NoteViewActivity.class)) {
                    mNoteViewFragment.startActivityForResult2(data, -1);
                } else if (!isTaskRoot()) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    startActivity(data);
                }
            }
            break;
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing without a list fragment; otherwise mBottomShadow must be non-null, since it is
     * hidden unconditionally.
     */
    protected void applyLandscapeLayout() {

        if (mNoteListFragment != null) {

            mNoteListFragment.setFastScrollEnabled(false);

            mNoteListRight.setLayoutParams(mRightLayoutParams);
            // Giving the container the right slot's id lets the LEFT_OF rule set in setFullScreen
            // find it.
            mNoteListRight.setId(mRightContainerId);
            mNoteListRight.forceLayout();

            mCurrentShadow = mRightShadow;
            mCurrentShadow.setVisibility(mNoteListRight.getVisibility());

            mBottomShadow.setVisibility(View.GONE);

            if (mBottomButton != null) {
                // The bottom button's visibility passes to the right button. For example, a
                // VISIBLE bottom button with the list closed becomes a right button with the open
                // icon, shown through scheduleGalleryButtonHide so the 5-second hide restarts.
                // With the list open, the right button keeps the same visibility and shows the
                // close icon.
                int visibility = mBottomButton.getVisibility();
                mBottomButton.setVisibility(View.GONE);

                mCurrentButton = mRightButton;

                if (mNoteListRight.getVisibility() == View.VISIBLE) {
                    mCurrentButton.setImageResource(R.drawable.btn_note_view_close_gallery_ls);
                    mCurrentButton.setVisibility(visibility);

                } else {
                    mCurrentButton.setImageResource(R.drawable.btn_note_view_open_gallery_ls);
                    if (visibility == View.VISIBLE) {
                        this.scheduleGalleryButtonHide();
                    } else {
                        mCurrentButton.setVisibility(visibility);
                    }
                }
            }
        }
    }

    /**
     * Mirrors applyLandscapeLayout. The container takes the bottom slot's params and id, the
     * bottom shadow becomes current, and the right button's visibility passes to the bottom
     * button.
     */
    protected void applyPortraitLayout() {
        if (mNoteListFragment != null) {

            mNoteListFragment.setFastScrollEnabled(false);

            mNoteListRight.setLayoutParams(mBottomLayoutParams);
            mNoteListRight.setId(mBottomContainerId);
            mNoteListRight.forceLayout();

            mCurrentShadow = mBottomShadow;
            mCurrentShadow.setVisibility(mNoteListRight.getVisibility());

            mRightShadow.setVisibility(View.GONE);

            if (mRightButton != null) {
                int visibility = mRightButton.getVisibility();
                mRightButton.setVisibility(View.GONE);

                mCurrentButton = mBottomButton;

                if (mNoteListRight.getVisibility() == View.VISIBLE) {
                    mCurrentButton.setVisibility(visibility);
                    mCurrentButton.setImageResource(R.drawable.btn_note_view_close_gallery);
                } else {
                    mCurrentButton.setImageResource(R.drawable.btn_note_view_open_gallery);
                    if (visibility == View.VISIBLE) {
                        this.scheduleGalleryButtonHide();
                    } else {
                        mCurrentButton.setVisibility(visibility);
                    }
                }
            }
        }
    }

    /**
     * Opens the overlay list only outside a docked tablet2 layout, while the list is not hidden,
     * the container exists and is closed. The button shows the close icon, and no hide is
     * scheduled.
     */
    protected void showGalleryButton() {
        if (!mGalleryEnabled) {
            return;
        }

        if ((!DisplayUtil.isTablet2() || mFullScreen) && !mNoteListHidden && mNoteListRight != null && mNoteListRight.getVisibility() != View.VISIBLE) {
            mCurrentButton.setVisibility(View.VISIBLE);
            if (mCurrentButton == mRightButton) {
                mCurrentButton.setImageResource(R.drawable.btn_note_view_close_gallery_ls);
            } else {
                mCurrentButton.setImageResource(R.drawable.btn_note_view_close_gallery);
            }
            setNoteListVisible(true);
        }
    }

    /**
     * Any pending hide is cancelled first, so repeated calls keep one timer. When the button may
     * be used, it is made visible. With the list closed it gets the open icon and a hide after
     * 5000 ms. With the list open it gets the close icon and no timer, so it stays.
     */
    protected void scheduleGalleryButtonHide() {
        if (!mGalleryEnabled) {
            return;
        }

        handler.removeCallbacks(hideButtonTask);

        if (mCurrentButton != null && !mNoteListHidden && (!DisplayUtil.isTablet2() || mFullScreen)) {
            mCurrentButton.setVisibility(View.VISIBLE);
            if (mNoteListRight.getVisibility() != View.VISIBLE) {
                handler.postDelayed(hideButtonTask, 5000);
                if (mCurrentButton == mRightButton) {
                    mCurrentButton.setImageResource(R.drawable.btn_note_view_open_gallery_ls);
                } else {
                    mCurrentButton.setImageResource(R.drawable.btn_note_view_open_gallery);
                }
            } else {
                if (mCurrentButton == mRightButton) {
                    mCurrentButton.setImageResource(R.drawable.btn_note_view_close_gallery_ls);
                } else {
                    mCurrentButton.setImageResource(R.drawable.btn_note_view_close_gallery);
                }
            }
        }
    }

    @Override
    public String getGAName() {
        // Used as the screen label in the close event tracked by the finish interceptor.
        return "NoteViewActivity";
    }
}
