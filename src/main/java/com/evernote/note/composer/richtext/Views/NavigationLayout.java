package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

/**
 * The frame around a block without text (an attachment) in the native editor: a focusable row
 * with a narrow navigation mark at its start and the block's own views in R.id.view_container.
 * Tapping it, or pressing enter while it has the focus, tells the composer that the block was
 * clicked (unless a click listener set on it handles the click).
 */
public class NavigationLayout extends LinearLayout {

    /** Set by the block; told about clicks. */
    public RichTextComposerBridge composerBridge;
    /** The block this frame holds. */
    public RichViewGroup viewGroup;

    private final View navigationView;

    public NavigationLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setFocusable(true);
        setFocusableInTouchMode(true);
        navigationView = new View(context);
        navigationView.setBackgroundColor(Color.LTGRAY);
        LayoutParams markParams = new LayoutParams(DisplayUtils.dpToPx(3), ViewGroup.LayoutParams.MATCH_PARENT);
        markParams.gravity = Gravity.CENTER_VERTICAL;
        addView(navigationView, markParams);
        FrameLayout viewContainer = new FrameLayout(context);
        viewContainer.setId(R.id.view_container);
        addView(viewContainer, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        setClickable(true);
    }

    /** The mark beside the block; hidden with the block's setVisibility. */
    public View getNavigationView() {
        return navigationView;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!handled && composerBridge != null && viewGroup != null) {
            composerBridge.onViewClicked(viewGroup);
            return true;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && hasFocus()) {
            return performClick();
        }
        return super.onKeyUp(keyCode, event);
    }
}
