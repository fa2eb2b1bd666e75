/*
 * Hosts a left-side DrawerLayout that holds a HomeDrawerFragment beside a main EvernoteFragment
 * container, and coordinates the onboarding tooltips shown around the drawer. onCreate finds the
 * shell views, locks the drawer closed, adds or restores the home fragment, replays any preserved
 * intent and registers the SSO receiver. The lifecycle methods then set up and tear down work in
 * matching pairs: RxBus in onCreate/onDestroy, the collect receiver in onResume/onPause, and Rx
 * subscriptions in onStart/onStop. The drawer open and close callbacks publish DrawerState to
 * drawerStateSubject and start or dismiss the account-switch tooltip. The collect prompt and the
 * spaces tooltip each check account, preference and tutorial state before showing, and are kept in
 * fields so that only one of each is shown and it can be dismissed later.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.collect.CollectManager;
import com.evernote.client.AccountUtils;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.help.SpotlightManager;
import com.evernote.help.TipFlag;
import com.evernote.help.TutorialManager;
import com.evernote.messages.EvernoteGCM;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.DisplayUtil;
import com.evernote.util.ToolbarUtils;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.obnevio.evertask.R;
import com.obnevio.privacy.PrivacyPolicyManager;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketBadgeBean;

import com.obnevio.rxbus.RxBus;
import app.collect.ImagesChange;
import analytics.CollectEvent;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;
import logging.Logger2;
import app.broadcast.ContextResourcesKt;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import functionutils.RxDefaults;
import tooltip.ListScrollHelper;
import transition.FragmentTransitionHelper;

/**
 * Serves as the parent class for activities that need a drawer.
 */
public abstract class DrawerAbstractActivity extends EvernoteFragmentActivity implements SpotlightManager.HelpListener, DrawerLayout.DrawerListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Shared by subclasses through protected access, so their log lines are tagged with this
     * class.
     */
    protected static final Logger2 LOG = Logger2.of(DrawerAbstractActivity.class);

    /**
     * Slide offset of the drawer; getFocusedEvernoteFragment compares it with zero.
     */
    public float drawerOffset = 0.0f;
    /**
     * Created in onCreate as a serialized BehaviorSubject, so a new subscriber first gets the
     * latest OPENED or CLOSED value and onNext may be called from any thread; it is completed in
     * onDestroy.
     */
    protected Subject<DrawerState> drawerStateSubject;
    protected DrawerLayout drawerLayout;
    protected FrameLayout drawerFragContainer;
    /**
     * Fragment in the drawer container, tagged EVERNOTE_HOME_FRAGMENT; initHomeFragment creates it
     * on a fresh start and looks it up by tag after a restore.
     */
    public HomeDrawerFragment homeDrawerFragment;
    public FrameLayout fragmentContainer;
    /**
     * Exists only between onStart and onStop; onStop disposes it and sets it to null.
     */
    private CompositeDisposable disposables;
    /**
     * Overlay that is visible while the privacy policy still needs to be shown; a click on it asks
     * PrivacyPolicyManager to show it again.
     */
    View privacyPolicyMask;
    /**
     * Created at most once by registerSsoReceiver, and only for signed-in business SSO accounts,
     * so it may stay null; onDestroy unregisters it when set.
     */
    private BroadcastReceiver ssoStateReceiver;
    @Nullable
    private BroadcastReceiver collectReceiver;
    protected FragmentTransitionHelper transitionHelper;
    /**
     * Non-null only while the spaces tooltip is on screen; dispatchTouchEvent closes it and clears
     * the field.
     */
    protected ViewTooltip.TooltipView spacesTooltip;
    // The account switch tooltip, it may be null
    protected ListScrollHelper accountSwitchTooltip;
    /**
     * Non-null while the collect prompt is on screen; a back press, or a failed
     * canShowCollectPrompt check in showCollectPromptWithDelay2, dismisses it and records the
     * popover as shown.
     */
    ListScrollHelper collectPromptTooltip;

    /**
     * Takes the activity as a parameter and shows the collect prompt only when none is already
     * showing and canShowCollectPrompt holds; it logs a shown event, then builds a dimmed green
     * tooltip from the fle_prompt_collect layout with CollectPromptListener as its listener.
     */
    static void showCollectPrompt(DrawerAbstractActivity drawerAbstractActivity) {
        if (drawerAbstractActivity.collectPromptTooltip == null && drawerAbstractActivity.canShowCollectPrompt()) {
            CollectManager.getOrCreate(drawerAbstractActivity).trackEvent(new CollectEvent("fle_popover", "shown"));
            ListScrollHelper.Builder builder = new ListScrollHelper.Builder(drawerAbstractActivity);
            builder.setViewProvider(new DrawerActivityViewProvider(drawerAbstractActivity));
            builder.setBackgroundColorRes(R.color.new_evernote_green);
            builder.setDimBackground(true);
            builder.setLayout(R.layout.fle_prompt_collect);
            builder.setListener(new CollectPromptListener(drawerAbstractActivity));
            drawerAbstractActivity.collectPromptTooltip = builder.build();
            drawerAbstractActivity.collectPromptTooltip.show();
        }
    }

    /**
     * True only when the account-switch tip has not been shown yet and more than one account
     * exists; the tutorial step and the spaces tooltip both check it.
     */
    public static boolean shouldShowAccountSwitch() {
        return !TipFlag.ACCOUNT_SWITCH_SHOWN.wasShown()
                && AppComponents.accountManager().hasMultipleAccounts();
    }

    /**
     * All four must hold: the account is signed in, the collect feature is enabled, the popover
     * has not been shown, and the collect storage is not blocked.
     */
    private boolean canShowCollectPrompt() {
        return getAccount().isSignedIn() && AppComponents.features().isCollectEnabled() && !AppPreferences.collectPopoverShown.value() && !CollectManager.getOrCreate(this).getStorage().isBlocked();
    }

    /**
     * Starts an intent nested under EXTRA_PRESERVED_INTENT, activating that intent's account first
     * when its account extra differs from the current one; a null intent or one without the extra
     * is ignored.
     */
    private void handlePreservedIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The nested intent is a parcelable extra, so it needs the app's class loader to be read
        // back.
        intent.setExtrasClassLoader(getClass().getClassLoader());
        if (intent.hasExtra("EXTRA_PRESERVED_INTENT")) {
            Intent preservedIntent = intent.getParcelableExtra("EXTRA_PRESERVED_INTENT");
            if (preservedIntent != null) {
                LOG.info("onCreate - found an intent with key EXTRA_PRESERVED_INTENT; starting it now", null);
                // The account switch comes before startActivity so that the target screen opens
                // under the account the intent names.
                if (AppComponents.accountManager().isAccountExtraDifferent(preservedIntent, getAccount())) {
                    AppComponents.accountManager().activateAccount(AppComponents.accountManager().getAccountFromIntent(preservedIntent));
                }
                startActivity(preservedIntent);
            } else {
                LOG.warning("onCreate - intent with key EXTRA_PRESERVED_INTENT is null; ignoring", null);
            }
        }
    }

    /**
     * Registers only when the account is signed in, has business SSO enabled, and no receiver
     * exists yet. It is called from both onCreate and onActiveAccountChanged, so an account that
     * becomes eligible later still gets a receiver, and the null check keeps it from being
     * registered twice.
     */
    private void registerSsoReceiver() {
        if (getAccount().isSignedIn() && getAccount().getAccountInfo().isBusinessLoggedEnableSSO() && this.ssoStateReceiver == null) {
            LOG.info("create SSOStateUpdateReceiver", null);
            this.ssoStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts that arrive while the activity is finishing are dropped, so views
                    // are not updated during teardown.
                    if (isFinishing()) {
                        return;
                    }
                    if ("com.obnevio.action.ACTION_SSO_STATE_UPDATED".equals(intent.getAction())) {
                        homeDrawerFragment.updateSsoViews();
                        if (mMainFragment != null) {
                            mMainFragment.onSsoStateChanged();
                        }
                    }
                }
            };
            // Uses the local broadcast manager, so only broadcasts sent inside this app process
            // reach the receiver.
            getLocalBroadcastManager().registerReceiver(ssoStateReceiver, new IntentFilter("com.obnevio.action.ACTION_SSO_STATE_UPDATED"));
            LOG.info("SSOStateUpdateReceiver registered", null);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Dialog ids that the check matches to the drawer fragment are built by that fragment;
        // every other id falls through to super.
        if (homeDrawerFragment != null && com.davemorrissey.labs.subscaleview.c_2.isDialogOfFragment(id, homeDrawerFragment)) {
            return homeDrawerFragment.buildDialog(id);
        }

        return super.buildDialog(id);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Dismiss the spaces tooltip shortly after the touch is released.
        if (spacesTooltip != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The 250 ms delay lets the release reach the views first. The runnable checks for
            // null again because an earlier posted runnable may already have closed the tooltip.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (spacesTooltip != null) {
                        AppComponents.tracker().trackEvent("space-tooltip", "dismiss", "spaces_pointer");
                        spacesTooltip.close();
                        spacesTooltip = null;
                    }
                }
            }, 250L);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the main fragment; the title and toolbar getters below read their values from it.
     */
    @Override
    public EvernoteFragment getFocusedEvernoteFragment() {
        if (drawerLayout != null && drawerOffset > 0) {
            return getMainFragment();
        } else {
            return getMainFragment();
        }
    }

    @Override
    @Deprecated
    public View getHomeCustomView() {
        EvernoteFragment evernoteFragment = getFocusedEvernoteFragment();
        return evernoteFragment != null ? null : null;
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        // Returns the focused fragment's toolbar center view, or null when there is no fragment.
        EvernoteFragment evernoteFragment = getFocusedEvernoteFragment();
        return evernoteFragment != null ? evernoteFragment.getToolbarCenterView() : null;
    }

    @Override
    public String getTitleText() {
        // Returns the focused fragment's toolbar title, or null when there is no fragment.
        EvernoteFragment evernoteFragment = getFocusedEvernoteFragment();
        return evernoteFragment != null ? evernoteFragment.getToolbarTitle() : null;
    }

    /**
     * Uses the main fragment as the target, so the extras take effect only when it is a
     * NoteListFragment or a NotebookFragment.
     */
    protected void autoOpenSkittle(@Nullable Intent intent) {
        autoOpenSkittleAndNotebook(intent, mMainFragment);
    }

    @Override
    protected boolean handleSyncEvent(Context context, Intent intent) {
        if (mMainFragment != null) {
            mMainFragment.handleIntent5(context, intent);
        }
        if (homeDrawerFragment != null) {
            homeDrawerFragment.handleIntent5(context, intent);
        }
        return false;
    }

    /**
     * Reads three extras and builds a runnable that opens the skittle and may start the
     * OpenSkittles tutorial. If a notebook name is present and the fragment is a NotebookFragment,
     * the runnable goes to autoOpenNotebook as its callback; otherwise it runs right away. For
     * example, AUTO_OPEN_SKITTLE_EXTRA=true with no notebook name on a NoteListFragment runs the
     * runnable at once, and that posts the skittle opener 200 ms later.
     */
    protected void autoOpenSkittleAndNotebook(@Nullable final Intent intent, @Nullable final Fragment fragment) {
        if (intent == null) {
            LOG.warning("autoOpenSkittleAndNotebookIfNeeded - intent is null; aborting", null);
            return;
        }

        if (fragment == null) {
            LOG.warning("autoOpenSkittleAndNotebookIfNeeded - fragment is null; aborting", null);
            return;
        }

        final boolean autoOpenSkittle = intent.getBooleanExtra("AUTO_OPEN_SKITTLE_EXTRA", false);
        final String autoOpenNotebook = intent.getStringExtra("AUTO_OPEN_NOTEBOOK_NAME");
        final boolean autoOpenNotebookWithSkittle = intent.getBooleanExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", false);

        Runnable autoOpenSkittleRunnable = new Runnable() {
            @Override
            public void run() {
                if (autoOpenSkittle) {
                    try {
                        if (fragment instanceof NoteListFragment) {
                            NoteListFragment noteListFragment = (NoteListFragment) fragment;
                            // Posted on the fragment's own handler 200 ms later, wrapped in a
                            // SafeRunnable that is bound to the fragment.
                            noteListFragment.mHandler.postDelayed(new EvernoteFragment.SafeRunnable(noteListFragment, new NoteListSkittleOpener(noteListFragment)), 200L);
                        } else if (fragment instanceof NotebookFragment) {
                            ((NotebookFragment) fragment).openSkittle();
                        } else {
                            LOG.warning("autoOpenSkittleImpl - invalid fragment type to auto-open skittle", null);
                        }
                    } catch (Exception ex) {
                        LOG.error("autoOpenSkittleImpl - exception thrown auto-opening skittle: ", ex);
                    }
                }

                // The tutorial starts whether or not the skittle opened.
                if (autoOpenNotebookWithSkittle) {
                    TutorialManager.INSTANCE.startTutorial(getAccount(), TutorialManager.Tutorial.OpenSkittles);
                }
            }
        };
        // The flag is set before the call, so if autoOpenNotebook throws, the finally block still
        // treats the open as started and does not run the runnable.
        boolean autoOpenNotebookStarted = false;
        try {
            if (!TextUtils.isEmpty(autoOpenNotebook)) {
                if (fragment instanceof NotebookFragment) {
                    autoOpenNotebookStarted = true;
                    ((NotebookFragment) fragment).autoOpenNotebook(autoOpenNotebook, 0, autoOpenSkittleRunnable);
                } else {
                    LOG.warning("autoOpenSkittleAndNotebookIfNeeded - invalid fragment type to auto-open notebook", null);
                }
            }
        } catch (Exception ex) {
            LOG.error("autoOpenSkittleAndNotebookIfNeeded - exception thrown auto-opening notebook: ", ex);
        } finally {
            // Runs the runnable when no notebook open was started, for example when the name is
            // empty or the fragment is not a NotebookFragment.
            if (!autoOpenNotebookStarted) {
                autoOpenSkittleRunnable.run();
            }
        }
    }

    @Override
    protected void initToolbar() {
        LOG.info("initToolbar()", null);

        // super runs first, then the arrow toggle is set on the drawer fragment's toolbar;
        // homeToolbar reads homeDrawerFragment, so that field must already be set.
        super.initToolbar();
        initDrawerArrowToggle(homeToolbar());
    }

    @Override
    public final boolean isDrawerEnabled() {
        throw null;
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public final boolean isDrawerOpened() {
        // Checks the left-gravity drawer; drawerLayout is set in onCreate.
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    protected void closeDrawerView() {
        // Animates the drawer closed; closeDrawerImmediately closes it without animation.
        drawerLayout.closeDrawer(drawerFragContainer);
    }

    @Override
    public SpotlightManager.ChecklistStep loadTutorialStep(final SpotlightManager.ChecklistStepType stepType, Bundle data) {
        SpotlightManager.ChecklistStep result;

        if (drawerLayout == null || mbIsExited || isFinishing()) {
            LOG.error("Couldn't load tutorial step", null);
            return null;
        }

        switch (stepType) {
            case OPEN_DRAWER:
                result = new SpotlightManager.ChecklistStep(stepType, null, null) {
                    @Override
                    public void start() {
                        if (!mbIsExited && !isFinishing()) {
                            Tracker.trackEvent("tour", "Milestone", "drawerOpened", 0L);
                            openDrawerView();
                            complete();
                        }
                    }
                };
                break;
            case CLOSE_DRAWER:
                result = new SpotlightManager.ChecklistStep(stepType, null, null) {
                    @Override
                    public void start() {
                        if (!mbIsExited && !isFinishing()) {
                            closeDrawerView();
                            Tracker.trackEvent("tour", "Milestone", "drawerClosed", 0L);
                            complete();
                        }
                    }
                };
                break;
            case SWITCH_ACCOUNTS_TIP:
                // No step is built when shouldShowAccountSwitch is false.
                if (!shouldShowAccountSwitch()) {
                    result = null;
                } else {
                    result = new SpotlightManager.ChecklistStep(stepType, null, null) {
                        @Override
                        public void start() {
                            if (!mbIsExited && !isFinishing()) {
                                // The tip is marked shown before the tooltip appears, so it will
                                // not be offered again even if it is dismissed at once.
                                TipFlag.ACCOUNT_SWITCH_SHOWN.markShown();

                                int avatarId;
                                // A business account anchors the tip on the personal avatar, and
                                // any other account anchors it on the business avatar background,
                                // so the tip points at the account the user can switch to.
                                if (getAccount().isBusinessAccount()) {
                                    avatarId = R.id.sub_avatar_personal;
                                } else {
                                    avatarId = R.id.sub_avatar_business_background;
                                }
                                // One handler serves as both the tooltip listener and the touch
                                // listener, and it receives this step.
                                final DrawerGestureHandler gestureHandler = new DrawerGestureHandler(DrawerAbstractActivity.this, this, avatarId);

                                ListScrollHelper.Builder builder = new ListScrollHelper.Builder(DrawerAbstractActivity.this);
                                builder.setAnchorViewId(avatarId);
                                builder.setTitle(R.string.account_switch_tip_title);
                                builder.setMessage(R.string.account_switch_tip_message);
                                builder.setHighlightAnchor(true);
                                builder.setBackgroundColor(ContextResourcesKt.getThemeColor(DrawerAbstractActivity.this, R.attr.accentGreen));
                                builder.setDismissOnTouch(true);
                                builder.setListener(gestureHandler);
                                builder.setTouchListener(gestureHandler);
                                // The shown tooltip is stored so that onDrawerClosed can dismiss
                                // it; this start() does not call complete() itself.
                                accountSwitchTooltip = builder.show();
                            }
                        }
                    };
                }
                break;
            case MSG_OB_TO_THREAD:
                result = new SpotlightManager.ChecklistStep(stepType, null, null) {
                    @Override
                    public void start() {
                        if (!mbIsExited && !isFinishing()) {
                            // if we're being asked to load the tutorial, we might have stored invite info in our intent waiting to use
                            if (getIntent() != null && getIntent().hasExtra("MSG_INVITE_INFO_EXTRA")) {
                                MessageInviteInfo inviteInfo = getIntent().getParcelableExtra("MSG_INVITE_INFO_EXTRA");
                                Intent viewThreadIntent = new Intent();
                                viewThreadIntent.setClass(DrawerAbstractActivity.this, TaskHomeActivity.class);
                                viewThreadIntent.putExtra("FRAGMENT_ID", 3750);

                                // -1 means there is no specific thread, so no thread id is added
                                // and the thread list is shown.
                                if (inviteInfo.mThreadId != -1L) {
                                    LOG.info("loadTutorialStep/MSG_OB_TO_THREAD - inviteInfo.mThreadId = " + inviteInfo.mThreadId, null);
                                    viewThreadIntent.putExtra("EXTRA_AUTO_SELECT_THREAD_ID", inviteInfo.mThreadId);
                                } else {
                                    LOG.info("loadTutorialStep/MSG_OB_TO_THREAD - inviteInfo.mThreadId = -1; defaulting to showing thread list", null);
                                }

                                viewThreadIntent.putExtra("MSG_INVITE_INFO_EXTRA", inviteInfo);
                                startActivity(viewThreadIntent);
                                overridePendingTransition(R.anim.fade_in_fast, 0);
                            }

                            // Runs whether or not the invite extra was present, so the step always
                            // finishes once started.
                            complete();
                        }
                    }
                };
                break;
            default:
                result = null;
        }

        return result;
    }

    @SuppressLint("RtlHardcoded")
    protected void closeDrawerImmediately() {
        // Passing false closes the drawer without animation.
        drawerLayout.closeDrawer(Gravity.LEFT, false);
    }

    protected Toolbar toolbarOf(final EvernoteFragment ef) {
        return ef.getToolbar();
    }

    protected Toolbar homeToolbar() {
        // Needs homeDrawerFragment to be set, which initHomeFragment does during onCreate.
        return homeDrawerFragment.toolbar;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        super.onActionBarHomeIconClicked();
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        // Ending an action mode lets the drawer be swiped open again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // While an action mode is running, the drawer is locked closed so swipes cannot open it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onActiveAccountChanged(@NonNull BaseAccount account) {
        // Only initialized accounts are passed on, because registerSsoReceiver reads the account
        // info.
        if (account.isInitialized()) {
            registerSsoReceiver();
        }
    }

    @Override
    public void onBackPressed() {
        // When the collect prompt is showing, back dismisses it and records it as shown instead of
        // leaving the screen; the next back press goes to super.
        if (collectPromptTooltip != null) {
            collectPromptTooltip.dismiss(true);
            collectPromptTooltip = null;
            // Remember that the prompt was dismissed.
            AppPreferences.collectPopoverShown.set(Boolean.TRUE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        // The main fragment is looked up again by tag after every back stack change. If none
        // remains, the activity finishes rather than showing an empty container.
        mMainFragment = (EvernoteFragment) getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        if (mMainFragment == null) {
            LOG.warning("onBackStackChanged - calling finish() because mMainFragment is null!", null);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // If no EvernoteFragment handled this, handle it here
        return mContextMenuFragment != null && mContextMenuFragment.onContextItemSelected(item) || super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy; this lets @RxBusSubscribe methods such as
        // refreshToggleDrawerBadge receive events.
        RxBus.getDefault().register(this);
        drawerStateSubject = io.reactivex.subjects.BehaviorSubject.<DrawerState>create().toSerialized();

        drawerFragContainer = (FrameLayout) findViewById(R.id.drawer_frag_container);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer starts locked closed; setActionMode and onActionModeFinished unlock it later.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        transitionHelper = new FragmentTransitionHelper();

        // executePendingTransactions runs the home fragment's add now instead of on a later frame.
        // The back stack listener is added only afterwards.
        initHomeFragment(savedInstanceState);
        getSupportFragmentManager().executePendingTransactions();
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        Intent i = getIntent();
        // The preserved intent is handled only on a fresh creation, so a recreated activity does
        // not start it again; onNewIntent handles intents that arrive later.
        if (i != null && savedInstanceState == null) {
            handlePreservedIntent(i);
        }

        registerSsoReceiver();

        // Counts fresh launches while the prompt is eligible and the FLE card has been dismissed;
        // showCollectPromptWithDelay2 schedules the prompt once the count reaches 3, for example
        // on the third such launch.
        if (savedInstanceState == null &&
                canShowCollectPrompt() &&
                AppPreferences.collectFleCardDismissed.value()) {
            AppPreferences.collectPopoverCheckNumber.increment(1);
        }

        // Registered for com.evernote.collect.ACTION_UPDATE_UI only between onResume and onPause.
        collectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getIntExtra("EXTRA_ITEMS_TO_SAVE", 0);
                intent.getBooleanExtra("EXTRA_ENABLE_BADGE", true);
                CollectManager.getOrCreate(DrawerAbstractActivity.this).getStorage().getNewImagesToReviewCount();
                throw null;
            }
        };

        privacyPolicyMask = findViewById(R.id.privacy_policy_mask);
        privacyPolicyMask.setVisibility(PrivacyPolicyManager.INSTANCE.shouldShowPrivacy() ? View.VISIBLE : View.GONE);

        privacyPolicyMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyManager.INSTANCE.showIfNeeded(DrawerAbstractActivity.this, new DrawerPrivacyViewController(DrawerAbstractActivity.this));
            }
        });
        PrivacyPolicyManager.INSTANCE.showIfNeeded(this, new DrawerPrivacyViewController(this));
    }

    @RxBusSubscribe
    @Keep
    public void refreshToggleDrawerBadge(WebSocketBadgeBean event) {
    }

    @Override
    protected void onDestroy() {
        // Both must exist, because the SSO receiver is created only under the SSO conditions in
        // registerSsoReceiver.
        if (mLocalBroadcastManager != null && ssoStateReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(ssoStateReceiver);
        }
        // Completing the subject ends the drawer-state streams of all subscribers before the
        // activity is torn down.
        drawerStateSubject.onComplete();
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The account-switch tooltip is anchored inside the drawer, so closing the drawer
        // dismisses it and clears the field.
        if (accountSwitchTooltip != null) {
            accountSwitchTooltip.dismiss(true);
            accountSwitchTooltip = null;
        }

        drawerStateSubject.onNext(DrawerState.CLOSED);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The account-switch tutorial starts only when the tip is unseen, several accounts exist
        // and the collect prompt is not eligible, and only when no other tutorial is running.
        if (!TipFlag.ACCOUNT_SWITCH_SHOWN.wasShown()
                && AppComponents.accountManager().hasMultipleAccounts()
                && !canShowCollectPrompt()) {
            TutorialManager tutorialManager = TutorialManager.INSTANCE;
            if (!tutorialManager.isInTutorial()) {
                tutorialManager.startTutorial(AppComponents.defaultAccount(), TutorialManager.Tutorial.SWITCH_ACCOUNTS_TUTORIAL);
            }
        }

        drawerStateSubject.onNext(DrawerState.OPENED);
    }

    @Override
    protected void onFragmentViewCreated(final FragmentManager fm,
                                         EvernoteFragment ef,
                                         View v,
                                         Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, ef, v, savedInstanceState);
        // Each fragment's toolbar gets the drawer arrow toggle as soon as that fragment's view is
        // created.
        initDrawerArrowToggle(toolbarOf(ef));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer and consumes the event only when the
        // OPTION_MENU_CONTROL_ACTION_BAR preference is true; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            boolean isControlActionBarOn = PreferenceManager.getDefaultSharedPreferences(
                    DrawerAbstractActivity.this).getBoolean(
                    "OPTION_MENU_CONTROL_ACTION_BAR", false);

            if (isControlActionBarOn) {
                if (drawerLayout.isDrawerOpen(drawerFragContainer)) {
                    closeDrawerView();
                } else {
                    openDrawerView();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike onCreate, this runs for every new intent, since these intents are never replays
        // after a recreation.
        handlePreservedIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerReceiver in onResume, so the collect receiver gets broadcasts only
        // while the activity is in the foreground.
        unregisterReceiver(collectReceiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared on every resume, so onStop opens the clipper dialog only if
        // something sets it to true between resume and stop.
        Evernote.isReady = false;

        EvernoteGCM.getInstance().showPlayServicesDialog(this);
        registerReceiver(collectReceiver, new IntentFilter("com.evernote.collect.ACTION_UPDATE_UI"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new container is made on each start, because onStop disposes the previous one and sets
        // the field to null.
        disposables = new CompositeDisposable();
        Observable<ImagesChange> imageChanges = CollectManager.getOrCreate(this).getImageList()
                .getImagesObservable()
                .filter(new Predicate<ImagesChange>() {
                    @Override
                    public boolean test(ImagesChange imagesChange) throws Exception {
                        // Only image additions and deletions pass the filter.
                        return imagesChange instanceof ImagesChange.ImageAdded
                                || imagesChange instanceof ImagesChange.ImageDeleted;
                    }
                });
        Disposable subscription = imageChanges
                .subscribe(new Consumer<ImagesChange>() {
                    @Override
                    public void accept(ImagesChange imagesChange) throws Exception {
                    }
                }, RxDefaults.ON_ERROR_MISSING, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer());

        disposables.add(subscription);
        // startWith sends the current value first, and distinctUntilChanged drops repeats; for
        // example, true, true, false is delivered as true, false.
        disposables.add(AppPreferences.collectDocumentsEnabled.changes().startWith(AppPreferences.collectDocumentsEnabled.value()).distinctUntilChanged().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enabled) throws Exception {
            }
        }, RxDefaults.ON_ERROR_MISSING, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer()));
    }

    @Override
    protected void onStop() {
        // Ends both subscriptions made in onStart.
        disposables.dispose();
        disposables = null;
        // The flag is cleared before the dialog is scheduled, so one ready signal opens the
        // clipper education dialog once, 2 s later, in a new task.
        if (Evernote.isReady) {
            Evernote.isReady = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent clipperIntent = new Intent();
                    clipperIntent.setClass(DrawerAbstractActivity.this, ClipperEducationDialogActivity.class);
                    clipperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(clipperIntent);
                }
            }, 2000L);
        }
        super.onStop();
    }

    protected Toolbar mainToolbar() {
        // Needs mMainFragment to be set.
        return mMainFragment.getToolbar();
    }

    /**
     * A null fragment is ignored. The switch is posted to mHandler, so it runs after the current
     * message; the pending intent is attached to the fragment and the toolbar is refreshed right
     * away, before the posted switch runs.
     */
    public void openFragment(EvernoteFragment fragment, Intent intent, boolean clearStack) {
        if (fragment == null) {
            return;
        }

        mHandler.post(new MainFragmentSwitcher(this, clearStack, fragment));
        fragment.setPendingIntent(intent);
        refreshToolbar();
    }

    /**
     * Only logs the toolbar and a five-frame stack trace here; it is synchronized.
     */
    protected synchronized void initDrawerArrowToggle(Toolbar toolbar) {
        LOG.info("initDrawerArrowToggle(): " + toolbar + " " + CrashReporter.getStackTraceText(5, true), null);
    }

    /**
     * FILTER_BY defaults to 8 when absent. The result is true only for a NoteListFragment name
     * with no CONTENT_CLASS extra and a filter of 8, of 7 on a business account, or of 0 on a
     * personal account; for example, an intent with no extras that names NoteListFragment returns
     * true.
     */
    protected boolean shouldStartWithNoteList(String mainFragmentName, Intent intent) {
        int filterBy = intent.getIntExtra("FILTER_BY", 8);
        return mainFragmentName.equals(NoteListFragment.class.getName()) &&
                !intent.hasExtra("CONTENT_CLASS") &&
                (filterBy == 8
                        || filterBy == 7 && getAccount().isBusinessAccount()
                        || filterBy == 0 && getAccount().isPersonalAccount());
    }

    @Override
    public void setActionMode(ActionMode am) {
        super.setActionMode(am);
        // After super stores the mode, the drawer is unlocked only when no action mode is active
        // and isTablet2 is false; in every other case it is locked closed.
        if (mMode == null && !DisplayUtil.isTablet2()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void setMaskVisibility(boolean pteValid) {
    }

    protected void initHomeFragment(Bundle savedInstanceState) {
        // A fresh start creates the fragment and adds it with its tag. A restore looks it up by
        // that tag, because the fragment manager recreates it. commitAllowingStateLoss lets the
        // commit go through even after the state has been saved.
        if (savedInstanceState == null) {
            homeDrawerFragment = new HomeDrawerFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.drawer_frag_container, homeDrawerFragment, "EVERNOTE_HOME_FRAGMENT");
            ft.commitAllowingStateLoss();
        } else {
            homeDrawerFragment = (HomeDrawerFragment) getSupportFragmentManager().findFragmentByTag("EVERNOTE_HOME_FRAGMENT");
        }
    }

    @Override
    protected int getLayoutId() {
        // The shell layout holds drawer_layout, both containers and privacy_policy_mask, all of
        // which onCreate looks up.
        return R.layout.fragment_shell_drawer;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    protected void openDrawerView() {
        drawerLayout.openDrawer(drawerFragContainer);
    }

    /**
     * When the prompt is eligible, DrawerCloseTask is posted after 1.5 s in two cases. One is when
     * the FLE card was dismissed and the check count is at least 3. The other is when the account
     * is not recently active, or when the FLE card was not added and the first-launch skittle
     * tutorial is done (&& binds tighter than ||). When the prompt is not eligible but is showing,
     * it is dismissed and recorded as shown. Returns true only when the task was scheduled.
     */
    protected boolean showCollectPromptWithDelay2() {
        if (canShowCollectPrompt()) {
            if (AppPreferences.collectFleCardDismissed.value() && AppPreferences.collectPopoverCheckNumber.value() >= 3) {
                LOG.info("showCollectPromptWithDelay()", null);
                mHandler.postDelayed(new DrawerCloseTask(this), 1500L);
                return true;
            }

            if (!AccountUtils.isRecentlyActive(getAccount()) || !AppPreferences.collectFleCardAddedToShow.value() && TutorialManager.INSTANCE.getTutorial(TutorialManager.Tutorial.FIRST_LAUNCH_SKITTLE).isDone()) {
                LOG.info("showCollectPromptWithDelay()", null);
                mHandler.postDelayed(new DrawerCloseTask(this), 1500L);
                return true;
            }
        } else if (collectPromptTooltip != null) {
            collectPromptTooltip.dismiss(true);
            collectPromptTooltip = null;
            AppPreferences.collectPopoverShown.set(Boolean.TRUE);
        }
        return false;
    }

    protected boolean showSpacesTooltip() {
        // Every condition must hold: no spaces tooltip showing, a business account, no pending
        // account-switch tip on a multi-account setup, the spaces tooltip still pending, spaces
        // enabled, the drawer closed, and isTablet2 false.
        if (spacesTooltip == null && getAccount().isBusinessAccount() && !(AppComponents.accountManager().hasMultipleAccounts() && shouldShowAccountSwitch()) && AppComponents.prefs().spacesTooltipPending().value() && AppComponents.prefs().spacesEnabled().value() && !isDrawerOpened() && !DisplayUtil.isTablet2()) {
            TutorialManager tutorialManager = TutorialManager.INSTANCE;
            if (!tutorialManager.isInTutorial()) {
                // Shows the tooltip when there are several accounts, when first launch need not be
                // shown, or when the skittle FLE was already shown. The method returns true
                // whenever no tutorial is running, even if nothing is shown here.
                if (AppComponents.accountManager().hasMultipleAccounts() || !tutorialManager.shouldShowFirstLaunch() || AppPreferences.skittleFleShown.value()) {
                    ViewTooltip tooltip = ViewTooltip.on(
                            this,
                            ToolbarUtils.findToolbarImageButton(mMainFragment.getToolbar())
                    );
                    tooltip.corner(30);
                    tooltip.position(ViewTooltip.Position.BOTTOM);
                    tooltip.textColor(getResources().getColor(R.color.yxcommon_day_ffffffff_11));
                    tooltip.color(getResources().getColor(R.color.tooltip_blue));
                    tooltip.text(getString(R.string.new_spaces));
                    // With auto-hide off, the tooltip stays until dispatchTouchEvent closes it
                    // after a touch release.
                    tooltip.autoHide(false, 0L);

                    spacesTooltip = tooltip.show();
                    // The pending preference is cleared as soon as the tooltip shows, so it
                    // appears only once.
                    AppComponents.prefs().spacesTooltipPending().set(Boolean.FALSE);
                    AppComponents.tracker().trackEvent("space-tooltip", "show", "spaces_pointer");
                }
                return true;
            }
        }
        return false;
    }

    public enum DrawerState {OPENED, CLOSED}

    /**
     * Listener for the account-switch tooltip: while it shows, it tints the business avatar icon,
     * and it restores the icon and clears accountSwitchTooltip when the tooltip is dismissed or
     * touched.
     */
    class AvatarTooltipListener implements ListScrollHelper.ScrollListener, ListScrollHelper.ScrollOffsetListener {

        int avatarId;
        Drawable background;
        ImageView avatarIcon;

        AvatarTooltipListener(int avatarId) {
            this.avatarId = avatarId;
        }

        private void restoreAvatar() {
            // Puts back the saved background, then clears any color filter from the icon.
            if (background != null && avatarIcon.getBackground() != null) {
                avatarIcon.setBackground(background);
            }

            if (avatarIcon != null) {
                avatarIcon.clearColorFilter();
            }
        }

        @Override
        public void onShown(View parent) {
            restoreAvatar();

            // Applies only when the anchor is the business avatar background. It finds the icon in
            // the parent, and only an icon that has a background is replaced with a transparent
            // one and tinted accent green.
            if (avatarId == R.id.sub_avatar_business_background
                    && (avatarIcon = (ImageView) parent.findViewById(R.id.sub_avatar_business_icon)).getBackground() != null) {
                if (avatarIcon != null) {
                    // Only the first background is saved, so later calls cannot overwrite it with
                    // the transparent drawable.
                    if (background == null) {
                        background = avatarIcon.getBackground();
                    }

                    avatarIcon.setBackgroundResource(R.drawable.transparent);
                    avatarIcon.setColorFilter(ContextResourcesKt.getThemeColor(DrawerAbstractActivity.this, R.attr.accentGreen));
                }
            }
        }

        @Override
        public void onDismissed() {
            restoreAvatar();

            // Clearing the field stops onDrawerClosed from dismissing a tooltip that is already
            // gone.
            accountSwitchTooltip = null;
        }

        @Override
        public void onTouched(MotionEvent event, boolean inside) {
            restoreAvatar();

            accountSwitchTooltip = null;
        }
    }
}
