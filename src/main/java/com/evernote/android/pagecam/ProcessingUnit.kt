package com.evernote.android.pagecam

/**
 * Value to tell where to run the processing
 */

enum class ProcessingUnit {
  /**
   * GPU is declared first, so ordinal 0 and values()[0] give GPU.
   */
  GPU,
  CPU
}
