/*
 * Detects whether the activity was launched by a Sony camera add-on intent and, only in that case,
 * inflates a layout, shows a container in the activity and attaches a SonyHelperDevice to it.
 * Tapping the image view opens the helper and tells the activity the preview is hidden; a back
 * press, a mode selection or a mode finish closes it and shows the preview again. onCreate must
 * run before the view callbacks, because the flag it sets decides whether a view and helper exist
 * at all, and onDestroy releases the helper.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import logging.Logger2;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.SonyHelper;
import com.evernote.android.multishotcamera.SonyHelperDevice;

public class SonyFragment extends BaseMagicFragment {

    public static final String TAG = "SonyFragment";

    // Sony specific intent extras
    private static final String EXTRA_SONY_INTENT = "com.sonymobile.camera.addon.intent.extra.CAPTURING_MODE";
    /**
     * Alternative extra key; the presence of either key marks the launch as coming from Sony.
     */
    private static final String EXTRA_SONY_INTENT_V2 = "com.sonyericsson.camera.intent.extra.CAPTURING_MODE";
    /**
     * Compared case-insensitively against the intent's Intent.EXTRA_SUBJECT string.
     */
    private static final String EXTRA_SONY_SUBJECT_WIDGET = "CameraWidget";

    /**
     * Created in onViewCreated only for Sony launches; it stays null otherwise and is set back to
     * null in onDestroy.
     */
    private SonyHelper mSonyHelper;

    /**
     * Set once in onCreate from the activity's intent; it gates both view inflation and helper
     * creation.
     */
    private boolean mStartedBySony;

    /**
     * @return {@code true} if started by a intent from Sony custom camera
     */
    public static boolean isSonyIntent(Intent intent) {
        boolean isSonyIntent = false;
        // The check requires SONY_CLASS_AVAILABLE; a null intent or an intent without extras
        // yields false.
        if (intent != null && SonyHelperDevice.SONY_CLASS_AVAILABLE) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                isSonyIntent =
                        extras.containsKey(EXTRA_SONY_INTENT) ||
                        extras.containsKey(EXTRA_SONY_INTENT_V2) ||
                        EXTRA_SONY_SUBJECT_WIDGET.equalsIgnoreCase(extras.getString(Intent.EXTRA_SUBJECT));
            }
        }
        return isSonyIntent;
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only while the helper is open; returning false leaves it to
        // the default handling.
        if (mSonyHelper != null && mSonyHelper.isOpened()) {
            close();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStartedBySony = isSonyIntent(mActivity.getIntent());
        if (mStartedBySony) {
            Logger2.log("onCreate()::started by sony Intent");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns null when the launch is not from Sony, so this fragment then has no view.
        View result = null;
        if (mStartedBySony) {
            result = inflater.inflate(R.layout.amsc_fragment_sony, container, false);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        if (mSonyHelper != null) {
            // Releases the helper and then nulls the field, so a later back press finds no helper
            // and is not consumed.
            mSonyHelper.release();
            mSonyHelper = null;
        }

        super.onDestroy();
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            return;
        }

        if (mStartedBySony) {
            // The container is looked up in the activity's layout, not in this fragment's view,
            // and is made visible before the helper is built on it.
            ViewGroup container = mActivity.findViewById(R.id.amsc_sony_container);
            container.setVisibility(View.VISIBLE);
            mSonyHelper = new SonyHelperDevice(mActivity, container, new MyOnModeSelectListener(), new MyOnModeFinishListener());
        }

        view.findViewById(R.id.amsc_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the helper hides the preview; close() reverses both steps.
                mSonyHelper.open("NoteCapture");
                mActivity.onPreviewHidden(true);
            }
        });
    }

    /**
     * Shared by the back press and both helper listeners, so every way out restores the preview.
     */
    private void close() {
        mSonyHelper.close();
        mActivity.onPreviewHidden(false);
    }

    /**
     * Selecting any mode simply closes the helper; the selection id is not used.
     */
    private class MyOnModeSelectListener implements SonyHelper.SonyOnModeSelectListener {
        @Override
        public void onModeSelect(String modeSelectionId) {
            Logger2.log("MyOnModeFinishListener.onModeSelect()");
            close();
        }
    }

    private class MyOnModeFinishListener implements SonyHelper.SonyOnModeFinishListener {
        @Override
        public void onModeFinish() {
            Logger2.log("MyOnModeFinishListener.onModeFinish()");
            close();
        }
    }

}
