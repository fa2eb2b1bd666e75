/*
 * Callback for a captcha result delivered as an Intent, answering with a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface CaptchaResultHandler {
    boolean handleCaptchaResult(Intent intent);
}
