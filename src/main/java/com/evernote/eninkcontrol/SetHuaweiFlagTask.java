/*
 * Runnable that sets control.flag to the captured value while holding the control's monitor.
 */
package com.evernote.eninkcontrol;

class SetHuaweiFlagTask implements Runnable {
  final ENInkHuaWeiControl control;
  final boolean value;

  SetHuaweiFlagTask(ENInkHuaWeiControl control, boolean value) {
    this.control = control;
    this.value = value;
  }

  @Override
  public void run() {
    synchronized (control) {
      control.flag = value;
    }
  }
}
