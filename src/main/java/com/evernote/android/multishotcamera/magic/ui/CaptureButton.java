/*
 * show makes the button visible and fades it in. hide fades it out and only then makes it
 * invisible.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The shutter button; it fades in and out when the camera screen shows or hides it.
 */
public class CaptureButton extends AppCompatImageButton {

    private static final long FADE_MS = 150L;

    public CaptureButton(Context context) {
        super(context);
    }

    public CaptureButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        // Cancelling first stops a pending hide's end action from making the button invisible
        // after show.
        animate().cancel();
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(FADE_MS).start();
    }

    public void hide() {
        animate().cancel();
        // INVISIBLE rather than GONE keeps the button's layout space, so nothing shifts when it
        // hides.
        animate().alpha(0f).setDuration(FADE_MS).withEndAction(() -> setVisibility(INVISIBLE)).start();
    }
}
