/*
 * Runnable that records the navigation visibility on the control and shows or hides its up button
 * to match, under the control's monitor; it touches a view, so it belongs on the UI thread.
 */
package com.evernote.eninkcontrol;

import android.view.View;

class SetInkVisibilityTask implements Runnable {
  final ENInkControl control;
  final boolean visible;

  SetInkVisibilityTask(ENInkControl control, boolean visible) {
    this.control = control;
    this.visible = visible;
  }

  @Override
  public void run() {
    synchronized (control) {
      control.navVisible = visible;
      control.upButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
