/*
 * Builds a centered horizontal button from the puck_image_button layout, with an icon text view
 * and a label text view styled from the PuckImageButton attributes. The constructor keeps the
 * label and icon colors it reads. setEnabled uses them to swap both views to a shared disabled
 * color and later restore them.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.tortavex.StyleableAttrs;

import com.obnevio.evertask.R;

public class PuckImageButton extends LinearLayout {

    private EvernoteTextView iconView;
    private TextView labelView;
    private int labelColor;
    private int iconColor;


    public PuckImageButton(Context ctx) {
        this(ctx, null);
    }

    public PuckImageButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // ViewGroups skip their own drawing by default, so clearing this flag lets the container
        // draw, for example a background.
        setWillNotDraw(false);
        setClickable(true);

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true places the layout's views directly under this
        // LinearLayout, so the icon and text ids are found on this.
        inflater.inflate(R.layout.puck_image_button, this, true);
        iconView = (EvernoteTextView) this.findViewById(com.obnevio.evertask.R.id.icon);
        labelView = (TextView) this.findViewById(com.obnevio.evertask.R.id.text);

        // Get custom attributes
        TypedArray a = ctx.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.PuckImageButton, 0, 0);
        try {
            // Attributes are read by index into StyleableAttrs.PuckImageButton, and a missing
            // string leaves the view empty.
            String icon = a.getString(2);
            iconView.setText(icon);
            String label = a.getString(5);
            labelView.setText(label);

            labelColor = a.getColor(7, Color.WHITE);
            labelView.setTextColor(labelColor);

            // The icon falls back to the label color, so a label color alone tints both views, and
            // with neither set both are white.
            iconColor = a.getColor(3, labelColor);
            iconView.setTextColor(iconColor);

            // When the boolean attribute at index 6 is absent or false, the label is
            // start-aligned.
            if (a.getBoolean(6, false)) {
                labelView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                labelView.setGravity(Gravity.START);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            a.recycle();
        }
    }


    /** Grays out the label and icon while disabled and restores their colors when enabled. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setClickable(enabled);

        if (!enabled) {
            int color = getResources().getColor(R.color.disabled_menu_text);
            labelView.setTextColor(color);
            iconView.setTextColor(color);
        } else {
            // Only the constructor's colors come back here, so colors set later directly on the
            // child views are not restored.
            labelView.setTextColor(labelColor);
            iconView.setTextColor(iconColor);
        }
    }

    public void setLabel(CharSequence text) {
        labelView.setText(text);
    }

    public void setLabel(@StringRes int resId) {
        labelView.setText(resId);
    }
}
