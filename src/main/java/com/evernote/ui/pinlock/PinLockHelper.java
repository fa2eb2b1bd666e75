package com.evernote.ui.pinlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import logging.Logger2;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.evertask.R;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import app.broadcast.ContextDeviceKt;

import encoding.Base64;

/**
 * This class exposes static utility methods to check pin locking state and other methods needed to communicate the
 * state of the app/device to the pin locking system. Other methods allow for pin enabling and disabling.
 *
 * @see com.evernote.ui.pinlock.PinLockActivity PinLockActivity
 * @see com.evernote.ui.pinlock.PinLockHandler PinLockHandler
 */
public class PinLockHelper {

  protected static final Logger2 LOGGER = Logger2.forClass(PinLockHelper.class);

  private static final boolean DEBUG = !Evernote.isBillingEnabled();
  private static boolean sPinLockActivityRunning = false;

  private static final String TIMEOUT_FILENAME = "pin_timeout_settings";
  public static final String TIME_WHEN_BACKGROUNDED = "TIME_WHEN_BACKGROUNDED";
  public static final String PIN_BONUS = "PIN_BONUS";

  /**
   * Bonus values are in milliseconds, like the stored timeout and times.
   */
  private static final int DEFAULT_BONUS = 30 * 1000; // 30 seconds
  /**
   * 5 * 60 * 60 * 1000 = 18,000,000 ms; a stored timeout above this is treated as outside the
   * grace period, so the PIN is asked for.
   */
  private static final int MAX_TIMEOUT = 5 * 60 * 60 * 1000; // 5 hours

  public static final int MAX_INCORRECT_ATTEMPTS_ALLOWED = 10;

  // Utility class -- instantiation is not permitted
  private PinLockHelper() {
  }

  /**
   * Clears the PIN hash and restores the default timeout but keeps PIN_SECRET, so setPin reuses
   * the old salt later.
   */
  public static void disable(Context context) {
    AppPreferences2.getAppPreferences(context).edit()
        .putBoolean("PIN_ENABLED", false)
        .putString("PIN", null)
        .putString("PIN_TIMEOUT", "" + context.getResources().getInteger(R.integer.pin_lockout_default_time))
        .apply();
    ContextDeviceKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.ACTION_PINLOCK_STATE_CHANGE"));
  }

  /**
   * Checks whether the pin lock should be applied for the given caller.
   * @see #isEnabled(String, boolean, boolean)
   */
  public static boolean isEnabled(String activityName) {
    return isEnabled(activityName, false);
  }

  /**
   * Checks whether the pin lock should be applied for the given caller, wiping the grace period.
   * @see #isFeatureEnabled()
   */
  public static boolean isEnabled(String componentName, boolean byPassPinTimeout) {
    return isEnabled(componentName, byPassPinTimeout, true);
  }

  /**
   * Returns a boolean value representing whether or not the user has PIN lock turned on.
   */
  public static boolean isFeatureEnabled() {
    Context context = Evernote.getAppContext();
    return AppPreferences2.getAppPreferences(context).getBoolean("PIN_ENABLED", false);
  }

  /**
   * Static method call to determine whether the pin pad is locked from the user -- using the "Lock PIN Pad" feature
   * will cause this to return `true`.
   */
  public static boolean isPinPadLocked(Context context) {
    return AppPreferences2.getAppPreferences(context).getBoolean("PINPAD_LOCKED", false);
  }

  /**
   * Static method call to check if a PIN value has been set.
   */
  public static boolean isPinSet(Context context) {
    return !TextUtils.isEmpty(AppPreferences2.getAppPreferences(context).getString("PIN", null));
  }

  /**
   * Returns a boolean value indicating whether or not we are within the grace period. This result is used to determine
   * whether or not PIN lock should be enabled for the activity it was called from.
   *
   * Will return false if:
   *  - no last backgrounded time is stored, or it lies in the future
   *  - the timeout is set to a value over the max allowed
   *  - the timeout (plus any bonus) has passed
   *
   *  @param wipeGracePeriod boolean indicating that the grace period should be wiped after checking it
   */
  private static synchronized boolean isWithinGracePeriodOfBypassingPinLock(boolean wipeGracePeriod) {
    // Returns true only when now lies in [backgrounded, backgrounded + timeout + bonus). Example:
    // backgrounded at 1,000,000, timeout 60,000 and bonus 30,000 gives a cutoff of 1,090,000.
    // Synchronized so the check and the bonus wipe are not interleaved between threads.
    final long lastTimeBackgrounded = AppPreferences2.getLongValueFromFile(TIMEOUT_FILENAME, TIME_WHEN_BACKGROUNDED, -1L);

    if (lastTimeBackgrounded == -1L) {
      if (DEBUG) {
        LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - lastBackgroundedTime is -1; returning false (outside grace period)", null);
      }
      return false;
    }

    final long currentSystemTimeMillis = System.currentTimeMillis();
    // A clock moved back puts the stored time in the future; this is treated as expired rather
    // than as an open window.
    if (currentSystemTimeMillis < lastTimeBackgrounded) {
      // the stored backgrounded time lies in the future
      if (DEBUG) {
        LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - lastBackgroundedTime is in the future; returning false (outside grace period)", null);
      }
      return false;
    }

    String timeOutMs = AppPreferences2.getStringValue("PIN_TIMEOUT", null);
    // Integer.parseInt throws NumberFormatException on a non-numeric stored value; the exception
    // is not caught here.
    long timeOutMsSigned = (timeOutMs != null) ? Integer.parseInt(timeOutMs) :
        Evernote.getAppContext().getResources().getInteger(R.integer.pin_lockout_default_time);
    if (timeOutMsSigned > MAX_TIMEOUT) {
      if (DEBUG) {
        LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - timeoutWindow is greater than max allowable setting; returning false (outside grace period)", null);
      }
      return false;
    }
    long timeoutTime = lastTimeBackgrounded + timeOutMsSigned;

    long graceTimeMillis = getGracePeriod();
    if (graceTimeMillis > 0) {
      // A bonus above the largest enum value is ignored, not clamped, so a bad stored value cannot
      // widen the window.
      if (graceTimeMillis > PinLockBonus.maxBonus()) {
        if (DEBUG) {
          LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - PIN_BONUS = " + graceTimeMillis +
              " is too high; ignoring it", null);
        }
      } else {
        if (DEBUG) {
          LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - PIN_BONUS = " + graceTimeMillis +
              " exists; adding to timeout time", null);
        }
        timeoutTime += graceTimeMillis;
      }
    }

    // The bonus was already read into graceTimeMillis, so wiping it here still lets it count for
    // this one check.
    if (wipeGracePeriod) {
        wipeGracePeriodIfExists();
    }

    if (DEBUG) {
      LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - currentSystemTimeMillis = " + currentSystemTimeMillis + "; timeoutTime = " +
          timeoutTime, null);
    }

    boolean ret = currentSystemTimeMillis < timeoutTime;

    if (ret) {
      if (DEBUG) {
        LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - still within PIN bypass window; returning true (inside grace period)", null);
      }
    } else {
      if (DEBUG) {
        LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - outside of PIN bypass window; returning false (outside grace period)", null);
      }
      // the bonus has run out, so reset it
      if (!wipeGracePeriod && graceTimeMillis > 0) {
        AppPreferences2.writeLongToFile(TIMEOUT_FILENAME, PIN_BONUS, 0L);
      }
    }
    return ret;
  }

  public static void refreshTimeAppLastActive(BetterFragmentActivity betterFragmentActivity) {
    if (betterFragmentActivity == null) {
      LOGGER.error("refreshTimeAppLastActive - betterFragmentActivity is null; aborting", null);
      return;
    }

    refreshTimeLastActive(betterFragmentActivity.isPinLockable());
  }

  public static void refreshTimeAppLastActive(LockableActivity lockableActivity) {
    if (lockableActivity == null) {
      LOGGER.error("refreshTimeAppLastActive - lockableActivity is null; aborting", null);
      return;
    }

    refreshTimeLastActive(lockableActivity.isPinLockable());
  }

  /**
   * Records the current time as the time the app was last active.
   *
   * <pre><em>Note:</em> This <b>will not</b> update the last active time if the user is currently in the {@link
   * com.evernote.ui.pinlock.PinLockActivity PinLockActivity}.</pre>
   *
   * @see #refreshTimeLastActive(boolean, boolean)
   */
  public static void refreshTimeLastActive(boolean isPinLockable) {
    refreshTimeLastActive(isPinLockable, false);
  }

  /**
   * Records the current time as the time the app was last active; {@code forceRefresh} writes it even while the
   * PinLockActivity is running.
   *
   * @see #refreshTimeLastActive(boolean)
   * @see com.evernote.ui.pinlock.PinLockHandler#onActivityResult(int, int, android.content.Intent)
   */
  public static void refreshTimeLastActive(boolean isPinLockable, boolean forceRefresh) {
    if (!isPinLockable) {
      if (DEBUG) {
        LOGGER.debug("refreshTimeLastActiveImpl - isPinLockable is false; not refreshing time last active", null);
      }
      return;
    } else if (forceRefresh && DEBUG) {
      LOGGER.warn("refreshTimeLastActive - forceRefresh is true!", null);
    }

    // While the PIN screen is up, the last active time is not moved forward, so sitting on the PIN
    // screen cannot restart the timeout; forceRefresh bypasses this.
    if (sPinLockActivityRunning && !forceRefresh) {
      if (DEBUG) {
        LOGGER.debug("refreshTimeLastActiveImpl - PinLockActivity is on the activity stack!", null);
      }
    } else {
      long systemTime = System.currentTimeMillis();
      if (DEBUG) {
        LOGGER.debug("refreshTimeLastActiveImpl - writing System.currentTimeMillis() = " + systemTime, null);
      }
      AppPreferences2.writeLongToFile(TIMEOUT_FILENAME,
          TIME_WHEN_BACKGROUNDED,
          systemTime);
    }
  }

  /**
   * Resets the stored bonus grace period if one exists.
   */
  public static void wipeGracePeriodIfExists() {

    if (DEBUG) {
      LOGGER.debug("We're back to the app. Checking if we have a grace period to wipe", null);
    }

    {
      if (getGracePeriod() > 0) {
        {
          if (DEBUG) {
            LOGGER.debug("Grace period found, wiping", null);
          }
          AppPreferences2.writeLongToFile(TIMEOUT_FILENAME, PIN_BONUS, 0L);
        }
      } else {
        if (DEBUG) {
          LOGGER.debug("No grace period, nothing to wipe", null);
        }
      }
    }
  }

  /**
   * Stores the given bonus as the grace period and restarts the timeout from now.
   */
  public static void addBonusGracePeriod(PinLockBonus pinLockBonus) {
    if (pinLockBonus == null) {
      LOGGER.error("addBonusGracePeriod - pinLockBonus is null; aborting", null);
      return;
    }
    if (DEBUG) {
      LOGGER.debug("addBonusGracePeriod - adding attach bonus for " + pinLockBonus.name() + " = " + pinLockBonus.bonusValue(), null);
    }

    // The bonus and the new backgrounded time are two separate writes; the bonus must be written
    // first so a check between them sees the old backgrounded time and the new bonus, not a fresh
    // time with no bonus.
    AppPreferences2.writeLongToFile(TIMEOUT_FILENAME, PIN_BONUS, pinLockBonus.bonusValue());

    // Set the backgrounded time to now so that the overall timeout lies in the future.
    AppPreferences2.writeLongToFile(TIMEOUT_FILENAME, TIME_WHEN_BACKGROUNDED, System.currentTimeMillis());
  }


  /**
   * Returns 0 when no bonus is stored; callers treat 0 or less as no grace period.
   */
  public static long getGracePeriod() {
    return AppPreferences2.getLongValueFromFile(TIMEOUT_FILENAME, PIN_BONUS, 0L);
  }

  /**
   * Sets the PIN value in the {@link SharedPreferences}.
   *
   * @param context is used to access {@link SharedPreferences}
   * @param pin to be saved
   */
  public static void setPin(Context context, String pin) {
    LOGGER.debug("setPin()", null);
    SharedPreferences app_prefs = AppPreferences2.getAppPreferences(context);
    SharedPreferences.Editor editor = app_prefs.edit();

    // Get the salt, if it doesn't exist then generate one.
    String saltStr = app_prefs.getString("PIN_SECRET", null);
    if (saltStr == null) {
      saltStr = String.valueOf(new SecureRandom().nextLong());
    }
    editor.putString("PIN_SECRET", saltStr);
    byte[] shaHashingOfInput = AppPreferences2.sha256(pin, saltStr);

    if (shaHashingOfInput != null) {
      editor.putBoolean("PIN_ENABLED", true)
          .putString("PIN", Base64.encodeToString(shaHashingOfInput));

      // notify listeners that the PIN lock state changed
      ContextDeviceKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.ACTION_PINLOCK_STATE_CHANGE"));

      LOGGER.debug("setPin() done", null);
    }
    editor.apply();
  }

  /**
   * Check if the given {@code input} matches the stored PIN hash in the {@link SharedPreferences preferences}.
   */
  public static boolean verifyPin(Context context, String input) {
    boolean match = false;
    SharedPreferences app_prefs = AppPreferences2.getAppPreferences(context);

    byte[] existingPinHashBytes = null;
    String saltStr = app_prefs.getString("PIN_SECRET", null);

    try {
      String existingPinHashStr = app_prefs.getString("PIN", null);
      if (existingPinHashStr != null) {
        byte[] existingPinHashRaw = existingPinHashStr.getBytes();
        existingPinHashBytes = Base64.decode(existingPinHashRaw, 0, existingPinHashRaw.length, 0);
      }
    } catch (Exception e) {
      LOGGER.error(e.toString(), e);
    }

    byte[] newPinHashBytes = null;
    if (existingPinHashBytes != null) {
      // Convert the input PIN to a hashed string that includes the salt.
      newPinHashBytes = AppPreferences2.sha256(input, saltStr);
    }

    if (newPinHashBytes != null) {
        // ByteBuffer.equals compares the remaining bytes, so the two hashes must match in both
        // length and content.
        if (ByteBuffer.wrap(newPinHashBytes).equals(ByteBuffer.wrap(existingPinHashBytes))) {
          match = true;
      }
    }
    return match;
  }

  /**
   * Specifies whether or not the PinLockActivity is currently running.
   *
   * @param pinLockActivityRunning should specify whether or not the PinLockActivity is currently running
   */
  public static void setPinLockActivityRunning(boolean pinLockActivityRunning) {
    if (DEBUG) {
      LOGGER.debug(new StringBuilder().append("setPinLockActivityRunning: running:")
          .append(pinLockActivityRunning).append(" from:\n").toString(), null);
    }
    sPinLockActivityRunning = pinLockActivityRunning;
  }

  /**
   * Sets whether or not the "Lock PIN Pad" feature is enabled.
   *
   * @param lockPinPad  whether or not the PIN pad should be "locked"/disabled in the app.
   */
  public static void setLockPinPad(Context context, boolean lockPinPad) {
    AppPreferences2.getAppPreferences(context).edit().putBoolean("PINPAD_LOCKED", lockPinPad).apply();
  }

  /**
   * Lock applies only when the user turned the feature on; byPassPinTimeout then forces lock
   * regardless of the grace window, otherwise lock applies when outside the window.
   */
  public static boolean isEnabled(String componentName, boolean byPassPinTimeout, boolean wipeGracePeriod) {
    if (DEBUG) {
      LOGGER.verbose("isEnabled - caller = " + componentName + "; bypassPinTimeout = " + byPassPinTimeout
          + "; wipeGracePeriod = " + wipeGracePeriod, null);
    }
    if (isFeatureEnabled()) {
      if (byPassPinTimeout) {
        if (DEBUG) {
          LOGGER.verbose("isEnabled - PIN lock is enabled and byPassPinTimeout is true; returning true (lock enabled)", null);
        }
        return true;
      }
      boolean pinIsEnabled = !isWithinGracePeriodOfBypassingPinLock(wipeGracePeriod);
      if (DEBUG) {
        LOGGER.verbose("isEnabled - PIN lock is enabled; after grace period check, pinIsEnabled = " + pinIsEnabled, null);
      }
      return pinIsEnabled;
    }
    if (DEBUG) {
      LOGGER.verbose("isEnabled - PIN lock is not available for current service level OR turned off; returning false", null);
    }
    return false;
  }

  /**
   * Enum which specifies locations in the app where a "bonus" grace period should be granted (i.e. will add on top of
   * the regular grace period and extend time until pin lock is enabled).
   *
   * @see #bonusValue()
   */
  public static enum PinLockBonus {
    FILE_ATTACH(DEFAULT_BONUS),
    SHARE_NOTE(DEFAULT_BONUS),
    START_DALTETRO(DEFAULT_BONUS),
    INSTALL_DALTETRO(DEFAULT_BONUS),
    ANNOTATE_IMAGE(3 * 60 * 1000), // 3 minutes
    ANNOTATE_PDF(3 * 60 * 1000), // 3 minutes
    PROFILE_TAKE_PICTURE(2 * 60 * 1000), // 2 minutes
    PROFILE_USE_PICTURE_FROM_GALLERY(2 * 60 * 1000), // 2 minutes
    TSD_PURCHASE(5 * 60 * 1000), // 5 minutes
    SNAPSHOT_FROM_WIDGET(3 * 1000), // 3 seconds
    CLIPPER_EDUCATION(DEFAULT_BONUS),
    CAMERA_PROCESS(500),
    SCREEN_ROTATION_WITH_RECREATE(500);

    /**
     * -1 marks "not computed yet". The value is filled in lazily without synchronization, but
     * every thread computes the same maximum.
     */
    private static int sMaxBonus = -1;

    private final int bonusMs;
    private PinLockBonus(int bonusMs) {
      this.bonusMs = bonusMs;
    }

    /**
     * @return the max bonus value across all enum entries
     */
    public static int maxBonus() {
      // With the entries shown the maximum is TSD_PURCHASE at 5 * 60 * 1000 = 300,000 ms.
      if (sMaxBonus != -1) {
        return sMaxBonus;
      }

      // Otherwise, calculate maxBonus
      for (final PinLockBonus bonus : values()) {
        sMaxBonus = Math.max(sMaxBonus, bonus.bonusValue());
      }

      return sMaxBonus;
    }

    /**
     * @return the value for this PinLockBonus in milliseconds
     */
    public int bonusValue() {
      return bonusMs;
    }
  }
}
