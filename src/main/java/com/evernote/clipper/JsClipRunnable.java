/*
 * Runnable built from a clip callback. Its run only checks, through requireNonNull, that the
 * callback's interface has a web clipper set.
 */
package com.evernote.clipper;

import java.util.Objects;

class JsClipRunnable implements Runnable {

  final BackgroundWebClipper.JSClipInterface.ClipCallback source;

  JsClipRunnable(BackgroundWebClipper.JSClipInterface.ClipCallback source, String content, String version) {
    this.source = source;
  }

  @Override
  public void run() {
    // Only checks that the outer clipper is set
    Objects.requireNonNull(source.jsClipInterface.webClipper);
  }

}
