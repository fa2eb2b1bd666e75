/*
 * Tracks how many activities are started and resumed to tell when the app as a whole enters or
 * leaves the foreground, and passes that to the listener, which is cast to Evernote for the calls.
 * The first start, taken from a started count of zero, calls onAppActive; the stop that takes the
 * count down from one calls onAppInactive. A resume with no activity resumed and no pause just
 * before it counts as a return to the app. That resume logs a launch/resume event if privacy is
 * agreed, then resets websocket counters and refreshes stale config and paywall info. Each start
 * and stop is also passed to the Countly session while privacy is agreed and the analytics client
 * is enabled.
 */
package com.evernote;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import analytics.AnalyticsClient;
import app.config2.ConfigManager;
import com.evernote.client.tracker.Tracker;
import com.obnevio.privacy.PrivacyPolicyManager;
import com.obnevio.supernote.paywall.apiservice.PaywallInfoStore;
import com.obnevio.utils.ActivityRefHolder;
import com.obnevio.websocket.service.WebSocketService;

import java.util.Objects;

import ly.count.android.sdk.Countly;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private AppStateListener listener;
    /**
     * Number of activities now resumed: each resume adds one and each pause takes one away.
     */
    private int resumedCount;
    /**
     * Set on every pause and cleared on every resume and stop. It tells a switch between
     * activities (A paused, then B resumed while the count is briefly 0) from a real return to the
     * foreground.
     */
    private boolean paused = false;
    /**
     * Number of activities now started, kept by onActivityStarted and onActivityStopped.
     */
    private int startedCount = 0;

    public interface AppStateListener {
    }

    public ActivityLifecycleTracker(AppStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityRefHolder activityMonitor = ActivityRefHolder.getInstance();
        ActivityRefHolder.getInstance().rememberActivity(activity);
        // Switching from A to B runs A paused (paused true, count 0), then B resumed, so this is
        // skipped. Returning from the background runs A paused, A stopped (paused cleared), A
        // started, then A resumed, so this runs.
        if (this.resumedCount == 0 && !this.paused) {
            AppStateListener appStateListener = this.listener;
            if (appStateListener != null) {
                // This only checks the cast: a listener of another type throws ClassCastException
                // here.
                Objects.requireNonNull((Evernote) appStateListener);
                if (PrivacyPolicyManager.isAgreed()) {
                    Tracker.trackEvent("launch", "resume", "", 1L);
                }
                WebSocketService.Companion.resetCounters();
                ConfigManager.refreshIfStale();
                PaywallInfoStore paywallInfoStore = PaywallInfoStore.INSTANCE;
                PaywallInfoStore.getInstance().refreshIfStale();
            }
        }
        this.paused = false;
        this.resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.paused = true;
        this.resumedCount--;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first started activity, taking the count from 0 to 1, marks the app active.
        if (this.startedCount == 0) {
            AppStateListener appStateListener = this.listener;
            if (appStateListener != null) {
                ((Evernote) appStateListener).onAppActive();
            }
        }
        // Countly failures are printed and swallowed, so the counter increment below still runs.
        if (PrivacyPolicyManager.isAgreed() && Tracker.getClient() != null) {
            AnalyticsClient tracker = Tracker.getClient();
            Objects.requireNonNull(tracker);
            if (tracker.isEnabled()) {
                try {
                    Countly.sharedInstance().onStart(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the stop of the last started activity marks the app inactive. The test is made
        // before the decrement at the end of this method.
        if (this.startedCount == 1) {
            AppStateListener appStateListener = this.listener;
            if (appStateListener != null) {
                if (this.paused && this.resumedCount == 0) {
                    Objects.requireNonNull(appStateListener);
                }
                ((Evernote) this.listener).onAppInactive();
            }
        }
        // Clearing the pause flag here lets the next resume, after the app returns, pass the check
        // in onActivityResumed.
        this.paused = false;
        if (PrivacyPolicyManager.isAgreed() && Tracker.getClient() != null) {
            AnalyticsClient tracker = Tracker.getClient();
            Objects.requireNonNull(tracker);
            if (tracker.isEnabled()) {
                try {
                    Countly.sharedInstance().onStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
