package com.evernote.ui.note;

import activation.ActivationResult;

public final class SwitchMapHelper {
  /**
   * Sizes the switch table at three result types.
   */
  public static final int[] getSwitchTypes() {
    return ActivationResult.createValues(3);
  }
}
