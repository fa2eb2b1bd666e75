package com.evernote.ui.helper;

import android.content.Intent;
import android.util.SparseBooleanArray;

import logging.Logger2;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.BaseSession2;
import com.evernote.client.EvernoteService;
import com.evernote.util.LocaleUtils;
import com.jakewharton.rxrelay2.Relay;
import edam.AccountInfo2;
import edam.BootstrapInfo;
import edam.ProfileSettings;
import app.broadcast.ContextDeviceKt;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.List;

/**
 * Process-wide singleton that holds the bootstrap result, the selected profile index and the
 * login-flow flags. Some accessors are synchronized and others are not.
 */
public final class BootstrapManager {

  protected static final Logger2 LOG = new Logger2(BootstrapManager.class.getSimpleName(), null);

  private BaseSession2.BootstrapResult bootstrapWrapper;

  // selected index for multiple profiles
  private int selectedIndex;

  private boolean ready = false;

  private boolean started = false;

  private boolean showingWelcome = false;

  private boolean registering = false;

  private boolean signingIn = false;

  private boolean busy = false;

  private boolean bootstrapped = false;

  /**
   * Records per-position flags. Positions that were never set read as false.
   */
  private SparseBooleanArray positionFlags = new SparseBooleanArray();

  private boolean forced = false;

  /** True while a sign-out runs; the landing screen finishes it when it comes back. */
  private boolean loggingOut = false;

  /** True once a sign-out happened in this process, so the landing screen knows why it shows. */
  private boolean afterLogout = false;

  /** True when the service answered that this user must sign in through SSO. */
  private boolean ssoRequired = false;

  /** A password reset request is running. */
  private boolean resettingPassword = false;

  /** The last password reset request has finished. */
  private boolean resetPasswordDone = false;

  /** The last registration request has finished. */
  private boolean registrationDone = false;
  /**
   * Serialized, so profiles can be published from any thread.
   */
  private final Relay<AccountInfo2> profileChanges =
      com.jakewharton.rxrelay2.PublishRelay.<AccountInfo2>create().toSerialized();

  private BootstrapManager() {
  }

  public static BootstrapManager getInstance() {
    return BootstrapManager.InstanceHolder.INSTANCE;
  }

  public synchronized void setStarted(boolean started) {
    this.started = started;
  }

  public synchronized void setShowingWelcome(boolean showingWelcome) {
    this.showingWelcome = showingWelcome;
  }

  public synchronized void setRegistering(boolean registering) {
    this.registering = registering;
  }

  public synchronized void setSigningIn(boolean signingIn) {
    this.signingIn = signingIn;
  }

  public void setPositionFlag(int position, boolean flag) {
    positionFlags.put(position, flag);
  }

  public synchronized boolean isForced() {
    return forced;
  }

  public synchronized void clearFlags() {
    this.started = false;
    this.showingWelcome = false;
    this.registering = false;
    this.signingIn = false;
  }

  public synchronized boolean isSigningIn() {
    return signingIn;
  }

  /**
   * Selects the first bootstrap profile when the bootstrap information with its
   * profiles is available. Returns false while a Google login is in progress or
   * when the selection fails.
   */
  public boolean ensureBootstrapProfile() {
    // Nothing is selected while a Google login is in progress.
    if (AppPreferences.googleLoginUnderGoing.get()) {
      return false;
    } else {
      try {
        BaseSession2.BootstrapResult wrapper = getInstance().getBootstrapWrapper();
        if (wrapper != null) {
          if (wrapper.getInfo() != null && wrapper.getInfo().getProfiles() != null) {
            // Always selects index 0 and gives up any earlier selection.
            getInstance().selectProfile(0);
          }
        }
      } catch (Exception e) {
        LOG.error("Error setting bootstrap profile", e);
        return false;
      }
      return true;
    }
  }

  public BaseSession2.BootstrapResult getBootstrapWrapper() {
    return bootstrapWrapper;
  }

  public synchronized boolean isShowingWelcome() {
    return showingWelcome;
  }

  public AccountInfo2 getSelectedBootstrapProfile() {
    if (bootstrapWrapper == null) {
      LOG.debug("getSelectedBootstrapProfile :: wrapper is null", null);
      return null;
    }

    BootstrapInfo info = bootstrapWrapper.getInfo();
    if (info == null) {
      LOG.debug("getSelectedBootstrapProfile :: wrapper.getBootstrapInfo() is null", null);
      return null;
    }

    List<AccountInfo2> profiles = info.getProfiles();
    if (profiles == null) {
      LOG
          .debug("getSelectedBootstrapProfile :: info.getProfiles() is null", null);
      return null;
    }

    AccountInfo2 selectedProfile;
    // An index that is out of range falls back to 0. With a single profile, 0 is always used, and
    // an empty list would throw.
    if (profiles.size() > 1) {
      int selectedIdx = selectedIndex;
      if (selectedIdx >= profiles.size()) {
        selectedIdx = 0;
      }
      selectedProfile = info.getProfiles().get(selectedIdx);
    } else {
      selectedProfile = info.getProfiles().get(0);
    }
    LOG
        .debug("getSelectedBootstrapProfile :: selected profile is "
            + (selectedProfile == null ? "null" : selectedProfile.getName()), null);
    return selectedProfile;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public String getServiceHost() {
    String serviceHost = null;

    AccountInfo2 profile = getSelectedBootstrapProfile();
    if (profile != null) {
      ProfileSettings profileSettings = profile.getSettings();
      if (profileSettings != null) {
        serviceHost = profileSettings.getServiceHost();
      }
    }

    return serviceHost;
  }

  public boolean isBootstrapped() {
    return bootstrapped;
  }

  public boolean isPositionFlagSet(int position) {
    return positionFlags.get(position);
  }

  public boolean isEnLoginOnly() {
    // Throws if no profile is selected or if the profile has no settings.
    ProfileSettings settings = getSelectedBootstrapProfile().getSettings();
    if (settings.isIsShowENLogin() && !settings.isIsShowENRegister()) {
      return true;
    } else {
      return false;
    }
  }


  public synchronized boolean isReady() {
    return ready;
  }

  public boolean isBusy() {
    return busy;
  }

  public synchronized boolean isStarted() {
    return started;
  }

  public synchronized boolean isRegistering() {
    return registering;
  }

  public boolean isChinaBuild() {
    AccountInfo2 profile = getSelectedBootstrapProfile();

    if (profile == null) {
      // Without a profile, the device locale decides the answer.
      return LocaleUtils.isChinese();
    }

    return "Evernote-China".equals(profile.getName());
  }

  public Observable<AccountInfo2> getProfileChanges() {
    // With no bootstrap result yet, a background fetch is started. Subscribers get the profile
    // once setBootstrapInfoWrapper publishes it.
    if (bootstrapWrapper == null) {
      EvernoteService.getBootstrapInfo2(Evernote.getAppContext(), null, null)
          .subscribeOn(Schedulers.io())
          .subscribe();
    }
    return profileChanges.hide();
  }

  public synchronized void reset2() {
    LOG.debug("reset()", null);
    this.ready = false;
    this.started = false;
    this.showingWelcome = false;
    this.registering = false;
    this.signingIn = false;
    this.busy = false;
    this.forced = false;
  }

  /**
   * Selects a bootstrap profile. A change broadcast is sent only when the
   * selection differs from the current one.
   *
   * @param select The selection index.
   */
  public void selectProfile(int select) {

    // The selection is left unchanged during a Google login, and no broadcast is sent.
    if (AppPreferences.googleLoginUnderGoing.get()) {
      return;
    } else {
      androidx.appcompat.app.a_2.logDebug("selectBootstrapProfile(): select:", select, LOG, null);

      // Listeners are notified only when the index actually changes. Selecting the same index
      // again stays silent.
      boolean dirty = this.selectedIndex != select;

      this.selectedIndex = select;
      if (dirty) {
        ContextDeviceKt.sendEvernoteBroadcast(
            Evernote.getAppContext(),
            new Intent("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED")
        );
      }
    }
  }

  public synchronized void setForced(boolean forced) {
    this.forced = forced;
  }

  public void setBootstrapped(boolean bootstrapped) {
    this.bootstrapped = bootstrapped;
  }

  /**
   * Stores the bootstrap info wrapper, selects the first profile and publishes
   * the selected profile, if there is one.
   *
   * @param wrapper The bootstrap info wrapper containing the list of available
   *                profile information.
   */
  public void setBootstrapInfoWrapper(BaseSession2.BootstrapResult wrapper) {
    LOG.debug("setLastBootstrapInfoWrapper(): " + wrapper, null);
    this.bootstrapWrapper = wrapper;

    // Resetting to 0 broadcasts a change only if another index was selected before.
    selectProfile(0);
    AccountInfo2 profile = getSelectedBootstrapProfile();

    if (profile != null) {
      profileChanges.accept(profile);
    }
  }

  public synchronized void setReady(boolean ready) {
    this.ready = ready;
  }

  public void setBusy(boolean busy) {
    this.busy = busy;
  }

  // ------------------------------------------------------------ names used by the sign-in screens

  /** The last bootstrap result, or null before the first bootstrap. */
  public BaseSession2.BootstrapResult getBootstrapResult() {
    return bootstrapWrapper;
  }

  /** The selected profile; null while there is no bootstrap result. */
  public AccountInfo2 getCurrentProfile() {
    return getSelectedBootstrapProfile();
  }

  /** The selected profile; null while there is no bootstrap result. */
  public AccountInfo2 getBootstrapProfile() {
    return getSelectedBootstrapProfile();
  }

  /** The selected profile index (0 is the first profile). */
  public int getProfileSelection() {
    return selectedIndex;
  }

  /** The selected profile index (0 is the first profile). */
  public int getProfileIndex() {
    return selectedIndex;
  }

  /** Selects a profile, broadcasting the change as {@link #selectProfile(int)} does. */
  public void setProfileIndex(int index) {
    selectProfile(index);
  }

  /** The selected profile's service URL ("https://" + host), or null when there is no host. */
  public String getServiceUrl() {
    String host = getServiceHost();
    if (host == null || host.length() == 0) {
      return null;
    }
    return host.startsWith("http://") || host.startsWith("https://") ? host : "https://" + host;
  }

  /** True when the bootstrap offers more than one service (the international and China ones). */
  public boolean isDualLoginEnabled() {
    BaseSession2.BootstrapResult wrapper = bootstrapWrapper;
    return wrapper != null && wrapper.getInfo() != null && wrapper.getInfo().getProfiles() != null
        && wrapper.getInfo().getProfiles().size() > 1;
  }

  /** True when the selected profile is the China service. */
  public boolean isChinaProfile() {
    AccountInfo2 profile = getSelectedBootstrapProfile();
    return profile != null && "Evernote-China".equals(profile.getName());
  }

  /** True while a bootstrap request is running. */
  public boolean hasActiveRequest() {
    return busy;
  }

  public synchronized boolean isLoggingOut() {
    return loggingOut;
  }

  public synchronized void setLoggingOut(boolean loggingOut) {
    this.loggingOut = loggingOut;
    if (loggingOut) {
      afterLogout = true;
    }
  }

  /** True when the landing screen shows after a sign-out rather than at start-up. */
  public synchronized boolean isAfterLogout() {
    return afterLogout;
  }

  public synchronized boolean isSsoRequired() {
    return ssoRequired;
  }

  public synchronized void setSsoRequired(boolean ssoRequired) {
    this.ssoRequired = ssoRequired;
  }

  /** True when password sign-in (and Smart Lock) must not be offered: SSO is required. */
  public synchronized boolean isLoginBlocked() {
    return ssoRequired;
  }

  /** Same as {@link #isSigningIn()}: a sign-in request is running. */
  public synchronized boolean isLoggingIn() {
    return signingIn;
  }

  /** Same as {@link #setSigningIn(boolean)}. */
  public synchronized void setLoggingIn(boolean loggingIn) {
    this.signingIn = loggingIn;
  }

  public synchronized boolean isResettingPassword() {
    return resettingPassword;
  }

  public synchronized void setResettingPassword(boolean resettingPassword) {
    this.resettingPassword = resettingPassword;
  }

  public synchronized boolean isResetPasswordDone() {
    return resetPasswordDone;
  }

  public synchronized void setResetPasswordDone(boolean done) {
    this.resetPasswordDone = done;
  }

  public synchronized boolean isRegistrationDone() {
    return registrationDone;
  }

  public synchronized void setRegistrationDone(boolean done) {
    this.registrationDone = done;
  }

  /**
   * Forgets the state of the finished sign-in flow (sign-in, registration and password reset
   * requests and their results), once the landing screen has handed the signed-in user on.
   */
  public synchronized void clearLoginResult() {
    this.signingIn = false;
    this.registering = false;
    this.resettingPassword = false;
    this.resetPasswordDone = false;
    this.registrationDone = false;
  }

  /**
   * Holder idiom: the instance is created lazily and safely the first time getInstance is used.
   */
  static final class InstanceHolder {

    static final BootstrapManager INSTANCE = new BootstrapManager();
  }
}
