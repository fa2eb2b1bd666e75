/*
 * Clears WebView cookies as a Runnable: it requests removal of session cookies, then of all
 * cookies, then flushes the cookie store. Both removals report back through callbacks, which log
 * whether cookies were removed and, when showToasts is set, also show that result as a toast.
 * AuthCookieManager.removeAllCookies schedules it with the CookieManager it obtained.
 */
package com.evernote.util;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

class CookieRemover implements Runnable {

  final CookieManager cookieManager;
  final boolean showToasts;

  CookieRemover(final CookieManager cookieManager, final boolean showToasts) {
    this.cookieManager = cookieManager;
    this.showToasts = showToasts;
  }

  @Override
  public void run() {
    cookieManager.removeSessionCookies(new ValueCallback() {
      @Override
      public void onReceiveValue(Object o) {
        final Boolean allCookiesRemoved = (Boolean) o;
        // The callback value is cast to Boolean, and a null value is reported as false.
        AuthCookieManager.LOG.info("removeAllCookies/onReceiveValue - removeSessionCookies value = " + (allCookiesRemoved != null && allCookiesRemoved), null);

        if (showToasts) {
          ToastUtils.showText("removeSessionCookies callback value removed cookies: " + (allCookiesRemoved != null && allCookiesRemoved), 1);
        }
      }
    });

    cookieManager.removeAllCookies(new ValueCallback() {
      @Override
      public void onReceiveValue(Object o) {
        final Boolean allCookiesRemoved = (Boolean) o;
        AuthCookieManager.LOG.info("removeAllCookies/onReceiveValue - removeAllCookies value = " + (allCookiesRemoved != null && allCookiesRemoved), null);

        if (showToasts) {
          ToastUtils.showText("removeAllCookies callback value removed cookies: " + (allCookiesRemoved != null && allCookiesRemoved), 1);
        }
      }
    });
    cookieManager.flush();
  }
}
