package com.evernote.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView the camera preview is drawn into. The preview is fitted into the view by a transform matrix
 * (see CameraUtils.getViewFitMatrix); subclasses set themselves up in {@link #constructor}.
 */
public class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Set-up hook a subclass calls from its constructors, after the super constructor, with the constructor's
     * arguments.
     */
    protected void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }
}
