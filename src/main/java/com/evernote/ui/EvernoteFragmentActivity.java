package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.engine.comm.DrasaNexMessageActivity;
import com.evernote.help.SpotlightManager;
import com.evernote.help.TutorialManager;
import com.evernote.messages.CardProducer;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.landing.LandingAuthHelper;
import com.evernote.ui.skittles.SkittleBar;
import com.evernote.ui.skittles.SkittleButton;
import com.evernote.util.AppComponents;
import com.evernote.util.RealTimeNoteDialogFactory;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import commdata.CommPlacement;
import commdata.MessageDisplayOptions;
import app.drasanex.EngineMessageHandler;
import logging.Logger2;
import app.data.DbMigrationHelper;

import java.util.Arrays;
import java.util.List;

public abstract class EvernoteFragmentActivity extends BetterFragmentActivity implements EngineMessageHandler
{
    public static final String ACTION_FRAGMENT_FINISHED = "ACTION_FRAGMENT_FINISHED";
    private static final boolean DEBUG = false;
    public static final String EVERNOTE_MAIN_FRAGMENT = "EVERNOTE_MAIN_FRAGMENT";;
    public static final int STATE_NOT_VISIBLE = 0;
    public static final int STATE_VISIBLE = 1;
    public static final int STATE_FOREGROUND = 2;
    protected static final int REQUEST_CODE_LOGIN = 0;
    public static final Logger2 LOGGER = Logger2.getLogger(EvernoteFragmentActivity.class);

    /** Set (before onCreate) by screens that run without showing anything. */
    protected boolean mNonUIActivity;

    /** Something was dropped on the screen; true when the screen took it. */
    public boolean handleDragDrop(View view, DragEvent event) {
        return false;
    }

    /** Colours the status bar once the layout is set; the theme's colour by default. */
    public void setStatusBarColor() {
    }

    /** A drag entered the screen; true to keep receiving it. */
    public boolean handleDragEntered(View view, DragEvent event) {
        return true;
    }

    /**
     * Applies the user's light/dark choice: stores it as the dark-theme preference, sets the app's
     * night mode from the preferences and re-creates the screen so it shows in the new theme.
     */
    public static void changeNightModel(boolean isNight, Activity activity) {
        com.evernote.AppPreferences.useDarkTheme.setValue(isNight);
        com.obnevio.utils.ThemeUtils.applyNightMode();
        if (activity != null && !activity.isFinishing()) {
            activity.recreate();
        }
    }
    protected CardProducer.CardTrigger mShowDialogCallOrigin = CardProducer.CardTrigger.OTHER;
    protected EvernoteFragment mMainFragment = null;
    public int mVisibleState = STATE_NOT_VISIBLE;
    protected boolean mNeedsRefresh = false;
    protected EvernoteFragment mContextMenuFragment = null;
    protected boolean mPaused = false;
    protected boolean mTrackStartPageView = true;

    /**
     * Local broadcast manager for internal callback
     */
    protected LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Forwards the creation of fragment views to {@link #onFragmentViewCreated}.
     */
    private FragmentManager.FragmentLifecycleCallbacks mFragmentCallbackListener = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            if (f instanceof EvernoteFragment) {
                EvernoteFragmentActivity.this.onFragmentViewCreated(fm, (EvernoteFragment) f, v, savedInstanceState);
            }
        }
    };

    protected Handler mHandler = new Handler();
    protected Handler mWorkerHandler = new Handler(BackgroundLooper.getLooper());

    /**
     * The sync actions this activity listens for
     */
    public IntentFilter mSyncIntent;
    /**
     * The intent receiver
     */
    protected BroadcastReceiver mSyncBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            BaseAccount intentUser = AppComponents.accountManager().getAccountFromIntent(intent);
            // With no account in the intent, the active or default account stands in, so
            // account-less broadcasts are judged against it.
            if(intentUser == null)
                intentUser = AppComponents.accountManager().getActiveAccountOrDefault();
            // Nothing is handled while finishing or when the account is logged out; the event is
            // only logged.
            if(!isFinishing() && intentUser.isLoggedIn())
            {
                // A broadcast for another account is dropped, except a save-note-done of note type
                // 4, which passes whatever account it names.
                if (!isSavingNoteAfterMove(intent) && intentUser.getUserId() != getAccount().getUserId())
                {
                    LOGGER.info("mSyncBroadcastReceiver()::intent user=" + intentUser + "::getAccount() =" + getAccount(), null);
                    return;
                }
                intent.getAction();

                handleSyncEvent(context, intent);
            }
            else
                LOGGER.error("mSyncBroadcastReceiver()::finishing or not logged in", null);
        }
    };

    private boolean isSavingNoteAfterMove(Intent intent)
    {
        if ("com.obnevio.action.SAVE_NOTE_DONE".equals(intent.getAction()))
        {
            int noteType = intent.getIntExtra("note_type", 0);
            // Only note type 4 on a save-note-done action counts; a missing extra reads as 0 and
            // returns false.
            return noteType == 4;
        }
        return false;
    }

    public void setSyncIntentFilter(IntentFilter filter)
    {
        // An empty filter is never registered, so onDestroy's unregister then throws and is
        // swallowed there.
        if (filter.countActions() > 0)
        {
            try
            {
                unregisterReceiver(mSyncBroadcastReceiver);
            }
            catch (Exception e)
            {
            }
            registerReceiver(mSyncBroadcastReceiver, filter);
        }
    }

    protected void refreshActivity()
    {
        if (mMainFragment != null)
        {
            mMainFragment.onAccountSwitched();
        }
    }

    @Override
    public void invalidateOptionsMenu()
    {
        super.invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_LOGIN)
        {
            android.support.v4.media.c_2.logDebug("onActivityResult()::came back from Login::loggedIn=",
                    AppComponents.accountManager().hasActiveAccount(), LOGGER, null);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Check login state of the user.
     *
     * @return boolean True if this screen needs a signed-in account and none is active, False otherwise.
     */
    public final boolean checkIfLoginNeeded()
    {
        Runnable loginTask = DisplayUtils.loginTask;
        return isLoginRequired() && !DisplayUtils.checkLoginState(this, REQUEST_CODE_LOGIN, mInvokedFromThirdParty, getIntent());
    }

    /**
     * Checks the login state and the SD card state, shows the matching dialogs and refreshes the activity if needed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Check for the user logged-in state
        if (checkIfLoginNeeded())
        {
            LOGGER.info("finishing activity to start landing activity", null);
            finish();
            return;
        }

        LOGGER.debug("Checking SDcard", null);

        // Check to see if the state of the SD card
        String status = DbMigrationHelper.getSdCardState(getApplicationContext());
        // While the SD card is checking or failing, only the matching dialog is shown and the
        // refresh, auth and message steps are skipped until a later resume.
        if (status != null)
        {
            if (status.equals(getString(R.string.checking_sdcard)))
            {
                LOGGER.info("showing Dialog=829", null);
                betterShowDialog(829);// show "checking sdcard" dialog
            }
            else
            {
                LOGGER.info("showing Dialog=826", null);
                // The checking dialog is removed first so the two SD card dialogs are never shown
                // together.
                betterRemoveDialog(829);
                betterShowDialog(826);// show SD card error dialog
            }

            mVisibleState = STATE_FOREGROUND;
            mPaused = false;
            return;
        }

        if (mNeedsRefresh)
        {
            refreshActivity();
        }
        // Cleared even when nothing was pending, so an SD card event that came while not in the
        // foreground causes one refresh only.
        mNeedsRefresh = false;
        mVisibleState = STATE_FOREGROUND;
        mPaused = false;

        // When re-authentication is needed another account is activated if one exists; otherwise
        // the activity finishes.
        if (LandingAuthHelper.shouldLaunchAuth(getApplicationContext(), getAccount()))
        {
            if (AppComponents.accountManager().hasMultipleUsers())
            {
                BaseAccount otherAccount = AppComponents.accountManager().getNextAccount2(getAccount());
                AppComponents.accountManager().activateAccount(otherAccount);
            }
            else
            {
                finish();
            }
        }
        else
        {
            MessageManager.getInstance().showMessage(this, getAccount(), null, mShowDialogCallOrigin);
        }
    }

    /**
     * Called when the system is about to start resuming a previous activity. This is typically used to commit unsaved changes to
     * persistent data, stop animations and bits of eye candy that consume CPU, etc. It should not perform procedures that save
     * user's state or save UI state changes such as closing or collapsing UI panels.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        mPaused = true;

        // remove the SD card dialogs
        betterRemoveDialog(829);
        betterRemoveDialog(826);

        // Paused still counts as visible; only onStop sets not visible.
        mVisibleState = STATE_VISIBLE;
    }

    @Override
    public boolean isExited()
    {
        return mbIsExited;
    }

    /**
     * Called when this activity is no longer visible to the user, such as if it is covered by another activity.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        mVisibleState = STATE_NOT_VISIBLE;
        if (this instanceof SpotlightManager.HelpListener) {
            TutorialManager.INSTANCE.tutorialHandlerStopped((SpotlightManager.HelpListener) this);
        }
    }

    /**
     * Called when this activity starts being visible to the user. Subclasses should always call through to the superclass implementation.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        mVisibleState = STATE_VISIBLE;
        if (this instanceof SpotlightManager.HelpListener) {
            TutorialManager.INSTANCE.tutorialHandlerStarted((SpotlightManager.HelpListener) this);
        } else if (TutorialManager.DEBUG) {
            LOGGER.warn("onStart - EvernoteFragmentActivity is not instance of TutorialHandler", null);
        }
    }

    /**
     * Called when a menu is being built for the first time.  User has not yet seen the menu at this point; you can edit the default menu.
     *
     * @param menu The Menu whose contents are to be created.
     * @return true for the menu to be displayed; if you return false it will not be shown.
     * @see #onPrepareOptionsMenu
     * @see #onOptionsMenuClosed
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true without preparing the menu when the action bar controls the option menu.
     *
     * @param menu      The menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (AppPreferences2.getAppPreferences(this).getBoolean("OPTION_MENU_CONTROL_ACTION_BAR", false))
        {
            return true;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        // Set first so isExited reports true while the rest of the teardown runs.
        mbIsExited = true;

        // Unregistering a receiver that was never registered throws, so the failure is ignored.
        try
        {
            unregisterReceiver(mSDCardBroadcastReceiver);
        }
        catch (Exception e)
        {
        }

        betterRemoveAllDialogs();

        try
        {
            if (mSyncBroadcastReceiver != null)
                unregisterReceiver(mSyncBroadcastReceiver);
        }
        catch (Exception e)
        {
        }
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentCallbackListener);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        // give the main fragment an opportunity to process this dialog first
        if (mMainFragment != null && com.davemorrissey.labs.subscaleview.c_2.isDialogOfFragment(id, mMainFragment))
        {
            dialog = mMainFragment.onCreateDialog(id);
            if (dialog != null)
                return dialog;
        }
        else if (mContextMenuFragment != null && com.davemorrissey.labs.subscaleview.c_2.isDialogOfFragment(id, mContextMenuFragment))
        {
            dialog = mContextMenuFragment.onCreateDialog(id);
            if (dialog != null)
                return dialog;
        }

        switch (id)
        {
            // Same progress dialog as buildDialog(828): indeterminate and cancelable.
            case 828: // progress dialog
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.processing));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(true);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        if (mMainFragment != null && com.davemorrissey.labs.subscaleview.c_2.isDialogOfFragment(id, mMainFragment))
        {
            mMainFragment.onPrepareDialog(id, dialog);
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Logic which handles the actions that occur when the "Search" button is clicked. Lets the attached main fragment open the search,
     * or starts the search activity otherwise.
     */
    protected void handleSearchClick()
    {
        if (mMainFragment != null && mMainFragment.isAttachedToActivity())
        {
            mMainFragment.openSearch();
        } else
        {
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClass(this, SearchActivity.class);
            startActivity(i);
        }

    }

    @Override
    public boolean onSearchRequested()
    {
        handleSearchClick();
        // consume the searchRequested() message
        return true;
    }

    /**
     * Dispatch onTouchEvent to the main fragment while it is attached to this activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment != null && mainFragment.isAttachedToActivity())
        {
            return mainFragment.handleTouchEvent(e);
        }
        else
        {
            return super.onTouchEvent(e);
        }
    }

    public boolean isInvokefromThirdParty()
    {
        return mInvokedFromThirdParty;
    }

    @Override
    public void onActionBarHomeIconClicked()
    {
        if (getMainFragment() != null)
        {
            getMainFragment().requestFinish();
        }
    }

    public boolean isDrawerEnabled()
    {
        return false;
    }

    public boolean isDrawerOpened()
    {
        return false;
    }

    /**
     * get the name client want to show when entering this activity in google analytics
     */
    @Override
    public String getGAName()
    {
        String name = getClass().getSimpleName();

        try
        {
            // Only names longer than 17 characters are cut at "Activity"; a name starting with
            // "Activity" keeps its full form since pos must be above 0.
            if (name.length() > 17)
            {
                int pos = name.indexOf("Activity");
                if (pos > 0)
                {
                    name = name.substring(0, pos);
                }
            }
        }
        catch (Exception e)
        {
        }

        return name;
    }

    /**
     * Methods for EngineMessageHandler
     */

    protected LocalBroadcastManager getLocalBroadcastManager()
    {
        // Created lazily on the application context so it does not hold on to this activity.
        if(mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        }
        return mLocalBroadcastManager;
    }

    @Override
    public boolean show(CommPlacement placement, String contentHTML, MessageDisplayOptions commMessageDisplayOptions)
    {
        // Any placement other than FULLSCREEN is rejected, a null placement included.
        if(placement == null || !placement.equals(CommPlacement.FULLSCREEN)) {
            LOGGER.warn("show - show requested for unsupported placement = " + placement, null);
            return false;
        }

        int commFlags = DrasaNexMessageActivity.NO_FLAGS;
        final Intent intent = new Intent(this, DrasaNexMessageActivity.class);
        intent.putExtra("EXTRA_HTML_CONTENT", contentHTML);
        // The placement is always FULLSCREEN by this point.
        intent.putExtra("EXTRA_PLACEMENT", placement.getValue());
        startActivity(intent);
        return true;
    }

    @Override
    public boolean dismissMessage(CommPlacement placement)
    {
        if(placement != null) {
            if (placement.equals(CommPlacement.FULLSCREEN)) {
                // Fullscreen messages are dismissed by a local broadcast, not by finishing an
                // activity directly.
                getLocalBroadcastManager().sendBroadcast(new Intent("DISMISS_FULLSCREEN_COMM_ENGINE_MSG"));
                return true;
            }
        }
        LOGGER.warn("dismissMessage - removal requested for unsupported placement = " + placement, null);
        return false;
    }


    @Override
    public Activity self()
    {
        return this;
    }

    @Override
    public EvernoteFragment getFocusedEvernoteFragment()
    {
        return getMainFragment();
    }

    /**
     * Creates the main fragment for this activity. This fragment should host all the main views displayed in the content of the activity.
     *
     * @return the main fragment, or null if there is none
     */
    public EvernoteFragment createFragment()
    {
        return null;
    }

    /**
     * Provides the resource id for the UI layout which will be used as the basis for this activity. The main fragment returned by
     * #createFragment() is put inside its fragment_container.
     **/
    protected int getLayoutId()
    {
        return R.layout.fragment_shell;
    }

    /**
     * Sets up the layout, the main fragment, the sync receiver and the receiver for SD card events.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        final Intent intent = getIntent();
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        if (w != null)
        {
            w.setFormat(PixelFormat.RGBA_8888);
        }

        setContentView(getLayoutId());
        setStatusBarColor();
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            return true;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            return handleDragEntered(view, event);
                        case DragEvent.ACTION_DROP:
                            return handleDragDrop(view, event);
                        default:
                            return false;
                    }
                }
            });
        }

        // Registered only for fragments managed directly by this manager (not recursive) and
        // removed in onDestroy.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mFragmentCallbackListener, false);

        // The delayed task only runs on a process start with a logged-in account; it runs 3000 ms
        // later on the background looper.
        final boolean initialized = Evernote.isInitialized();
        if (!initialized && getAccount().isLoggedIn())
        {
            LOGGER.info("Starting process launch sync operation", null);
            mWorkerHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    com.evernote.client.SyncService.startSync(getApplicationContext(), null, "Process start sync, " + getClass().getName());
                }
            }, 3000);
        }

        mSyncIntent = new IntentFilter();

        // Obtain the main fragment embedded in the layout.
        if (savedInstanceState == null)
        {
            mMainFragment = createFragment();
            // Pass the intent extras as arguments when the fragment has none of its own.
            if(mMainFragment != null) {
                // Arguments the fragment set in createFragment win; intent extras are only used
                // when it has none.
                if(mMainFragment.getArguments() == null
                        && intent != null) {

                    Bundle args = intent.getExtras();

                    Bundle provideExtra = provideExtraFragmentArgs();

                    if(provideExtra != null)
                    {
                        // The extras are cloned before merging so the activity's own intent extras
                        // are left untouched; with no extras, a new bundle holds the extra args.
                        args = args != null ? (Bundle) args.clone() : new Bundle();
                        args.putAll(provideExtra);
                    }

                    mMainFragment.setArguments(args);
                }
            }

            if (mMainFragment != null)
            {
                FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
                t.add(R.id.fragment_container, mMainFragment, EVERNOTE_MAIN_FRAGMENT);
                // State loss is allowed here, so the add still goes through if state was already
                // saved.
                t.commitAllowingStateLoss();
            }
        }
        else
        {
            // On recreation the fragment manager restores the fragment, so it is looked up by tag
            // instead of built again; it can be null if none was ever added.
            mMainFragment = (EvernoteFragment) getSupportFragmentManager().findFragmentByTag(EVERNOTE_MAIN_FRAGMENT);
        }

        // The built-in actions are added before the subclass hook, so the filter is non-empty and
        // always gets registered.
        setSyncIntentFilterInternal(mSyncIntent);
        setSyncIntentFilter(mSyncIntent);

        DbMigrationHelper.registerSdCardReceiver(this, mSDCardBroadcastReceiver);

        IntentFilter promoFilter = new IntentFilter("com.obnevio.action.ACTION_PROMO_ENABLED");
        promoFilter.addAction("com.obnevio.action.ACTION_PROMO_DISABLED");
        mLocalBroadcastManager = getLocalBroadcastManager();

        Evernote.recordLaunchTime(this);
    }

    /**
     * Adds the sync actions every activity listens for.
     */
    private void setSyncIntentFilterInternal(IntentFilter intent)
    {
        intent.addAction("com.obnevio.action.LOGOUT_DONE.V2");

        intent.addAction("com.obnevio.action.NOTE_UPLOADED");
    }

    /**
     * Receives notification of the SD card state.
     */
    private BroadcastReceiver mSDCardBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handleSDCardEvent(intent);
        }
    };



    /**
     * Lets the main fragment handle a sync event.
     *
     * @param context
     * @param intent
     * @return true if the event was handled
     */
    protected boolean handleSyncEvent(Context context, Intent intent)
    {
        return (mMainFragment != null && mMainFragment.handleIntent5(context, intent));
    }

    /**
     * Shows or removes the SD card dialogs while in the foreground, otherwise marks the activity for a refresh.
     *
     * @param intent
     * @return always false
     */
    protected boolean handleSDCardEvent(Intent intent)
    {
        LOGGER.debug("handleSDCardEvent - Action: " + intent.getAction(), null);
        // Dialogs are only touched in the foreground; in any other state the event becomes a
        // pending refresh for onResume.
        if (mVisibleState == STATE_FOREGROUND)
        {
            if (Intent.ACTION_UMS_CONNECTED.equals(intent.getAction()))
            {
                //Show dialog checking sdcard
                LOGGER.info("handleSDCardEvent - trying to show checking sd card dialog", null);
                LOGGER.info("showing Dialog=829", null);
                betterShowDialog(829);
            }
            else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction()))
            {
                betterRemoveDialog(829);
                betterRemoveDialog(826);
                refreshActivity();
            }
            else if (DbMigrationHelper.isSdCardIntent(intent))
            {
                LOGGER.info("showing Dialog=826", null);
                betterRemoveDialog(829);
                betterShowDialog(826);
            }
        }
        else
        {
            mNeedsRefresh = true;
        }

        // Always false, whatever the event.
        return false;
    }

    /** The main fragment is told that its screen is being left. */
    @Override
    public void finish() {
        EvernoteFragment main = getMainFragment();
        if (main != null) {
            main.onExit();
        }
        super.finish();
    }

    /** The main fragment may consume back first (e.g. to close its search or switch back). */
    @Override
    public void onBackPressed() {
        EvernoteFragment main = getMainFragment();
        if (main != null && main.isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Get the main content fragment from this activity.
     *
     * @return An implementation of the {@link EvernoteFragment}, or null.
     */
    public EvernoteFragment getMainFragment()
    {
        return mMainFragment;
    }

    /**
     * Get the EvernoteFragment objects currently visible from this activity.
     *
     * @return List of EvernoteFragment instances.
     */
    public List<EvernoteFragment> getVisibleFragments()
    {
        // The list has one entry that may be null; callers check each element.
        EvernoteFragment[] frags =
                {
                        mMainFragment
                };
        return Arrays.asList(frags);
    }

    /**
     * This is used while showing another Activity from a fragment, you should make sure the request code is unique.
     */
    public void handleFragmentAction(Fragment fragment, Intent intent)
    {
        handleFragmentAction(fragment, intent, -1, null);
    }

    /**
     * This is used while showing another Activity from a fragment with extra options.
     */
    public void handleFragmentAction(Fragment fragment, Intent intent, final Bundle bundle)
    {
        handleFragmentAction(fragment, intent, -1, bundle);
    }

    /**
     * Finishes the activity with the main fragment's result on {@link #ACTION_FRAGMENT_FINISHED}, otherwise starts the given intent.
     */
    public void handleFragmentAction(Fragment fragment, Intent intent, int requestCode, Bundle bundle)
    {
        try
        {
            // A finished-fragment action closes the activity with the main fragment's result
            // instead of starting anything.
            if (ACTION_FRAGMENT_FINISHED.equals(intent.getAction()))
            {
                if (mMainFragment != null)
                {
                    setResult(mMainFragment.getResultCode(), mMainFragment.getResultData());
                }
                finish();
            }
            else if (fragment != null)
            {
                startActivityFromFragment(fragment, intent, requestCode, bundle);
            }
            else
            {
                // A request code of -1 starts the activity without expecting a result.
                startActivityForResult(intent, requestCode);
            }
        }
        catch (Exception e)
        {
            LOGGER.error("handleFragmentAction failed with:", e);
        }
    }

    @SuppressLint("RtlHardcoded")
    protected void addCustomView(Toolbar toolbar, View custom)
    {
        toolbar.addView(custom, new Toolbar.LayoutParams(Gravity.RIGHT));
    }

    @Override
    protected void refreshActionBarInternal(final boolean fromOnResume)
    {
        final EvernoteFragment mainFragment = getMainFragment();
        if (mainFragment != null)
        {
            final Toolbar toolbar = mainFragment.getToolbar();
            if (toolbar != null)
            {
                final View customView = getCustomView();
                // The custom view is moved only when the toolbar does not already hold it; it is
                // detached from its old parent first, since a view can have only one parent.
                if (customView != null && toolbar.indexOfChild(customView) == -1)
                {
                    ViewUtils.detachFromParent(customView);
                    addCustomView(toolbar, customView);
                }
            }
        }
    }

    /**
     * Remembers the fragment that is showing a context menu.
     */
    public void showingContextMenu(EvernoteFragment fragment)
    {
        mContextMenuFragment = fragment;
    }

    /**
     * Gives the main fragment the first chance to build the specified Dialog, then falls back to the default implementation.
     */
    @Override
    public Dialog buildDialog(int dialogId, int extra)
    {
        if (mMainFragment != null && com.davemorrissey.labs.subscaleview.c_2.isDialogOfFragment(dialogId, mMainFragment))
        {
            Dialog result = mMainFragment.buildDialog(dialogId, extra);
            if (result != null)
                return result;
        }
        return super.buildDialog(dialogId, extra);
    }

    /**
     * Implementation of {@link BetterFragmentActivity#buildDialog(int)}. Builds the dialogs shared by all activities; any other dialog is
     * left to the main fragment.
     *
     * @param dialogId An Integer representing the id of the Dialog box to create.
     * @return The Dialog, or null if none could be built.
     */
    @Override
    public Dialog buildDialog(int dialogId)
    {
        Dialog result = null;

        switch (dialogId)
        {
            case 826: // SD card error
                LOGGER.info("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog", null);
                result = DbMigrationHelper.createSdErrorDialog(this);
                break;
            case 829: // checking SD card
                LOGGER.info("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog", null);
                result = DbMigrationHelper.createCheckingSdDialog(this);
                break;
            case 828: // progress
                LOGGER.info("Showing FRAGMENT_ACTIVITY_PROGRESS dialog", null);
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.processing));
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                result = pd;
                break;
            case 6827: // order query
                ProgressDialog pdQuery = new ProgressDialog(this);
                pdQuery.setMessage(getString(R.string.order_query_tip));
                pdQuery.setIndeterminate(true);
                pdQuery.setCancelable(true);
                pdQuery.setCanceledOnTouchOutside(false);
                result = pdQuery;
                break;
            case 6826: // loading
                ProgressDialog pdLoading = new ProgressDialog(this);
                pdLoading.setMessage(getString(R.string.loading));
                pdLoading.setIndeterminate(true);
                pdLoading.setCancelable(true);
                pdLoading.setCanceledOnTouchOutside(false);
                result = pdLoading;
                break;
            case 6610: // real time note
                result = RealTimeNoteDialogFactory.createRealTimeNoteDialog(this);
                break;
            default:
                // Ids not listed here go to the main fragment only when it accepts them; otherwise
                // null is returned.
                if (mMainFragment != null && com.davemorrissey.labs.subscaleview.c_2.isDialogOfFragment(dialogId, mMainFragment))
                {
                    result = mMainFragment.buildDialog(dialogId);
                }
                break;
        }
        return result;
    }

    /**
     * Ctrl+N opens a new note when the skittle bar of a visible fragment is shown; other keys go to the main fragment first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if (keyCode == KeyEvent.KEYCODE_N && event.isCtrlPressed()) {
    		LOGGER.info("onKeyUp(): CTRL+N is pressed", null);
    		// Only the first visible fragment whose skittle bar is shown opens a new note; the key
    		// is consumed even if none does.
    		for (EvernoteFragment fragment: getVisibleFragments()) {
    			if (this instanceof SkittleButton && fragment != null) {
    				SkittleBar skittleBar = ((SkittleButton) this).getSkittleBar(fragment);
    				if (skittleBar != null && skittleBar.isShown()) {
    					LOGGER.info("onKeyUp(): Opening new note", null);
    					fragment.openNewNote();
    					break;
    				}
    			}
    		}
	        return true;
    	}
    	else if (!(mMainFragment != null && mMainFragment.isAttachedToActivity() && mMainFragment.onKeyEvent(keyCode, event)))
    	{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Called when the fragment has created the view.
     */
    protected void onFragmentViewCreated(FragmentManager fm, EvernoteFragment fragment, View view, Bundle bundle) {

    }

    protected Bundle provideExtraFragmentArgs() {
        return null;
    }


}
