package com.evernote.ui.note;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * SingleNoteFragment declares no @State fields, so nothing of its own is kept; subclass savers
 * such as NewNoteFragment's call through here before handling their own fields.
 */
public class SingleNoteFragment$$StateSaver<T extends SingleNoteFragment> extends Injector.Object<T> {
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper(
      "com.evernote.ui.note.SingleNoteFragment$$StateSaver", BUNDLERS);

  @Override
  public void restore(T target, Bundle state) {
  }

  @Override
  public void save(T target, Bundle state) {
  }
}
