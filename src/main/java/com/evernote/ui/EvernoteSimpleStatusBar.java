/*
 * Shows a sync status line for the active account, with either a static icon or a rotating
 * progress icon, and starts or cancels a manual sync when tapped. When the view is attached it
 * follows active-account changes and moves a preference listener to each new account. It also
 * merges five triggers into one pipeline: manual taps, debounced indexing and account changes, a
 * 15-second timer, the account's sync progress broadcasts, and account-sync-completed events. On
 * the main thread each trigger becomes a StatusBarProgressIndicator, built from the account's
 * stored sync status and the live SyncService state, and is then applied to the views. Detaching
 * releases every subscription and the listener.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import logging.Logger2;
import com.evernote.client.AppAccountChangedEvent;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncBroadcast;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.widget.RotatingImageView;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class EvernoteSimpleStatusBar extends LinearLayout {

    protected static final Logger2 LOG = new Logger2("EvernoteSimpleStatusBar", null);
    private ImageView syncIcon;

    private RotatingImageView syncProgressIcon;

    private TextView syncText;

    /**
     * Holds both subscriptions made in onAttachedToWindow and is disposed in onDetachedFromWindow;
     * it stays null until the first attach.
     */
    private io.reactivex.disposables.CompositeDisposable syncDisposable;

    /**
     * Set only by the account subscription, so it is null until the view has been attached. The
     * merged pipeline, its filter and both click actions read it.
     */
    private BaseAccount account;

    /**
     * Value carried by every trigger. IGNORE_INCONSISTENCIES is emitted only for SyncDone or
     * SyncError broadcasts and skips the block that overrides the message and progress when stored
     * and live state disagree.
     */
    private enum SyncState {
        DEFAULT,
        IGNORE_INCONSISTENCIES
    }

    /**
     * The default value makes each subject replay DEFAULT on subscription, so every attach renders
     * at once. toSerialized lets onNext be called from any thread. This subject is fed by
     * startManualSync2 and emitSyncState(false); the next one is fed by emitSyncState(true) and is
     * debounced.
     */
    private final Subject<SyncState> manualSyncSubject = BehaviorSubject.createDefault(SyncState.DEFAULT).toSerialized();
    private final Subject<SyncState> indexingSubject = BehaviorSubject.createDefault(SyncState.DEFAULT).toSerialized();

    /**
     * Only changes to the SEARCH_INDEXING_IN_PROGRESS key cause a refresh, sent through the
     * debounced indexing subject so that bursts collapse. A null key is dropped before equals is
     * called.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences
            .OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key == null) {
                return;
            }
            if (key.equals("SEARCH_INDEXING_IN_PROGRESS")) {
                emitSyncState(true);
            }
        }
    };

    public EvernoteSimpleStatusBar(Context context) {
        super(context);
        initViews(context);
    }

    public EvernoteSimpleStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and gives the whole bar and the icon frame one shared
     * listener. Both targets behave the same apart from the tracking label: open reauthentication
     * if needed, otherwise toggle sync.
     */
    private void initViews(Context context) {
        final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.evernote_simple_status_bar, this, true);
        View statusBar = findViewById(R.id.status_bar);
        final View syncIconFrame = statusBar.findViewById(R.id.sync_icon_frame);
        syncIcon = statusBar.findViewById(R.id.sync_icon);

        syncProgressIcon = statusBar.findViewById(R.id.sync_progress_icon);
        syncText = statusBar.findViewById(R.id.sync_text);

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.status_bar: {
                        Tracker.trackEvent("internal_android_click", "EvernoteSimpleStatusBar", "syncBar", 0L);
                        // When the account is logged out, the landing activity opens instead and
                        // no sync starts.
                        if (launchReauthIfNeeded()) {
                            return;
                        }
                        startManualSync2();
                        break;
                    }
                    case R.id.sync_icon_frame: {
                        Tracker.trackEvent("internal_android_click", "EvernoteSimpleStatusBar", "syncIcon", 0L);
                        if (launchReauthIfNeeded()) {
                            return;
                        }
                        startManualSync2();
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        syncIconFrame.setOnClickListener(onClickListener);
        statusBar.setOnClickListener(onClickListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new container is needed on every attach because the previous one was disposed on
        // detach, and a disposed CompositeDisposable disposes anything added to it.
        syncDisposable = new io.reactivex.disposables.CompositeDisposable();

        // startWith sits after observeOn, so the current account is emitted synchronously during
        // subscribe. This sets account before the merged pipeline below is subscribed and reads
        // it. distinctUntilChanged skips repeats of an equal account, so the listener is not
        // registered twice.
        Observable<BaseAccount> accountObservable = AppComponents
                .accountManager()
                .observeActiveUserChanges()
                .map(AppAccountChangedEvent::getCurrentAccount)
                .observeOn(AndroidSchedulers.mainThread())
                .startWith(AppComponents.accountManager().getActiveAccountOrDefault())
                .distinctUntilChanged();

        // The listener is removed from the previous account's preferences before being added to
        // the new one, so only one account's indexing flag can trigger refreshes. After that,
        // emitSyncState(true) redraws for the new account.
        syncDisposable.add(accountObservable.subscribe(account -> {
            if (this.account != null) {
                this.account.getInfo().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
            }

            this.account = account;
            this.account.getInfo().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);

            emitSyncState(true);
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));

        // Only the last value of a burst passes: three emissions 50 ms apart produce a single one
        // 200 ms after the last.
        Observable<SyncState> indexingObservable = indexingSubject
                .debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation());

        // The first tick comes after 15 seconds and then one every 15 seconds. Each tick is a
        // plain DEFAULT that re-reads the stored status even when no event arrives.
        Observable<SyncState> onceEvery15Sec =
                Observable.interval(15, 15, TimeUnit.SECONDS, Schedulers.computation())
                        .map(new Function<Long, SyncState>() {
                            @Override
                            public SyncState apply(Long tick) throws Exception {
                                return SyncState.DEFAULT;
                            }
                        });

        // Keeps only progress-providing broadcasts for the account shown at the moment each
        // broadcast arrives.
        Observable<SyncState> syncEventObservable = AppComponents
                .syncEventSender()
                .observeSyncEvents()
                .filter(syncBroadcast -> syncBroadcast instanceof SyncBroadcast.ProgressProvider
                        && syncBroadcast.getAccount().equals(account))
                .map(syncBroadcast -> {
                    if (syncBroadcast instanceof SyncBroadcast.SyncDone ||
                            syncBroadcast instanceof SyncBroadcast.SyncError) {
                        return SyncState.IGNORE_INCONSISTENCIES;
                    } else {
                        return SyncState.DEFAULT;
                    }
                });

        // These events are not filtered by account; each one simply re-renders the current
        // account.
        Observable<SyncState> accountSyncCompletedObservable = SyncService
                .observeSyncEvent(SyncBroadcast.AccountSyncCompleted.class)
                .map(accountSyncCompleted -> SyncState.DEFAULT);

        // All triggers are moved to the main thread before mapping, so the map reads the view's
        // state and the views are updated on the main thread.
        syncDisposable.add(Observable.merge(Arrays.asList(
                manualSyncSubject,
                indexingObservable,
                onceEvery15Sec,
                syncEventObservable,
                accountSyncCompletedObservable))
                .observeOn(AndroidSchedulers.mainThread())
                .map(syncState -> {
                    BaseAccount localAccount = account;

                    // A logged-out account gets the fixed fallback text and no spinner.
                    if (!localAccount.isLoggedIn()) {
                        LOG.warn("Account with userid" + this.account.getUserId() +
                                " is not logged in", null);

                        return new StatusBarProgressIndicator(account,
                                getContext().getString(
                                        R.string.last_sync_completed_without_time), false);
                    }

                    // Indexing takes priority over sync status: while it runs, the indexing text
                    // and a spinner are shown.
                    if (localAccount.getInfo().isSearchIndexingInProgress()) {
                        return new StatusBarProgressIndicator(localAccount,
                                getContext().getString(R.string.search_indexing_started),
                                true);
                    }

                    // A status code of 0 counts as uninitialised stored status; isSyncing reflects
                    // the live service.
                    SyncStatus syncStatus = localAccount.getInfo().getSyncStatus();
                    boolean syncStatusUninit = syncStatus.getStatus() == 0;
                    boolean isSyncing = SyncService.isSyncing(localAccount);

                    int progress = syncStatus.getProgress();
                    String statusMessage = syncStatus.getStatusMsg();

                    // progress values -1 and -2 are not shown as a percentage
                    if (syncState != SyncState.IGNORE_INCONSISTENCIES) {
                        // Live syncing with an initialised stored status is treated as
                        // inconsistent. The stored message is kept, or replaced by the
                        // sync-started text if the account is queued. The second branch covers the
                        // reverse case, no live sync with uninitialised status, and falls back to
                        // the default text. Both branches set progress to -2 to hide the
                        // percentage.
                        if (isSyncing && !syncStatusUninit) {
                            if (SyncService.isAccountQueued(localAccount)) {
                                statusMessage = getContext().getString(R.string.sync_started);
                            }
                            LOG.warn("AccountInfo sync status is inconsistent with actual " +
                                    "sync state, probably account is in queue, sync state: " +
                                    SyncService.getSyncState(), null);
                            progress = -2;
                        } else if (!isSyncing && syncStatusUninit) {
                            statusMessage = getContext().getString(
                                    R.string.last_sync_completed_without_time);
                            progress = -2;
                            LOG.warn("AccountInfo sync status is inconsistent with actual " +
                                    "sync state", null);
                        }
                    }

                    // A percentage is appended only to a non-empty message with real progress, and
                    // 0 is shown as 1. For example, "Syncing" with progress 0 becomes "Syncing
                    // [1%]", and with 42 becomes "Syncing [42%]".
                    if (!TextUtils.isEmpty(statusMessage) &&
                            progress != -1 &&
                            progress != -2) {
                        statusMessage += " [" + (progress != 0 ? progress : 1) + "%]";
                    }

                    if (TextUtils.isEmpty(statusMessage)) {
                        statusMessage = getContext().getString(
                                R.string.last_sync_completed_without_time);
                    }

                    // The spinner follows the live isSyncing flag, not the stored status. Each
                    // indicator records its account, and the filter after this map drops
                    // indicators built for an account that has since been replaced.
                    return new StatusBarProgressIndicator(localAccount, statusMessage,
                            isSyncing);
                })
                .filter(indicator -> account.equals(indicator.getAccount()))
                .subscribe(progressIndicator -> {
                            showSyncProgress(progressIndicator.isSyncing());
                            setStatusText(progressIndicator.getText());
                        },
                        throwable -> {
                            // An error ends this subscription, so after showing the fallback no
                            // further updates arrive until the next attach.
                            LOG.error("Error while listening to sync changes", throwable);

                            showSyncProgress(false);
                            setStatusText(getContext().getString(
                                    R.string.last_sync_completed_without_time));
                        }, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing first stops the account subscription, so account cannot change after the
        // listener is unregistered from it.
        syncDisposable.dispose();
        if (account != null) {
            account.getInfo().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns true after launching the landing activity with the reauth extra; callers then skip
     * the sync.
     */
    private boolean launchReauthIfNeeded() {
        if (!account.isLoggedIn()) {
            LOG.debug("checkAuthNeeded()::we need new authentication", null);

            Intent intent = new Intent(getContext(), LandingActivityV7.class);
            intent.putExtra("reauth", true);
            getContext().startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts as a toggle: when idle it starts a manual sync and pushes DEFAULT for an immediate
     * redraw; when syncing it cancels. In both cases a task sync is then requested.
     */
    private void startManualSync2() {
        if (!SyncService.isSyncing(account)) {
            LOG.debug("startManualSync()", null);
            SyncService.startSync(
                    getContext(),
                    new SyncService.SyncOptions(
                            false,
                            SyncService.SyncType.MANUAL
                    ),
                    "manual sync status bar,"
                            + this.getClass().getName()
            );
            manualSyncSubject.onNext(SyncState.DEFAULT);
        } else {
            SyncService.cancelSync();
        }

        TaskSyncService.startSyncIfAllowed(true, false);
    }

    /**
     * true goes to the debounced indexing subject and false to the undelayed manual subject; both
     * callers in this class pass true.
     */
    private void emitSyncState(boolean accountChanged) {
        if (accountChanged) {
            indexingSubject.onNext(SyncState.DEFAULT);
        } else {
            manualSyncSubject.onNext(SyncState.DEFAULT);
        }
    }

    /**
     * Exactly one of the two icons is visible at a time; rotation is stopped before the progress
     * icon is hidden.
     */
    private void showSyncProgress(boolean showSyncProgress) {
        if (showSyncProgress) {
            syncIcon.setVisibility(GONE);
            syncProgressIcon.setVisibility(VISIBLE);
            syncProgressIcon.startRotating();
        } else {
            syncIcon.setVisibility(VISIBLE);
            syncProgressIcon.stopRotating();
            syncProgressIcon.setVisibility(GONE);
        }
    }

    private void setStatusText(String statusText) {
        syncText.setText(statusText);
    }
}
