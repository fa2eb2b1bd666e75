package com.evernote.ui.note;

/**
 * Single yes/no condition that a caller can poll.
 */
public interface ConditionCheck {
  boolean isSatisfied();
}
