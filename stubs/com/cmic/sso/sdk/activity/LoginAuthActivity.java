// Stand-in for the CMCC quick-login SDK (com.cmic.sso.sdk): its one-click sign-in page. Quick
// login is not available here, so the page closes at once as cancelled.
package com.cmic.sso.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

public class LoginAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
