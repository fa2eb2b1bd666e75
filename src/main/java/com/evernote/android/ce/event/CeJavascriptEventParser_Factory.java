/*
 * Dagger factory that creates a CeJavascriptEventParser on each get() call, passing it the Moshi
 * instance resolved from the stored provider at that moment.
 */
package com.evernote.android.ce.event;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CeJavascriptEventParser_Factory implements Factory<CeJavascriptEventParser> {
  private final Provider<Moshi> moshiProvider;

  public CeJavascriptEventParser_Factory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public CeJavascriptEventParser get() {
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
