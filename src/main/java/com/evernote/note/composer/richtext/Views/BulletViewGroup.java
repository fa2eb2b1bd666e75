package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteEditText;

/**
 * A bulleted list item of the native editor: a bullet mark beside the item's editor, shifted by
 * its indent level. NumBulletViewGroup shows a number in the mark instead.
 */
public class BulletViewGroup extends BaseViewGroup {

    /** Horizontal shift of one indent level, in dp. */
    private static final int INDENT_DP = 24;

    protected LinearLayout rootLayout;
    /** The part of the item that holds its text; it has the focus while the item is edited. */
    protected View textRootView;
    protected TextView bulletText;
    protected int indentLevel;

    public BulletViewGroup(Context context, ViewGroup container) {
        super(context, container);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bulletText = new TextView(context);
        bulletText.setText("\u2022");
        bulletText.setGravity(Gravity.END | Gravity.TOP);
        bulletText.setMinWidth(DisplayUtils.dpToPx(INDENT_DP));
        rootLayout.addView(bulletText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText = new EvernoteEditText(context);
        editText.setBackground(null);
        rootLayout.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        textRootView = rootLayout;
        setupClipboard(true);
    }

    @Override
    public String getTypeName() {
        return "BulletViewGroup";
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * Writes the item as a one-item list, nested once per indent level (ol for numbered items).
     */
    @Override
    public void appendHtml(boolean inBlock, StringBuilder builder) {
        String tag = "NumBulletViewGroup".equals(getTypeName()) ? "ol" : "ul";
        for (int i = 0; i <= indentLevel; i++) {
            builder.append('<').append(tag).append('>');
            if (i < indentLevel) {
                builder.append("<li>");
            }
        }
        builder.append("<li>");
        editText.appendHtml(builder);
        builder.append("</li>");
        for (int i = indentLevel; i >= 0; i--) {
            builder.append("</").append(tag).append('>');
            if (i > 0) {
                builder.append("</li>");
            }
        }
    }

    @Override
    public void setIndent(int indent) {
        setIndentLevel(indent);
    }

    /** Sets the indent level (0 = not indented) and shifts the item accordingly. */
    public void setIndentLevel(int indent) {
        indentLevel = Math.max(0, indent);
        onRefresh();
    }

    public int getIndentLevel() {
        return indentLevel;
    }

    /** Lays the item out again for its current indent level. */
    public void onRefresh() {
        rootLayout.setPaddingRelative(DisplayUtils.dpToPx(INDENT_DP * indentLevel), 0, 0, 0);
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text);
        Spannable shown = editText.getText();
        if (shown != null) {
            onTextSet(shown);
        }
    }

    /** Called after the item's text was set. */
    public void onTextSet(Spannable text) {
    }

    @Override
    public void bindEditor(ToolbarManager manager) {
        super.bindEditor(manager);
        manager.activateBullet();
    }

    @Override
    public RVGSavedInstance saveState() {
        Spannable text = editText.getText();
        return new BulletRVGSavedInstance(creationNanos, textRootView.hasFocus(),
                text.subSequence(0, text.length()), editText.getSelectionEnd(), indentLevel);
    }

    /**
     * Saved state of a list item: the text block's state plus the indent level.
     */
    public static class BulletRVGSavedInstance extends EditTextViewGroup.EditTextRVGSavedInstance {
        public static final Parcelable.Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new BulletRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new BulletRVGSavedInstance[size];
            }
        };

        public int mIndentLevel;

        public BulletRVGSavedInstance(long viewGroupId, boolean hasFocus, CharSequence spanText, int selectStart, int indentLevel) {
            super(viewGroupId, hasFocus, spanText, selectStart);
            mViewType = "BulletViewGroup";
            mIndentLevel = indentLevel;
        }

        protected BulletRVGSavedInstance(Parcel parcel) {
            super(parcel);
            mIndentLevel = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mIndentLevel);
        }
    }
}
