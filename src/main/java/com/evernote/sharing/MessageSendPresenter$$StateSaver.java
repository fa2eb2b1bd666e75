/*
 * Copies MessageSendPresenter's two state fields into a Bundle and back, using each field's name
 * as its key. save and restore must use the same keys, or a restored value is lost.
 */
package com.evernote.sharing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class MessageSendPresenter$$StateSaver<T extends MessageSendPresenter> extends Injector.Object<T> {
  /**
   * No custom bundlers are registered, so only the helper's int and string calls are used.
   */
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper(
      "com.evernote.sharing.MessageSendPresenter$$StateSaver", BUNDLERS);

  @Override
  public void restore(T target, Bundle state) {
    target.mPrivilegeLevel = HELPER.getInt(state, "mPrivilegeLevel");
    target.mLastAttemptedMessageText = HELPER.getString(state, "mLastAttemptedMessageText");
  }

  @Override
  public void save(T source, Bundle state) {
    HELPER.putInt(state, "mPrivilegeLevel", source.mPrivilegeLevel);
    HELPER.putString(state, "mLastAttemptedMessageText", source.mLastAttemptedMessageText);
  }
}
