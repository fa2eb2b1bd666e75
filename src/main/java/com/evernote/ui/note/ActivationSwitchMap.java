package com.evernote.ui.note;

import activation.ActivationResult;

public final class ActivationSwitchMap {
  /**
   * Maps result ordinals to switch cases 1 and 2; any other ordinal stays 0.
   */
  public static final int[] mapping = new int[SwitchMapHelper.getSwitchTypes().length];

  static {
    mapping[ActivationResult.ordinal(1)] = 1;
    mapping[ActivationResult.ordinal(2)] = 2;
  }
}
