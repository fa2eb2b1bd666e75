package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

/**
 * A plain text block of the native editor. The editor itself is the block's root view: it is
 * what the container holds (see EditTextViewGroupFactory).
 */
public class EditTextViewGroup extends BaseViewGroup {

    public EditTextViewGroup(Context context, ViewGroup container) {
        super(context, container);
        editText = new EvernoteEditText(context);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setBackground(null);
        setupClipboard(true);
    }

    @Override
    public String getTypeName() {
        return "EditTextViewGroup";
    }

    @Override
    public View getRootView() {
        return editText;
    }

    /**
     * One div per block; an empty block is written as an empty line.
     */
    @Override
    public void appendHtml(boolean inBlock, StringBuilder builder) {
        builder.append("<div>");
        if (editText.length() == 0) {
            builder.append("<br/>");
        } else {
            editText.appendHtml(builder);
        }
        builder.append("</div>");
    }

    /**
     * Enter in a text block: the text after the cursor goes into a new text block below.
     */
    @Override
    public ViewGroupResult mergeWithPrevious(ViewGroupFactory factory) {
        return new ViewGroupResult(true, createDefaultBlock(context, container));
    }

    @Override
    public RVGSavedInstance saveState() {
        Spannable text = editText.getText();
        return new EditTextRVGSavedInstance(creationNanos, editText.hasFocus(),
                text.subSequence(0, text.length()), editText.getSelectionEnd());
    }

    /**
     * Saved state of a text block: its text (with the spans that can be parcelled) and the cursor.
     */
    public static class EditTextRVGSavedInstance extends RVGSavedInstance {
        public static final Parcelable.Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new EditTextRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new EditTextRVGSavedInstance[size];
            }
        };

        public CharSequence mSpanText;
        public int mSelectStart;

        public EditTextRVGSavedInstance(long viewGroupId, boolean hasFocus, CharSequence spanText, int selectStart) {
            super(viewGroupId, hasFocus);
            mViewType = "EditTextViewGroup";
            mSpanText = spanText;
            mSelectStart = selectStart;
        }

        protected EditTextRVGSavedInstance(Parcel parcel) {
            super(parcel);
            mSpanText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            mSelectStart = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            TextUtils.writeToParcel(mSpanText, dest, flags);
            dest.writeInt(mSelectStart);
        }
    }
}
