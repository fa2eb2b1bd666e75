package com.evernote.ui.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.evertask.R;

/**
 * A round avatar picture loaded from a url, with the default profile picture while loading or
 * when there is none, and an optional highlight ring.
 */
public class AvatarImageView extends AppCompatImageView {

    private boolean highlighted;
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        highlightPaint.setColor(0xFF2DBE60);
    }

    /** Loads the picture at url; an empty url shows the default picture. */
    public void loadAvatar(String url) {
        loadImage(TextUtils.isEmpty(url) ? null : Uri.parse(url), 0);
    }

    /** Loads the picture at uri, sized to sizePx when given; false when there is no uri. */
    public boolean loadImage(Uri uri, int sizePx) {
        if (uri == null) {
            Glide.with(this).clear(this);
            setImageResource(R.drawable.ic_profile_default);
            return false;
        }
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.ic_profile_default)
                .error(R.drawable.ic_profile_default);
        if (sizePx > 0) {
            options = options.override(sizePx);
        }
        Glide.with(this).load(uri).apply(options).into(this);
        return true;
    }

    /** Drops the pending or loaded picture (and the highlight), leaving the view empty. */
    public void reset() {
        Glide.with(this).clear(this);
        setImageDrawable(null);
        highlighted = false;
        invalidate();
    }

    /** Sets the left (start) margin in pixels when the view sits in a layout with margins. */
    public void setLeftMargin(int px) {
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof android.view.ViewGroup.MarginLayoutParams) {
            android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = px;
            mlp.setMarginStart(px);
            setLayoutParams(mlp);
        }
    }

    public void setAvatarUrl(String url) {
        loadAvatar(url);
    }

    /** Shows the account's profile picture (the default picture for no account or no photo). */
    public void setAccount(com.evernote.client.BaseAccount account) {
        loadAvatar(account == null ? null : account.getInfo().getPhotoUrl());
    }

    public void setAvatar(Uri uri, int sizePx) {
        loadImage(uri, sizePx);
    }

    public void bindAvatar(String url) {
        loadAvatar(url);
    }

    public void bindAvatar(Avatar avatar) {
        loadAvatar(avatar == null ? null : avatar.photoUrl);
        highlighted = avatar != null && avatar.highlighted;
        invalidate();
    }

    public void showHighlight() {
        highlighted = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlighted) {
            float r = Math.min(getWidth(), getHeight()) / 2f - highlightPaint.getStrokeWidth() / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, highlightPaint);
        }
    }
}
