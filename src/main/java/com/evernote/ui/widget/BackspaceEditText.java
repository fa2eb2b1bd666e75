/*
 * Adds a listener hook to key handling; the key is always passed on to the base class afterwards,
 * so normal deletion still runs.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/** An edit text that reports the delete key pressed while it is empty (to remove the last bubble). */
public class BackspaceEditText extends AppCompatEditText {

    public interface OnEmptyBackspaceListener {
        void onEmptyBackspace();
    }

    private OnEmptyBackspaceListener emptyBackspaceListener;

    public BackspaceEditText(Context context) {
        super(context);
    }

    public BackspaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEmptyBackspaceListener(OnEmptyBackspaceListener listener) {
        emptyBackspaceListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fires on each key-down, including auto-repeats while the key is held, but only while the
        // text is null or empty.
        if (keyCode == KeyEvent.KEYCODE_DEL && emptyBackspaceListener != null
                && (getText() == null || getText().length() == 0)) {
            emptyBackspaceListener.onEmptyBackspace();
        }
        return super.onKeyDown(keyCode, event);
    }
}
