/*
 * Callbacks for registration results and registration-URL results, each given an Intent.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface RegistrationResultHandler {
    boolean handleRegistrationResult(Intent intent);

    boolean handleRegistrationUrlsResult(Intent intent);
}
