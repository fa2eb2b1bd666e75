/*
 * Declares no methods; the dialog click listeners cast a held instance of it to QzonePresenter.
 */
package com.evernote.sharing.qzone;

public interface QzoneListener {
}
