/*
 * Hosts one banner on a transparent screen. After the parent activity's setup, onCreate asks the
 * subclass for a banner and adds it to the banner container at full width and wrap-content height.
 * The screen also reports that it is not PIN-lockable.
 */
package com.evernote.ui.widget;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;

abstract class BannerActivity extends EvernoteFragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lookup runs after super.onCreate, so the layout from getLayoutId must contain
        // banner_container, or addView below fails on a null container.
        FrameLayout bannerContainer = (FrameLayout) this.findViewById(R.id.banner_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerContainer.addView(this.createBanner(bannerContainer), params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transparent_banner_activity;
    }

    @Override
    public void onPointerCaptureChanged(final boolean hasCapture) {
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    abstract EvernoteBanner createBanner(ViewGroup parent);
}
