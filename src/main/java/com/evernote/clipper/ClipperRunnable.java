package com.evernote.clipper;

import java.util.Objects;

class ClipperRunnable implements Runnable {

  final BackgroundWebClipper clipper;

  /**
   * The title argument is ignored.
   */
  ClipperRunnable(BackgroundWebClipper clipper, String title) {
    this.clipper = clipper;
  }

  @Override
  public void run() {
    // Only checks that the clipper is set
    Objects.requireNonNull(clipper);
  }
}
