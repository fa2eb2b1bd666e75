package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evernote.ui.helper.DisplayUtils;

/**
 * A container (such as the search bar) around an edit text: a tap anywhere on it puts the
 * cursor in the edit text and shows the keyboard.
 */
public class EditTextContainerView extends LinearLayout {

    private EditText editText;

    public EditTextContainerView(Context context) {
        super(context);
    }

    public EditTextContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Finds the edit text and routes taps on the container to it. */
    public void setup() {
        editText = findEditText(this);
        setOnClickListener(new ContainerClickListener(this));
    }

    public EditText getEditText() {
        if (editText == null) {
            editText = findEditText(this);
        }
        return editText;
    }

    void handleClick() {
        EditText text = getEditText();
        if (text != null) {
            text.requestFocus();
            text.setSelection(text.length());
            DisplayUtils.showSoftKeyboard(text);
        }
    }

    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
