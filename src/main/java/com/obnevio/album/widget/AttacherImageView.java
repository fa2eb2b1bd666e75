package com.obnevio.album.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The image of an album preview page. It keeps the page's zoom attacher, tells it when a new
 * image arrives (the picture loads after the attacher is made) and releases it when the page goes.
 */
public class AttacherImageView extends AppCompatImageView {

    private PhotoViewAttacher attacher;

    public AttacherImageView(Context context) {
        super(context);
    }

    public AttacherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttacherImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (attacher != null) {
            attacher.cleanup();
            attacher = null;
        }
        super.onDetachedFromWindow();
    }
}
