/*
 * Wraps the platform edit text with optional listeners, each held in a field and called only when
 * set. Context-menu clipboard actions go to the clipboard listener first and then fall back to
 * default handling. The canEdit flag blocks only menu paste and cut, not typing. appendHtml turns
 * the plain text into escaped HTML with br tags.
 */
package com.evernote.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.autofill.AutofillValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's edit text: reports the back key while the keyboard is up, selection changes and
 * pastes, can be made read-only for clipboard edits, and writes its text as note HTML.
 */
public class EvernoteEditText extends AppCompatEditText {

    /**
     * An empty filter array; passing it to setFilters removes every input filter, including length
     * limits.
     */
    public static final InputFilter[] NO_FILTERS = new InputFilter[0];

    /** Told when back is pressed while this field has the keyboard. */
    public interface BackPressListener {
        void onBackPressed();
    }

    public interface BackListeningInterface extends BackPressListener {
    }

    public interface SelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    /** Gets pastes first; returns true when it handled the paste itself. */
    public interface ClipboardListener {
        boolean onPaste(CharSequence data, EvernoteEditText editor, int selStart, int selEnd);

        /** The selection about to be copied; the listener may change it. True: the copy is handled. */
        boolean onCopy(SpannableStringBuilder data, EvernoteEditText editor);

        /** The selection about to be cut; the listener may change it. True: the cut is handled. */
        boolean onCut(SpannableStringBuilder data, EvernoteEditText editor);
    }

    private BackPressListener backListener;
    private SelectionChangedListener selectionChangedListener;
    private ClipboardListener clipboardListener;
    private AutofillCallback autofillCallback;
    private boolean canEdit = true;

    public EvernoteEditText(Context context) {
        super(context);
    }

    public EvernoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListeningInterface(BackPressListener listener) {
        backListener = listener;
    }

    public void setOnSelectionChangedListner(SelectionChangedListener listener) {
        selectionChangedListener = listener;
    }

    public void setClipboardListener(ClipboardListener listener) {
        clipboardListener = listener;
    }

    public void setOnAutofillListener(AutofillCallback callback) {
        autofillCallback = callback;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean canEdit() {
        return canEdit;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back reports, so one press gives one callback; returning super's
        // result keeps the normal back handling, such as hiding the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // When read-only, the menu actions that would change the text do nothing; copy and other
        // items still pass through.
        if (!canEdit && (id == android.R.id.paste || id == android.R.id.cut || id == android.R.id.pasteAsPlainText)) {
            return false;
        }
        if (id == android.R.id.paste && clipboardListener != null) {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm == null ? null : cm.getPrimaryClip();
            // Only the clip's first item is offered, coerced to text; if the listener returns
            // false, the base class pastes as usual.
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence data = clip.getItemAt(0).coerceToText(getContext());
                if (clipboardListener.onPaste(data, this, getSelectionStart(), getSelectionEnd())) {
                    return true;
                }
            }
        }
        // Requires a non-empty selection; with start equal to end, copy and cut go straight to the
        // base class.
        if ((id == android.R.id.copy || id == android.R.id.cut) && clipboardListener != null
                && getSelectionEnd() > getSelectionStart()) {
            int start = getSelectionStart();
            int end = getSelectionEnd();
            // The copy keeps the selected spans, so the listener can inspect or rewrite styled
            // text before it reaches the clipboard.
            SpannableStringBuilder data = new SpannableStringBuilder(getText(), start, end);
            boolean cut = id == android.R.id.cut;
            if (cut ? clipboardListener.onCut(data, this) : clipboardListener.onCopy(data, this)) {
                return true;
            }
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // The clip holds the possibly rewritten data as plain text; the cut deletes the
                // original range, for example selection 3..7 removes four characters.
                cm.setPrimaryClip(ClipData.newPlainText(null, data));
                if (cut) {
                    getText().delete(start, end);
                }
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public void autofill(AutofillValue value) {
        // super runs first, so the text is already set before the callback gets a one-entry map
        // keyed by this view's id.
        super.autofill(value);
        if (autofillCallback != null) {
            SparseArray<AutofillValue> values = new SparseArray<>();
            values.put(getId(), value);
            autofillCallback.onAutofill(values);
        }
    }

    /** Appends the text, escaped, with line breaks as br tags. */
    public void appendHtml(StringBuilder builder) {
        CharSequence text = getText();
        if (text == null) {
            return;
        }
        // The limit of -1 keeps trailing empty pieces, so "a\n" gives "a<br/>" instead of losing
        // the final break; empty text appends nothing.
        String[] lines = text.toString().split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                builder.append("<br/>");
            }
            // htmlEncode escapes characters such as less-than and ampersand, so typed text cannot
            // become markup.
            builder.append(TextUtils.htmlEncode(lines[i]));
        }
    }
}
