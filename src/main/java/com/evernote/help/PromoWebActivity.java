package com.evernote.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.ui.WebActivity;

/**
 * Shows a promotion's offer page (the "URL" extra) in the in-app browser. Closing it reports
 * RESULT_OK, after which the caller (PromoEducationActivity) starts activating the promotion.
 */
public class PromoWebActivity extends WebActivity {
    public static final String EXTRA_URL = "URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        if (intent.getData() == null && !TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        setResult(Activity.RESULT_OK);
        super.onCreate(savedInstanceState);
    }
}
