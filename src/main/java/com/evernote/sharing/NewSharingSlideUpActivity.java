/*
 * Shows NewSharingFragment in a slide-up layout that closes when the empty area above or below it
 * is tapped, and reports itself as pin-lockable.
 */
package com.evernote.sharing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;

public class NewSharingSlideUpActivity extends EvernoteFragmentActivity {
    private View emptyAreaTop;
    private View emptyAreaBottom;
    private View.OnClickListener closeListener;

    @Override
    public EvernoteFragment createFragment() {
        return new NewSharingFragment();
    }

    /**
     * Cancels the exit animation after a back press; closing by tapping an empty area keeps the
     * default animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both views must be present in the layout: a missing id gives null, and the
        // setOnClickListener call then throws.
        emptyAreaTop = findViewById(R.id.empty_area2);
        emptyAreaBottom = findViewById(R.id.empty_area3);
        // A single listener instance serves both empty areas.
        emptyAreaTop.setOnClickListener(closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyAreaBottom.setOnClickListener(closeListener);
    }

    /**
     * As in NewSharingActivity, the intent is handed to the fragment and getIntent() keeps the
     * launching intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        EvernoteFragment fragment = getMainFragment();
        if (null != fragment)
            fragment.setPendingIntent(intent);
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
        return "NewSharingSlideUpActivity";
    }
}
