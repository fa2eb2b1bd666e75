/*
 * Codes that a rich-text conversion reports, looked up by value in ConvertRteOrAttachmentHandler.
 */
package com.obnevio.note.composer.richtext.ce.event

enum class ConvertRteResult(
    val code: Int
) {
    SUCCESS(101),
    FAILED(102);

    companion object
}
