/*
 * The view holds the chosen ImageMode and mirrors it into the text and a start-side icon. Null
 * clears both. Being disabled is shown by half alpha, and enabling restores full alpha.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.evernote.android.multishotcamera.magic.image.ImageMode;

/**
 * Looks like a spinner showing the current image mode (its icon and label); a click opens the real choice.
 */
public class SpinnerImitation extends AppCompatTextView {

    @Nullable
    private ImageMode mImageMode;

    public SpinnerImitation(Context context) {
        super(context);
    }

    public SpinnerImitation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerImitation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageMode(@Nullable ImageMode imageMode) {
        mImageMode = imageMode;
        if (imageMode == null) {
            setText(null);
            // Resource id 0 on every side removes all compound drawables.
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            setText(imageMode.getLabel(getContext()));
            // The relative variant puts the icon at the start side, so in right-to-left layouts it
            // appears on the right.
            setCompoundDrawablesRelativeWithIntrinsicBounds(imageMode.getIconRes(), 0, 0, 0);
        }
    }

    @Nullable
    public ImageMode getImageMode() {
        return mImageMode;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The alpha follows every enabled change, so a re-enabled view returns to full opacity.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
