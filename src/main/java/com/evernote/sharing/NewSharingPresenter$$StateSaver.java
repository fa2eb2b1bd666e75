/*
 * Saves NewSharingPresenter's two attachment guids to a Bundle under their field names and reads
 * them back.
 */
package com.evernote.sharing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class NewSharingPresenter$$StateSaver<T extends NewSharingPresenter> extends Injector.Object<T> {
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper(
      "com.evernote.sharing.NewSharingPresenter$$StateSaver", BUNDLERS);

  /**
   * Restoring overwrites the guids that the presenter's constructor set, so a recreated presenter
   * ends up with the saved values.
   */
  @Override
  public void restore(T target, Bundle state) {
    target.mAttachLNBGuid = HELPER.getString(state, "mAttachLNBGuid");
    target.mAttachGuid = HELPER.getString(state, "mAttachGuid");
  }

  @Override
  public void save(T source, Bundle state) {
    HELPER.putString(state, "mAttachLNBGuid", source.mAttachLNBGuid);
    HELPER.putString(state, "mAttachGuid", source.mAttachGuid);
  }
}
