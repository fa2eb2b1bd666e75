package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;

import logging.Logger2;

/**
 * Reads and writes the WebView auth cookie ("auth=<token>") for an account's service host.
 */
public final class AuthCookieManager {

  protected static final Logger2 LOG = new Logger2(AuthCookieManager.class.getSimpleName(), null);

  /**
   * CookieSyncManager.createInstance is called before the cookie manager is used; the returned
   * instance is the CookieManager singleton.
   */
  private static CookieManager getCookieManager() {
    final CookieManager cookieManager = CookieManager.getInstance();
    CookieSyncManager.createInstance(Evernote.getAppContext());
    return cookieManager;
  }

  /**
   * @param account - the account to check for.
   * @return the auth cookie value for the passed in Account
   * @throws IllegalStateException if the account's auth token is empty
   */
  public String getAuthCookieValue(@NonNull BaseAccount account) {
    String token = account.getInfo().getAuthToken();

    if (TextUtils.isEmpty(token)) {
      throw new IllegalStateException("The auth token for the account " + account + " shouldn't be empty");
    }

    return "auth=" + token;
  }

  /**
   * @param account the account to check for
   * @return true if the auth cookie is set for the account's default cookie URL
   */
  public boolean isAuthCookieSetForAccount(@NonNull final BaseAccount account) {
    if (!account.isLoggedIn()) {
      LOG.error("isAuthCookieSet()::account not logged in; returning false", null);
      return false;
    }

    final String url = getDefaultCookieUrl(account);
    return isAuthCookieSet2(this, account, url);
  }

  /**
   * Checks to see if the current auth cookie is set
   *
   * @param account the account to check for
   * @param url     url to use while checking the cookie
   * @return true on success, false otherwise
   */
  private static boolean isAuthCookieSet2(@NonNull final AuthCookieManager authCookieManager, @NonNull final BaseAccount account, final String url) {
    if (TextUtils.isEmpty(url) || !account.isLoggedIn()) {
      return false;
    }

    boolean isSet = false;

    try {
      // getAuthCookieValue throws on an empty token; the catch below turns that into false.
      final String cookieString = getCookieManager().getCookie(url);
      final String actualAuthCookie = authCookieManager.getAuthCookieValue(account);
      final String authToken = account.getInfo().getAuthToken();
      if (!TextUtils.isEmpty(cookieString)) {
        if (cookieString.equals(actualAuthCookie)) {
          isSet = true;
        } else {//If the cookie string did not equal, accept any cookie that contains the token
          if ((authToken != null && cookieString.contains(authToken))) {
            isSet = true;
          }
        }
      }

      if (AppComponents.features().isInternalBuild()) {
        LOG.info("isAuthCookieSet()::done checking cookies and isAuthSet return value = " + isSet, null);
      }
    } catch (Exception ex) {
      LOG.error("isAuthCookieSet()::exception thrown: ", ex);
    }
    return isSet;
  }

  /**
   * @param account the account to get a URL for
   * @return A URL describing the auth cookie for the account, or null if the account is not logged in.
   */
  @Nullable
  private static String getDefaultCookieUrl(@NonNull BaseAccount account) {
    if (!account.isLoggedIn()) {
      return null;
    }

    String endPoint = account.getInfo().getServiceUrl();

    if (TextUtils.isEmpty(endPoint)) {
      return null;
    }

    Uri servicePointUri = Uri.parse(endPoint);

    return servicePointUri.getScheme() + "://" + servicePointUri.getHost();
  }

  /**
   * Asynchronously sets an auth cookie for the passed in Account
   *
   * @param account - Cookie is set for this account
   * @param url     - The URL that you are trying to load in a WebView. If this is null or empty the the default service scheme and host is used.
   * @param caller  - The method name of the caller (for logging).
   */
  public io.reactivex.Completable setAuthCookie(final String caller, final String url, @NonNull final BaseAccount account) {
    if (!account.isLoggedIn()) {
      return io.reactivex.Completable.complete();
    }

    final Runnable setAuthCookiesRunnable = new Runnable() {
      @Override
      public void run() {
        try {
          setAuthCookieSynchronous2(AuthCookieManager.this, caller, url, account);
        } catch (Exception ex) {
          LOG.error("setAuthCookie - exception thrown in setAuthCookieSynchronous: ", ex);
        }
      }
    };
    // Runs on an I/O thread (the synchronous set waits up to ~3 seconds) and completes on the
    // main thread; cache() lets several subscribers share a single run.
    return io.reactivex.Completable.fromRunnable(setAuthCookiesRunnable)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .cache();
  }

  /**
   * Sets an auth cookie for the passed in Account
   *
   * @param caller  String - caller name to be used for logging.
   * @param url     - The URL that you are trying to load in a WebView. If this is null or empty the the default service scheme and host is used.
   * @param account - Cookie is set for this account
   * @throws Exception - this throws an error if the account is not logged in or the cookie is still not set after ~3 seconds
   */
  static void setAuthCookieSynchronous2(@NonNull final AuthCookieManager authCookieManager,
                                        final String caller, final String url, @NonNull final BaseAccount account) throws Exception {
    try {
      LOG.info("setAuthCookieSynchronous()::called from " + caller, null);

      if (!account.isLoggedIn()) {
        LOG.error("setAuthCookieSynchronous()::accountInfo is null; aborting setting", null);
        throw new RuntimeException("setAuthCookieSynchronous()::accountInfo is null");
      }

      String authCookieTokenVal = authCookieManager.getAuthCookieValue(account);
      authCookieTokenVal += "; Secure; HttpOnly"; //Ensures secure cookies.

      String url1 = url;
      if (TextUtils.isEmpty(url1)) {
        LOG.info("setAuthCookieSynchronous()::passed url was empty so using default service scheme + host", null);
        url1 = getDefaultCookieUrl(account);
        if (TextUtils.isEmpty(url1)) {
          //No URL to set the cookie for, so bail.
          LOG.info("setAuthCookieSynchronous()::passed url was empty, account probably not logged in, url is still empty", null);
          return;
        }
      }

      //Check once to see if the cookie is already set.
      if (isAuthCookieSet2(authCookieManager, account, url1)) {
        LOG.info("setAuthCookieSynchronous()::auth cookie is already set, returning immediately", null);
        return;
      }

      //Ensure that we allow cookies.
      final CookieManager cookieManager = getCookieManager();
      cookieManager.setAcceptCookie(true);

      cookieManager.setCookie(url1, authCookieTokenVal);
      cookieManager.flush();

      //Keep checking the cookies/sleep for a total of 3 seconds
      final int SLEEP_MILLIS = 100;
      long totalSleepMillis = 0;
      while (totalSleepMillis < 3000) {
        Thread.sleep(SLEEP_MILLIS);
        totalSleepMillis += SLEEP_MILLIS;

        if (isAuthCookieSet2(authCookieManager, account, url1)) {
          LOG.info("setAuthCookieSynchronous()::cookie is set after sleeping " + totalSleepMillis + " ms", null);
          break;
        }
      }

      // A final check after the loop catches a cookie that appears on the last sleep, where the
      // loop exits without checking again.
      if (!isAuthCookieSet2(authCookieManager, account, url1)) {
        LOG.error("setAuthCookieSynchronous()::cookie still unset at end of method", null);
        throw new RuntimeException("setAuthCookieSynchronous()::cookie still unset at end of method");
      }
    } catch (Exception ex) {
      LOG.error("setAuthCookieSynchronous()::exception thrown: ", ex);
      throw ex;
    }
  }

  /**
   * This method requests removal of all cookies but makes no guarantee that all have actually been removed
   *
   * @param caller          - caller name to be used for logging messages
   * @param showDebugToasts - show debug toasts; ignored on a non-internal build
   */
  public static void removeAllCookies(@NonNull final String caller, boolean showDebugToasts) {
    LOG.info("removeAllCookies - caller = " + caller, null);

    if (!AppComponents.features().isInternalBuild() && showDebugToasts) {
      LOG.warn("removeAllCookies - showToasts is true for a non-internal build; setting showToasts to false", null);
      showDebugToasts = false;
    }

    try {
      final CookieManager cookieManager = getCookieManager();

      final boolean showToasts = showDebugToasts;
      ThreadUtils.execute(new CookieRemover(cookieManager, showToasts));
    } catch (Exception ex) {
      LOG.error("removeAllCookies - exception thrown removing cookies: ", ex);
    }
  }

}
