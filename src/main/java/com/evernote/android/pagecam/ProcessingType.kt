package com.evernote.android.pagecam

/**
 * Processing mode. Each of these modes corresponds to a
 * {@link DocumentType} tag.
 */
@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
enum class ProcessingType(val docType: DocumentType) {
  /**
   * Several modes share a docType (PLAIN, WHITE_BOARD and OBJECT all map to DOCUMENT), so a mode
   * cannot be recovered from docType.
   */
  NONE(DocumentType.PHOTO),
  PLAIN(DocumentType.DOCUMENT),
  POSTER(DocumentType.COLOR_DOCUMENT),
  PHOTO(DocumentType.PHOTO),
  POST_IT(DocumentType.POST_IT),
  WHITE_BOARD(DocumentType.DOCUMENT),
  OBJECT(DocumentType.DOCUMENT);

  companion object
}
