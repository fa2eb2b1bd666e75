/*
 * Callback taking a reset-password result Intent and returning a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface ResetPasswordResultHandler {
    boolean handleResetPasswordResult(Intent intent);
}
