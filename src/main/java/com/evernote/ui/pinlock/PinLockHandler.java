/*
 * Gates pin-lockable activities behind the PIN screen, with static fields shared by every handler
 * instance. Each host activity forwards its lifecycle calls here. onStart records the activity's
 * name and, when PIN lock applies and the list is not already unlocked, blacks out the activity
 * and launches PinLockActivity. The PIN result either finishes the activity or removes the
 * blackout, and a local failed-passcode broadcast also finishes it. When the last activity stops,
 * the unlocked flag is cleared at once or after a grace-period timer.
 */
package com.evernote.ui.pinlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.StringUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;
import functionutils.RxDefaults;

/**
 * This class encapsulates logic needed by an activity that wishes to prevent unauthorized access to content via a pin
 * lock mechanism. Usage is simple: just create an instance of the class within the activity and call through to the
 * matching handle methods.
 *
 * @see com.evernote.ui.pinlock.PinLockActivity
 */
public class PinLockHandler extends BroadcastReceiver {

  public static final String ACTION_USER_FAILED_PASSCODE = "com.obnevio.action.USER_FAILED_PASSCODE";

  protected static final Logger2 LOGGER = Logger2.forClass(PinLockHandler.class);
  public static final boolean DEBUG = !Evernote.isBillingEnabled();

  /**
   * Names of activities that have started but not stopped, across all handlers. Because it is a
   * List, a name can appear twice, and each onStop removes one occurrence.
   */
  private static List<String> sActiveActivitiesList = new ArrayList<String>();
  /**
   * Set by unlockCurrentActivityList. While it is true and the list is non-empty, onStart skips
   * the PIN screen.
   */
  private static boolean sCurrentActivityListIsUnlocked = false;
  /**
   * Pending relock timer from onStop. The next onStart disposes it, so a quick return keeps the
   * unlocked state.
   */
  private static Disposable sCurrentActivityListIsUnlockedDisposable;

  protected Activity mActivity;
  protected LockedActivityHider mLockedActivityHider;

  /**
   * Hides the keyboard in the activity's onPause() if PIN lock is enabled.
   */
  public static void hideKeyboardOnPause(Activity context) {
    final String loc = "PinLockHandler/onPause";
    // Passing false for both flags keeps the grace-period check but does not wipe the stored
    // bonus. Errors from hiding the keyboard are only logged.
    if (PinLockHelper.isEnabled(loc, false, false)) {
      try {
        KeyboardUtils.hideKeyboardWithToken2(context, context.getWindow().getDecorView().getWindowToken(), 2);
      } catch (Exception e) {
        LOGGER.error("hideKeyboard - exception thrown: ", e);
      }
    }
  }

  private static void logd(String s) {
    if (DEBUG) {
      LOGGER.debug(s, null);
    }
  }

  public static void unlockCurrentActivityList() {
    sCurrentActivityListIsUnlocked = true;
    logd("unlockCurrentActivityList - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked);
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    logd("onActivityResult:" + requestCode + ", " + resultCode + " " + data);
    // Only request code 33200 is handled. Returning false tells the caller the result belongs
    // elsewhere.
    switch (requestCode) {
      case 33200: {
        logd("onActivityResult requestCode is PIN_LOCK_ACTIVITY_REQUEST_CODE");
        if (resultCode == Activity.RESULT_CANCELED) {
          logd("onActivityResult resultCode is RESULT_CANCELED");
          // Cancelling the PIN screen closes the locked activity instead of revealing it.
          mActivity.finish();
        } else {
          logd("onActivityResult resultCode is NOT RESULT_CANCELED -- mLockedActivityHider = " + mLockedActivityHider);
          if (mLockedActivityHider != null) {
            mLockedActivityHider.removeBlackoutView();
          }
        }
        return true;
      }
      default: {
        return false;
      }
    }

  }

  /**
   * Must run before onStart so the blackout hider exists. Without it, the null checks skip the
   * blackout, but the PIN screen still launches.
   */
  public void onCreate(Activity context) {
    mActivity = context;
    mLockedActivityHider = new LockedActivityHider(mActivity);
    LocalBroadcastManager.getInstance(context).registerReceiver(this,
        new IntentFilter(ACTION_USER_FAILED_PASSCODE));
  }

  public void onDestroy(Activity context) {
    try {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    } catch (Throwable e) {
      LOGGER.error(e, null);
    }
    // With the activity cleared, onReceive ignores broadcasts that arrive after destruction.
    mActivity = null;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      if (ACTION_USER_FAILED_PASSCODE.equals(intent.getAction())) {
        if (mActivity != null) {
          mActivity.finish();
        }
      }
    }
  }

  public void onStart(Activity context) {
    // The local class name is the list key, so onStop(Activity) must produce the same name to
    // remove this entry.
    onStart(context, context.getLocalClassName(), false);
  }

  public void onStop(Activity context) {
    onStop(context.getLocalClassName(), false);
  }

  public void onStart(Context context, String name, boolean cameraProcess) {
    logd("onStart - sActiveActivitiesList size before adding " + name + " = " + sActiveActivitiesList.size()
        + ", cameraProcess = " + cameraProcess);
    logd("onStart - sActiveActivitiesList contains: " + StringUtils.joinList(sActiveActivitiesList, ", "));
    logd("onStart - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked + ", disposable is "
        + sCurrentActivityListIsUnlockedDisposable);
    // A returning activity cancels the relock timer, so the list stays unlocked if it comes back
    // within the grace period.
    if (sCurrentActivityListIsUnlockedDisposable != null) {
      sCurrentActivityListIsUnlockedDisposable.dispose();
      sCurrentActivityListIsUnlockedDisposable = null;
    }

    // This overload also wipes any stored bonus grace period. When the lock does not apply, only
    // the list add below runs.
    if (PinLockHelper.isEnabled("PinLockHandler/onStart")) {
      // Both conditions are needed. An empty list means no lockable activity is started, and a
      // false flag means the list was relocked or never unlocked.
      if (!sActiveActivitiesList.isEmpty() && sCurrentActivityListIsUnlocked) {
        // there are activities open, so we don't have to do anything
        logd("onStart() - sActiveActivitiesList is not empty; adding current activity to set and aborting");
        sActiveActivitiesList.add(name);
        logd("onStart - sActiveActivitiesList size after abort flow = " + sActiveActivitiesList.size());
        logd("onStart - sActiveActivitiesList contains: " + StringUtils.joinList(sActiveActivitiesList, ", "));

        return;
      }

      if (mLockedActivityHider != null) {
        logd("about to launch pin lock, so adding black out view");
        // The blackout hides content behind the PIN screen until onActivityResult or onStop
        // removes it.
        mLockedActivityHider.addBlackoutView();
      }
      PinLockActivity.launch(context, name, cameraProcess);
    }

    // The name is added even after launching the PIN screen, so the list counts this activity
    // while it waits.
    sActiveActivitiesList.add(name);
    logd("onStart - sActiveActivitiesList size after doing things = " + sActiveActivitiesList.size());
    logd("onStart - sActiveActivitiesList contains: " + StringUtils.joinList(sActiveActivitiesList, ", "));
  }

  public void onStop(String name, boolean cameraProcess) {
    logd("onStop - activity name = " + name + ", cameraProcess = " + cameraProcess);
    sActiveActivitiesList.remove(name);
    logd("onStop - sActiveActivitiesList size = " + sActiveActivitiesList.size());
    logd("onStop - sActiveActivitiesList now contains: " + StringUtils.joinList(sActiveActivitiesList, ", "));

    final long gracePeriod = PinLockHelper.getGracePeriod();
    logd("onStop - grace period is: " + gracePeriod);

    // Relocking is considered only when the last started activity stops. While others remain, the
    // flag is left as is.
    if (sActiveActivitiesList.isEmpty()) {
      // With no bonus stored, the list is relocked at once, so the next onStart shows the PIN
      // screen.
      if (gracePeriod <= 0) {
        sCurrentActivityListIsUnlocked = false;
      } else {
        // relock the activity list once the grace period has elapsed
        sCurrentActivityListIsUnlockedDisposable =
            Observable.timer(gracePeriod, TimeUnit.MILLISECONDS)
                .take(1l)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                  @Override
                  public void accept(Long aLong) throws Exception {
                    // Fires on the main thread after the grace period, for example 30000 ms after
                    // a FILE_ATTACH bonus, unless an onStart disposed it first. Clearing the
                    // handle tells later onStart calls there is nothing to cancel.
                    sCurrentActivityListIsUnlocked = false;
                    sCurrentActivityListIsUnlockedDisposable = null;
                  }
                }, RxDefaults.DEFAULT_ERROR_CONSUMER, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer());
      }
    }
    logd("onStop - sCurrentActivityListIsUnlocked is: " + sCurrentActivityListIsUnlocked);
    logd("onStop - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked);
    // The blackout is removed on every stop, whether or not the list was relocked.
    if (mLockedActivityHider != null) {
      mLockedActivityHider.removeBlackoutView();
    }
  }
}
