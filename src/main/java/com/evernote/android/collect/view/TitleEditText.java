/*
 * An edit text that forwards each finished change as a String to one optional listener. It hides
 * the keyboard through a posted runnable, which is also removed on detach.
 */
package com.evernote.android.collect.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * The editable image title: reports every text change as a String and can hide the keyboard (and drop focus) right
 * after the current input event.
 */
public class TitleEditText extends AppCompatEditText {

    /** Told the whole text after every change. */
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    @Nullable
    private TextChangeListener mTextChangeListener;

    /**
     * Held in one field so that removeCallbacks can find and drop the same posted instance.
     */
    private final Runnable mHideKeyboard = () -> {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; focus is still cleared in that case.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        clearFocus();
    };

    public TitleEditText(Context context) {
        super(context);
        init();
    }

    public TitleEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so a view inflated from XML reports changes too.
     */
    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // afterTextChanged runs once the edit is applied, so the listener receives the
            // complete new text.
            @Override
            public void afterTextChanged(Editable s) {
                TextChangeListener listener = mTextChangeListener;
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }
        });
    }

    public void setTextChangeListener(@Nullable TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    /** Hides the keyboard and drops focus once the current event is handled. */
    public void scheduleHideKeyboard() {
        // Dropping a pending hide first keeps at most one queued, so repeated calls hide only
        // once.
        removeCallbacks(mHideKeyboard);
        post(mHideKeyboard);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A queued hide is dropped so that it does not run on a view that has left its window.
        removeCallbacks(mHideKeyboard);
        super.onDetachedFromWindow();
    }
}
