/*
 * Saves four @State fields of TwoFactorFragment into a Bundle and restores them through
 * InjectionHelper, using each field's name as its key. save and restore must use the same key and
 * type for each field, or restored values come back as defaults.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class TwoFactorFragment$$StateSaver<T extends TwoFactorFragment> extends Injector.Object<T> {
  /**
   * No custom bundlers are registered, so the map stays empty.
   */
  private static final HashMap<String, Bundler<?>> BUNDLERS =
      new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.TwoFactorFragment$$StateSaver", BUNDLERS);

  public TwoFactorFragment$$StateSaver() {

  }

  @Override
  public void restore(T target, @NonNull Bundle state) {
    target.mUserId = HELPER.getInt(state, "mUserId");
    target.mReauth = HELPER.getBoxedBoolean(state, "mReauth");
    target.mTwoFactorHint = HELPER.getString(state, "mTwoFactorHint");
    target.mUsername = HELPER.getString(state, "mUsername");
  }

  @Override
  public void save(T target, @NonNull Bundle state) {
    HELPER.putInt(state, "mUserId", target.mUserId);
    HELPER.putBoxedBoolean(state, "mReauth", target.mReauth);
    HELPER.putString(state, "mTwoFactorHint", target.mTwoFactorHint);
    HELPER.putString(state, "mUsername", target.mUsername);
  }
}
