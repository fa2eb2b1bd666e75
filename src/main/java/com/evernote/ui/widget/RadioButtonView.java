/*
 * Shows an icon, a selection indicator and a title in a clickable frame, inflated from the layout
 * that getLayoutId returns so subclasses can swap it. Each attribute is optional and may set the
 * icon, its background, the indicator image, the title or its color. A click flips the checked
 * state. setChecked then shows or hides the indicator and, when a listener is set, updates the
 * checked id of the owning HorizontalIconRadioGroup. setView can replace the icon area with any
 * view.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.tortavex.StyleableAttrs;

import com.obnevio.evertask.R;

public class RadioButtonView extends FrameLayout {
    // ==========================================================================
    // Protected Fields
    // ==========================================================================
    protected FrameLayout container;
    /**
     * setView sets this to null, and both icon setters dereference it.
     */
    protected ImageView iconImage;
    protected ImageView selectorImage;
    /**
     * setChecked casts this to HorizontalIconRadioGroup.CheckedStateTracker, so only that
     * implementation can be set here.
     */
    protected OnCheckedChangeWidgetListener listener = null;
    protected boolean checked = false;
    protected TextView titleText = null;
    // context
    Context context;
    // content view
    View contentView;

    // ==========================================================================
    // Public Constructors
    // ==========================================================================
    public RadioButtonView(final Context context) {
        this(context, null);
    }

    public RadioButtonView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle only feeds the attribute lookup below, and the superclass is built from attrs
     * alone.
     */
    public RadioButtonView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);

        this.context = context;

        this.setClickable(true);
        this.setEnabled(true);

        // Inflate the view from the layout resource.
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        final LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // With attachToRoot true, inflate returns the root passed in, so contentView is this view
        // itself and both findViewById forms search the same tree.
        contentView = li.inflate(getLayoutId(), this, true);
        container = (FrameLayout) contentView.findViewById(R.id.view_container);
        iconImage = (ImageView) contentView.findViewById(com.obnevio.evertask.R.id.icon);
        selectorImage = (ImageView) contentView.findViewById(R.id.selector);
        titleText = (TextView) findViewById(com.obnevio.evertask.R.id.text);

        //Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RadioButtonView, defStyle, 0);

        // Each drawable and the text are applied only when present, so the layout's defaults
        // survive when an attribute is omitted.
        Drawable iconDrawable = a.getDrawable(4);
        if (iconDrawable != null) {
            this.setIconDrawable(iconDrawable);
        }

        Drawable iconBackground = a.getDrawable(0);
        if (iconBackground != null) {
            this.setIconBackground(iconBackground);
        }

        Drawable selectorDrawable = a.getDrawable(5);
        if (selectorDrawable != null) {
            this.setSelectorDrawable(selectorDrawable);
        }

        String text = a.getString(2);
        if (text != null) {
            this.setText(text);
        }

        // Without a color attribute, the title keeps the color it got from the inflated layout.
        int textColor = a.getColor(3, titleText.getCurrentTextColor());
        this.setTextColor(textColor);

        a.recycle();

    }

    protected int getLayoutId() {
        return R.layout.radio_button_view;
    }

    /**
     * The state flips before super.performClick, so a click listener already sees the new checked
     * value.
     */
    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    // ==========================================================================
    // Public Methods
    // ==========================================================================
    public void setChecked(boolean c) {
        // The group update runs only if a listener is set and the group is not already inside such
        // an update. For example, if the group has checkedId 5 and view 7 is clicked, view 5 is
        // passed false, and then setCheckedId receives 7. setCheckedId always receives this view's
        // id, even when c is false.
        checked = c;
        if (listener != null) {
            HorizontalIconRadioGroup.CheckedStateTracker listener =
                    (HorizontalIconRadioGroup.CheckedStateTracker) this.listener;
            HorizontalIconRadioGroup rg = listener.outer;
            int tmpCheckedId;
            int checkedId = getId();
            if (!rg.protectFromCheckedChange) {
                // While this flag is set, a nested setChecked call on a member of the same group
                // skips this block, so the call to setCheckedStateForView cannot loop back here.
                rg.protectFromCheckedChange = true;
                // A checkedId of -1 means nothing in the group was checked, so there is no earlier
                // view to update.
                if (rg.checkedId != -1) {
                    if (checkedId == rg.checkedId) {
                        tmpCheckedId = rg.checkedId;
                        rg.setCheckedStateForView(tmpCheckedId, true);
                    } else {
                        tmpCheckedId = rg.checkedId;
                        rg.setCheckedStateForView(tmpCheckedId, false);
                    }
                }

                // The flag is cleared before setCheckedId, so that call is not shielded by it.
                rg.protectFromCheckedChange = false;
                tmpCheckedId = checkedId;
                rg.setCheckedId(tmpCheckedId);
            }
        }
        // The indicator always follows the local checked flag, whether or not a group is attached.
        if (checked) {
            selectorImage.setVisibility(View.VISIBLE);
        } else {
            selectorImage.setVisibility(View.GONE);
        }
    }

    public void setIconBackground(int resId) {
        setIconBackground(context.getResources().getDrawable(resId));
    }

    public void setIconBackground(Drawable d) {
        if (container != null) {
            // Clearing the container drops any view added by setView, so the image view's content
            // is what shows.
            container.removeAllViews();
        }
        iconImage.setBackgroundDrawable(d);
    }

    public void setIconDrawable(int resId) {
        setIconDrawable(context.getResources().getDrawable(resId));
    }

    public void setIconDrawable(Drawable d) {
        // remove the content view if it is added already
        if (container != null) {
            container.removeAllViews();
        }
        iconImage.setImageDrawable(d);
    }

    public void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener) {
        this.listener = listener;
    }

    public void setSelectorDrawable(Drawable d) {
        selectorImage.setImageDrawable(d);
    }

    public void setText(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public void setTextColor(@ColorInt final int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public void setView(View view) {
        // remove the content view if it is added already
        if (container != null) {
            // The container is emptied first, so it holds at most one custom view, wrapped in
            // WRAP_CONTENT params.
            container.removeAllViews();
            // add the customized view
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        iconImage = null;
    }

    /**
     * This interface declares no methods and serves only as the type of the listener field.
     */
    public interface OnCheckedChangeWidgetListener {
    }
}
