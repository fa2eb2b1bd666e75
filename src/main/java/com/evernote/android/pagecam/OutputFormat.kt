package com.evernote.android.pagecam

/**
 * Output format of a processed image.
 */

enum class OutputFormat {
  DEFAULT,
  RAW,
  JPEG, PNG, PNG_NO_FRAME, PDF, INVALID;

  /**
   * Empty companion object, so extension functions can be declared on OutputFormat.Companion.
   */
  companion object
}
