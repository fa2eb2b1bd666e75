package com.evernote.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;

/**
 * Shows a Work Chat thread ({@link MessageThreadFragment}) slid up over the previous screen, between
 * empty areas that close it when tapped (same shell as
 * {@link com.evernote.sharing.NewSharingSlideUpActivity}). The chat fragment reports the
 * visibility of its recipient field to this host with the intent
 * "com.evernote.messaging.ACTION_TO_FIELD_VISIBILITY_CHANGED".
 */
public class SlideUpMessageThreadActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new MessageThreadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        View top = findViewById(R.id.empty_area2);
        View bottom = findViewById(R.id.empty_area3);
        if (top != null) {
            top.setOnClickListener(closeListener);
        }
        if (bottom != null) {
            bottom.setOnClickListener(closeListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        EvernoteFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.setPendingIntent(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_sharing_slide_up_activity;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "SlideUpMessageThreadActivity";
    }
}
