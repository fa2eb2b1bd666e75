package com.evernote.clipper;

/**
 * Thread that loads the clipper libraries into the {@link BackgroundWebClipper}.
 */
class ClipperThread extends Thread {

  final BackgroundWebClipper clipper;

  ClipperThread(BackgroundWebClipper clipper) {
    this.clipper = clipper;
  }

  /**
   * Loads every library into the shared buffer. The buffer is cleared before each library so the
   * sources never run together.
   */
  @Override
  public void run() {
    if (clipper.sourceBuilder == null) {
      // Preallocate a large buffer for the library sources
      clipper.sourceBuilder = new StringBuilder(140000);
    }
    // Clearing loadedLibs first means a rerun reloads every library from the start.
    clipper.loadedLibs.clear();
    for (String lib : clipper.libNames) {
      clipper.sourceBuilder.setLength(0);
      clipper.loadLib(lib, clipper.sourceBuilder);
    }
  }
}
