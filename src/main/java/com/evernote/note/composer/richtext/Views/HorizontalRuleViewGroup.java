package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

/**
 * A horizontal rule of the native editor. It has no text: it can be selected (focused) and
 * deleted, and text that would go into it goes into a text block below it.
 */
public class HorizontalRuleViewGroup extends BaseViewGroup {

    /** The focusable frame that the container holds; the line is drawn inside it. */
    protected FrameLayout rootView;
    private final View line;

    public HorizontalRuleViewGroup(Context context, ViewGroup container, RichTextComposerBridge undoHost) {
        super(context, container);
        this.undoHost = undoHost;
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = DisplayUtils.dpToPx(8);
        rootView.setPadding(0, pad, 0, pad);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        rootView.addView(line, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, DisplayUtils.dpToPx(1))));
    }

    @Override
    public String getTypeName() {
        return "HorizontalRuleViewGroup";
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void appendHtml(boolean inBlock, StringBuilder builder) {
        builder.append("<hr/>");
    }

    /** A rule holds no text. */
    @Override
    public void setText(CharSequence text) {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    /**
     * Delete on a selected rule removes it; the focus goes to the block before it, or to a new
     * text block when the rule was the only block.
     */
    @Override
    public ViewGroupResult splitAtCursor() {
        int index = container.indexOfChild(rootView);
        RichViewGroup next;
        if (container.getChildCount() == 1) {
            next = createBelow(context, container, textFactory);
        } else {
            container.removeView(rootView);
            int target = Math.max(0, Math.min(index - 1, container.getChildCount() - 1));
            next = (RichViewGroup) container.getChildAt(target).getTag();
        }
        if (next != null) {
            next.takeFocus();
        }
        return new ViewGroupResult(true, next);
    }

    /**
     * Enter on a rule: the text block after it gets the focus, or a new one is made there.
     */
    @Override
    public ViewGroupResult mergeWithPrevious(ViewGroupFactory factory) {
        int ownIndex = container.indexOfChild(rootView);
        RichViewGroup next = null;
        if (ownIndex + 1 < container.getChildCount()) {
            next = (RichViewGroup) container.getChildAt(ownIndex + 1).getTag();
        }
        if (next == null || !next.isDeletable()) {
            next = textFactory.createView(context);
            container.addView(next.getRootView(), ownIndex + 1);
        }
        next.takeFocus();
        return new ViewGroupResult(true, next);
    }

    @Override
    public void setSelected(boolean selected) {
        rootView.setBackgroundResource(selected ? R.drawable.editor_view_confirmation : 0);
    }

    @Override
    public void applyStyle(SpanManager spanManager, int[] styles) {
    }

    @Override
    public void setStyle(SpanManager spanManager) {
    }

    @Override
    public void bindEditor(ToolbarManager listener) {
        listener.setListButtonsLocked(true);
    }

    @Override
    public RVGSavedInstance saveState() {
        return new HrRVGSavedInstance(creationNanos, rootView.hasFocus());
    }

    /** Saved state of a rule: only the base fields. */
    public static class HrRVGSavedInstance extends RVGSavedInstance {
        public static final Parcelable.Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new HrRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new HrRVGSavedInstance[size];
            }
        };

        public HrRVGSavedInstance(long viewGroupId, boolean hasFocus) {
            super(viewGroupId, hasFocus);
            mViewType = "HorizontalRuleViewGroup";
        }

        protected HrRVGSavedInstance(Parcel parcel) {
            super(parcel);
        }
    }
}
