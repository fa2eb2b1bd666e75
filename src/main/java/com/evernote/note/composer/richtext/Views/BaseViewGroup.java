/*
 * Implements the shared behaviour of one block in a rich-text composer: a view with an optional
 * EvernoteEditText, placed among sibling blocks in a shared container. Structural edits (backspace
 * at the start of a block, splitting, replacing a block, inserting beside it) run inside one
 * UndoManager transaction. Text edits are recorded as TextReplaceAction entries by the watcher
 * from attachUndoWatcher, and acceptsUndo and acceptsMerge play them back. The clipboard listener
 * converts links in pasted text asynchronously, and copied or cut text is rewritten in the
 * background. attachUndoWatcher must set undoHost before any split or create method runs, and a
 * factory must set defaultFactory and textFactory.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.asynctask.EvernoteLinkConversionAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.SpanUtils;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;

import app.space.LinkUtils;
import app.undo.TextReplaceAction;
import app.undo.UndoAction;
import app.undo.UndoManager;

import logging.Logger2;

/**
 * Base class for viewgroups that use an EvernoteEditText
 * Knows about undo actions and cleaning pasted text
 */
public abstract class BaseViewGroup implements RichViewGroup {

    /**
     * Shared with ClipboardCopyTask, which logs through it after posting cleaned text to the
     * clipboard.
     */
    protected static final Logger2 LOG = new Logger2(BaseViewGroup.class.getSimpleName(), null);

    protected Context context;

    protected ViewGroup container;

    protected RichTextComposer.OnSpanClickListener listener;

    protected NewNoteFragment fragment;

    protected EvernoteEditText editText;

    protected ViewGroupFactory defaultFactory;

    protected ViewGroupFactory textFactory;

    /**
     * Set on the first Spannable passed to setText, so encrypted spans get a click handler only
     * once per block.
     */
    protected boolean spansProcessed;

    /**
     * Assigned only in attachUndoWatcher; splitAtCursor, createAt, createBelow and createAbove
     * call undoHost.getEditor() without a null check.
     */
    protected RichTextComposerBridge undoHost;

    protected ImageView imageView;

    /**
     * Serves as the block id through getViewGroupId; TableViewGroupFactory.restoreView overwrites
     * it with the saved id so a restored block keeps its identity.
     */
    protected long creationNanos;

    /**
     * fragment is resolved only when the context is the note activity; otherwise it stays null,
     * and the paste handler then returns false without intercepting.
     */
    public BaseViewGroup(Context context, ViewGroup container) {
        this.defaultFactory = null;
        this.context = context;
        this.container = container;
        if (context instanceof NewNoteActivity) {
            fragment = (NewNoteFragment) ((NewNoteActivity) context).getMainFragment();
        }
        creationNanos = System.nanoTime();
    }

    /**
     * Handles a delete at the start of a block and returns null to let the caller handle the key
     * itself; any cursor position other than a collapsed cursor at offset 0 also ends with null.
     */
    @Override
    public ViewGroupResult splitAtCursor() {
        EvernoteEditText text = getEditText();
        final int selStart = text.getSelectionStart();
        final int selEnd = text.getSelectionEnd();
        Editable editSpan = text.getText();
        EvernoteReadOnlySpan[] spans = editSpan.getSpans(selStart,
                selEnd, EvernoteReadOnlySpan.class);
        // A range selection touching a read-only span is consumed. A collapsed cursor passes only
        // when it sits exactly on the first span's start; for a span at [5,10), a cursor at 7 is
        // consumed and a cursor at 5 passes.
        if (spans != null && spans.length > 0) {
            // there's probably a read-only span under the cursor. bail.
            if (selStart != selEnd)
                return new ViewGroupResult(true, this);
            else {
                // selStart == selEnd so if the offset doesn't match
                // the span's offset it must be beyond its range.
                if (editSpan.getSpanStart(spans[0]) != selStart)
                    return new ViewGroupResult(true, this);
            }
        }
        // if we're at beginning of the the text we're on, we should delete
        // instead of split.
        ViewGroupResult result = null;
        // Only a collapsed cursor at offset 0 reaches this block; result stays null for every
        // other position.
        if (selStart == 0 && selStart == selEnd) {
            // this is beginning of document, can't join. nothing to do.
            View myRoot = getRootView();
            int index = container.indexOfChild(myRoot);
            boolean isText = "EditTextViewGroup".equals(getTypeName());
            // The first text block in the container has nothing before it to join with.
            if (index == 0 && isText) {
                return null;
            }
            RichViewGroup previous = null;
            try {
                // The previous block is read back from its root view's tag, which factories set to
                // the group; an unexpected tag throws inside the try, is logged, and leaves
                // previous null.
                if (index > 0) {
                    previous = (RichViewGroup) container.getChildAt(index - 1).getTag();
                }
            } catch (Exception e) {
                LOG.error("handleDeleteKeyPress()", e);
            }
            // Joining a text block into a preceding block that holds text happens inside one undo
            // transaction, so a single undo restores both blocks.
            if (previous != null && previous.isDeletable() && isText) {
                UndoManager editor = undoHost.getEditor();
                if (editor != null) {
                    editor.beginTransaction();
                }
                // This block's root is removed before its text is appended to the previous block.
                container.removeView(myRoot);
                previous.onContentChanged();
                if (previous.isDeletable()) {
                    final EvernoteEditText prevText = previous.getEditText();
                    // pos is the previous block's length before the append, so the cursor lands at
                    // the join point: with previous "abc" and this block "de", the result is
                    // "abcde" with the cursor at 3.
                    int pos = -1;
                    if (prevText != null) {
                        editSpan = prevText.getText();
                        pos = editSpan.length();
                    }
                    if (isDeletable()) {
                        Spannable currSpan = editText.getText();
                        // Empty text is not appended; setSpanText also ignores whitespace-only
                        // text.
                        if (currSpan.length() > 0) {
                            previous.setSpanText(currSpan);
                        }
                    }
                    if (prevText != null) {
                        if (pos < 0) {
                            pos = editSpan.length();
                        }
                        prevText.setSelection(pos, pos);
                    }
                }
                if (editor != null) {
                    editor.endTransaction();
                }
            } else if (isText || !(this instanceof ToDoViewGroup) && !(this instanceof BulletViewGroup)) {
                // In this base class only a horizontal rule reports itself focused, so backspace
                // moves the focus onto that rule instead of deleting it.
                if (previous != null && previous.isFocused()) {
                    // previous cannot be a text box, so we focus on it instead
                    NewNoteFragment.AttachmentCallback callback = (NewNoteFragment.AttachmentCallback) listener;
                    callback.focusViewGroup(previous);
                    return new ViewGroupResult(true, previous);
                }
                // otherwise delete this view if it's empty and move to previous.
                if (TextUtils.isEmpty(text.getText().toString().trim())) {
                    container.removeView(getRootView());
                }
                // previous is null here when this group is first in the container; the caller
                // then handles the key itself.
                if (previous == null) {
                    return null;
                }
                previous.onContentChanged();
                return new ViewGroupResult(false, previous);
            } else {
                // a todo or bullet entry at its beginning turns into a text entry.
                previous = createBelow(context, container, textFactory);
            }
            previous.onContentChanged();
            result = new ViewGroupResult(true, previous);
        }
        return result;
    }

    /**
     * Replaces an empty group with one from the given factory, otherwise splits into a default block.
     */
    @Override
    public ViewGroupResult replaceOrSplit(ViewGroupFactory factory) {
        // Whitespace-only text counts as empty and turns the block into one from the factory;
        // otherwise createDefaultBlock splits at the cursor.
        RichViewGroup viewGroup = TextUtils.isEmpty(getEditText().getText().toString().trim())
                ? createBelow(context, container, factory) : createDefaultBlock(context, container);
        return new ViewGroupResult(true, viewGroup);
    }

    @Override
    public boolean acceptsUndo(UndoAction action) {
        // Only TextReplace actions are handled. The text and selection are copied first so that an
        // undo that throws can be rolled back. If undo returns false or the action has another
        // type, the rejection is logged and false is returned.
        if (editText != null && action.getType() == UndoAction.ActionType.TextReplace) {
            Editable editor = editText.getEditableText();
            SpannableString copy = new SpannableString(editor);
            int selStart = editText.getSelectionStart();
            int selEnd = editText.getSelectionEnd();
            try {
                boolean res = ((TextReplaceAction) action).undo(editor);
                if (res) {
                    onContentChanged();
                    return true;
                }
            } catch (Throwable e) {
                editText.setText(copy);
                editText.setSelection(selStart, selEnd);
                onContentChanged();
                LOG.error("doUndoAction(): Exception while replace text ", e);
            }
        }
        LOG.error("doUndoAction(): rejected action:" + action.toString(), null);
        return false;
    }

    @Override
    public boolean acceptsMerge(UndoAction action) {
        if (editText != null && action.getType() == UndoAction.ActionType.TextReplace) {
            Editable editor = editText.getEditableText();
            // Replays the recorded replacement forward on the current text; any other action type,
            // or a redo returning false, yields false.
            boolean res = ((TextReplaceAction) action).redo(editor);
            if (res) {
                onContentChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * @return A default block of the current object.
     */
    public RichViewGroup createDefaultBlock(Context context, ViewGroup container) {
        // A block without text has no cursor, so it splits at offset 0.
        int pos = isDeletable() ? editText.getSelectionStart() : 0;
        return createAt(context, container, defaultFactory, pos);
    }

    /**
     * Splits the current object into two, and creates a new view with the resource
     * requested. Gives focus to the new group.
     *
     * @param context         activity/whatever
     * @param container       linear container
     * @param resourceFactory factory used to create the new view
     * @param splitOffset     offset of the split in the text
     */
    @Override
    public RichViewGroup createAt(Context context, ViewGroup container, ViewGroupFactory resourceFactory, int splitOffset) {
        // setup undo snapshot
        UndoManager undoMan = undoHost.getEditor();
        // Every container change below happens in one transaction, so one undo reverts the whole
        // split.
        if (undoMan != null) {
            undoMan.beginTransaction();
        }
        InputFilter[] oldFilters = null;
        Spannable spanned = null;
        boolean splitAtNewline = false;
        CharSequence newSpan;
        if (isDeletable()) {
            // First, grab the position
            spanned = editText.getText();
            int pos = spanned.length();
            // -1 is treated as a split at the very start.
            if (splitOffset == -1) {
                splitOffset = 0;
            }
            // With text "ab\ncd" and splitOffset 2 (the '\n'), newSpan is "cd" and the newline is
            // skipped. With splitOffset 3, newSpan is also "cd", but afterNewline moves the offset
            // given to deleteFrom back to 2, onto the newline. A cursor at or past the end gives
            // an empty newSpan.
            if (pos > 0 && splitOffset < pos) {
                splitAtNewline = spanned.charAt(splitOffset) == '\n';
                newSpan = spanned.subSequence(splitAtNewline ? splitOffset + 1 : splitOffset, pos);
                boolean afterNewline = splitOffset > 0 && !splitAtNewline
                        && spanned.charAt(splitOffset - 1) == '\n';
                boolean hasReadOnlySpans = SpanUtils.hasReadOnlySpan((Spannable) newSpan, 0, newSpan.length());
                // When the moved text holds read-only spans, the input filters are swapped for
                // NO_FILTERS during the cut; the finally restores them even if deleteFrom throws.
                if (hasReadOnlySpans) {
                    oldFilters = editText.getFilters();
                    editText.setFilters(EvernoteEditText.NO_FILTERS);
                }
                try {
                    spanned = SpanUtils.deleteFrom(spanned, afterNewline ? splitOffset - 1 : splitOffset);
                } finally {
                    if (hasReadOnlySpans) {
                        if (oldFilters != null) {
                            editText.setFilters(oldFilters);
                        }
                    }
                }
            } else {
                newSpan = "";
            }
        } else {
            // null, unlike the empty string, marks that this block had no text to hand over.
            newSpan = null;
        }
        // remove this view if we have a new factory, the split wasn't at a newline and no text is left
        int newPos = container.indexOfChild(getRootView());
        // With a different factory, a split not at a newline and no text left, the new block takes
        // this block's slot; in every other case it is inserted right after this block. A block
        // without text has spanned null, so it is replaced whenever the factory differs.
        if (resourceFactory != defaultFactory && !splitAtNewline
                && (spanned == null || spanned.length() == 0)) {
            container.removeView(getRootView());
        } else {
            newPos += 1;
        }

        // create new view group
        RichViewGroup viewGroup = resourceFactory.createView(context);
        container.addView(viewGroup.getRootView(), newPos);

        // optionally transfer text. If the new group holds no text, the text goes into a new text group below it
        if (!viewGroup.isDeletable()) {
            if (newSpan != null && newSpan.length() > 0) {
                RichViewGroup vg2 = textFactory.createView(context);
                container.addView(vg2.getRootView(), newPos + 1);
                vg2.setText(newSpan);
            }
            viewGroup.onContentChanged();
        } else {
            // setText ignores null, empty and space-only text and drops one trailing newline.
            viewGroup.setText(newSpan);
            viewGroup.onContentChanged();
        }

        // Inserting a numbered item shifts the numbers of the items after it, so the whole
        // container is renumbered.
        if (viewGroup instanceof NumBulletViewGroup) {
            NumBulletViewGroup.renumberAll(container);
        }
        // finalize undo snapshot
        if (undoMan != null) {
            undoMan.endTransaction();
        }
        return viewGroup;
    }

    /**
     * Creates a RVG and removes this RVG
     */
    @Override
    public RichViewGroup createBelow(Context context, ViewGroup container, ViewGroupFactory resourceFactory) {
        // The index is read before removal, so the replacement occupies the same slot; text is
        // copied only when both the old and the new block hold text.
        int currentPos = container.indexOfChild(getRootView());
        UndoManager undoManager = undoHost.getEditor();
        if (undoManager != null) {
            undoManager.beginTransaction();
        }
        RichViewGroup viewGroup = resourceFactory.createView(context);
        container.removeView(getRootView());
        container.addView(viewGroup.getRootView(), currentPos);
        viewGroup.onContentChanged();
        if (isDeletable() && viewGroup.isDeletable()) {
            viewGroup.setText(editText.getText());
        }
        if (undoManager != null) {
            undoManager.endTransaction();
        }
        return viewGroup;
    }

    /**
     * Removes this RVG and returns a neighbouring RVG reported by the bridge,
     * or appends a new RVG from the factory if there is none.
     */
    @Override
    public RichViewGroup createAbove(Context context, ViewGroup container, ViewGroupFactory resourceFactory) {
        // The bridge fills the two-slot array; out[0] is preferred over out[1], and only when both
        // are null is a new block created and appended at the end of the container. The finally
        // closes the transaction even if a view operation throws.
        RichViewGroup[] out = new RichViewGroup[2];
        undoHost.updateViews(this, out);
        UndoManager undoManager = undoHost.getEditor();
        if (undoManager != null) {
            undoManager.beginTransaction();
        }
        RichViewGroup viewGroup = null;
        try {
            container.removeView(getRootView());
            if (out[0] != null) {
                viewGroup = out[0];
            } else if (out[1] != null) {
                viewGroup = out[1];
            } else {
                viewGroup = resourceFactory.createView(context);
                container.addView(viewGroup.getRootView());
            }
        } finally {
            if (undoManager != null) {
                undoManager.endTransaction();
            }
        }
        return viewGroup;
    }

    @Override
    public boolean isEmpty() {
        // A block without text always counts as empty; text made only of whitespace counts as
        // empty too.
        return !isDeletable() || TextUtils.isEmpty(getEditText().getText().toString().trim());
    }

    @Override
    public void setText(CharSequence text) {
        // Empty input never clears the editor; callers cannot blank a block through this method.
        if (text == null || text.length() == 0) {
            return;
        }
        // The click handler looks up span1's current offsets at click time, because edits after
        // setText can move the span. The ClickableSpan is set on the Spannable passed in, which
        // changes the caller's object.
        if (!spansProcessed && (text instanceof Spannable)) {
            spansProcessed = true;
            Spannable span = (Spannable) text;
            EvernoteEncryptedTextSpan[] spans = span.getSpans(0, text.length(), EvernoteEncryptedTextSpan.class);
            if (spans != null && spans.length > 0) {
                for (final EvernoteEncryptedTextSpan span1 : spans) {
                    final int start = span.getSpanStart(span1);
                    final int end = span.getSpanEnd(span1);
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (listener != null) {
                                    Spanned sp = getEditText().getText();
                                    listener.onEncryptedSpanClick(BaseViewGroup.this, span1, sp.getSpanStart(span1), sp.getSpanEnd(span1));
                                }
                            } catch (Throwable e) {
                                LOG.error("onClick", e);
                            }
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        int selStart = SpanUtils.NONE;

        /* - skip the trailing \n for regular text boxes
         */
        if (!TextUtils.isEmpty(text) &&
                (text.charAt(text.length() - 1) == '\n')) {
            text = text.subSequence(0, text.length() - 1);
        }
        if (text == null || text.length() <= 0) {
            return;
        }
        // Only the space character counts as blank here, so "   " is ignored but "\t" is still
        // set.
        boolean isEmpty = true;
        for (int i = 0, len = text.length(); i < len; i++) {
            if (text.charAt(i) != ' ') {
                isEmpty = false;
                break;
            }
        }
        if (isEmpty)
            return;
        EvernoteEditText editor = getEditText();
        // The factory's watcher is detached while the text is set, so the programmatic change does
        // not reach it; defaultFactory must be non-null at this point.
        TextWatcher watcher = defaultFactory.textWatcher;
        if (watcher != null) {
            editor.removeTextChangedListener(watcher);
        }
        editor.setText(text);
        if (watcher != null) {
            editor.addTextChangedListener(watcher);
        }
    }

    @Override
    public ViewGroupFactory getParentGroup() {
        return defaultFactory;
    }

    /**
     * Works on a copy, so cbText is left as it is. If any rule below changed the copy, the copy is
     * posted to the clipboard 1000 ms later and replaces what the editor copied. The method
     * returns false on every path, and errors are only logged.
     */
    protected boolean cleanPastedText(final SpannableStringBuilder cbText) {
        try {
            BaseAccount account = fragment.getAccount();
            SpannableStringBuilder sb = new SpannableStringBuilder(cbText);
            boolean result = false;
            // encrypted spans
            EvernoteEncryptedTextSpan[] spans = sb.getSpans(0, sb.length(),
                    EvernoteEncryptedTextSpan.class);
            if (spans != null && spans.length > 0) {
                // For each encrypted span, the text under every read-only span inside it is
                // deleted from the copy.
                for (EvernoteEncryptedTextSpan span : spans) {
                    int start = sb.getSpanStart(span);
                    int end = sb.getSpanEnd(span);
                    // always remove everything within.
                    for (EvernoteReadOnlySpan curSpan : sb.getSpans(start, end,
                            EvernoteReadOnlySpan.class)) {
                        sb.replace(sb.getSpanStart(curSpan), sb.getSpanEnd(curSpan), "");
                    }
                }
                result = true;
            }
            // decrypted spans
            EvernoteDecryptedTextSpan[] decrypted = sb.getSpans(0, sb.length(),
                    EvernoteDecryptedTextSpan.class);
            // Decrypted regions keep their text; only their background colour, read-only marks and
            // the decrypted span itself are removed.
            if (decrypted != null && decrypted.length > 0) {
                for (EvernoteDecryptedTextSpan span : decrypted) {
                    // color spans for a decryted span.
                    int start = sb.getSpanStart(span);
                    int end = sb.getSpanEnd(span);
                    // remove background colors.
                    BackgroundColorSpan[] colorSpans = sb.getSpans(start, end,
                            BackgroundColorSpan.class);
                    for (BackgroundColorSpan colors : colorSpans) {
                        sb.removeSpan(colors);
                    }
                    // remove read-only spans
                    EvernoteReadOnlySpan[] readOnlySpans = sb.getSpans(start, end,
                            EvernoteReadOnlySpan.class);
                    for (EvernoteReadOnlySpan readOnly : readOnlySpans) {
                        sb.removeSpan(readOnly);
                    }
                    sb.removeSpan(span);
                }
                result = true;
            }
            // image spans
            EvernoteImageSpan[] imageSpans = sb.getSpans(0, sb.length(),
                    EvernoteImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                for (EvernoteImageSpan span : imageSpans) {
                    int start = sb.getSpanStart(span);
                    int end = sb.getSpanEnd(span);
                    // always remove everything within.
                    for (EvernoteReadOnlySpan curSpan : sb.getSpans(start, end,
                            EvernoteReadOnlySpan.class)) {
                        sb.replace(sb.getSpanStart(curSpan), sb.getSpanEnd(curSpan), "");
                    }
                }
                result = true;
            }
            // URL spans
            URLSpan[] urls = sb.getSpans(0, sb.length(), URLSpan.class);
            if (urls != null && urls.length > 0) {
                for (URLSpan url : urls) {
                    String urlStr = url.getURL();
                    // A link with this prefix is rewritten by LinkUtils.convertLink. Its span is
                    // removed and the linked text is replaced by the new link string, leaving
                    // plain text; a null conversion leaves the link unchanged.
                    if (urlStr != null && urlStr.startsWith("evernote:///view")) {
                        // bad link. let's clean it up.
                        String newLink = LinkUtils.convertLink(account, urlStr);
                        if (newLink != null) {
                            int start = sb.getSpanStart(url);
                            int end = sb.getSpanEnd(url);
                            sb.removeSpan(url);
                            sb.replace(start, end, newLink);
                            result = true;
                        }
                    }
                }
            }
            if (result) {
                editText.postDelayed(new ClipboardCopyTask(this, sb), 1000L);
            }
        } catch (Throwable e) {
            LOG.error("copy", e);
        }
        return false;
    }

    /**
     * If this RVG supports undo (e.g. if it's an EditTextViewGroup), this
     * method registers a TextChangedListener on the EditText so changes
     * are added to the UndoManager.
     */
    public void attachUndoWatcher(RichTextComposerBridge undo) {
        // Must run before any split, create or undo method, since they all use undoHost. Each edit
        // stores the replaced substring in beforeTextChanged and the inserted substring in
        // onTextChanged. Replacing "b" in "abc" with "xy" gives start 1, count 1, after 2, so
        // before is "b" and after is "xy".
        undoHost = undo;
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {

                private Spannable beforeSpan = null;
                private int beforeSelectionEnd;

                private Spannable afterSpan;
                private int afterSelectionEnd;

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Reset on every change, so a stale capture from an unrecorded edit is never
                    // paired with a later one.
                    beforeSpan = null;
                    UndoManager editor = undoHost.getEditor();
                    if (editor != null && editor.isRecording()) {
                        beforeSpan = (Spannable) s.subSequence(start, start + count);
                        beforeSelectionEnd = Selection.getSelectionEnd(s);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    afterSpan = null;
                    UndoManager editor = undoHost.getEditor();
                    // No action is added unless beforeTextChanged also captured text while
                    // recording, so both halves of the pair always come from the same edit.
                    if (beforeSpan != null && editor != null && editor.isRecording()) {
                        afterSpan = (Spannable) s.subSequence(start, start + count);
                        afterSelectionEnd = Selection.getSelectionEnd(s);
                        // The block's index in the container is stored with the action so the undo
                        // can be routed back to this block.
                        int rvgIndex = container.indexOfChild(getRootView());
                        // True unless the inserted text ends with '\n'; empty inserted text (a
                        // pure deletion) also gives true.
                        boolean noTrailingNewline = !(afterSpan.length() > 0
                                && afterSpan.charAt(afterSpan.length() - 1) == '\n');
                        UndoAction undoAction = new TextReplaceAction(BaseViewGroup.this, rvgIndex, beforeSpan,
                                afterSpan, beforeSelectionEnd, afterSelectionEnd, start, noTrailingNewline);
                        editor.addAction(undoAction);
                    }
                }
            });
        }
    }

    @Override
    public void onContentChanged() {
        // Focus goes to the root view rather than the editor; takeFocus prefers the editor.
        View v = getRootView();
        if (v != null) {
            v.requestFocus();
        }
    }

    /**
     * Puts the input focus in the block's editor, or on its root view when it has none.
     */
    @Override
    public void takeFocus() {
        View target = editText != null ? editText : getRootView();
        if (target != null) {
            target.requestFocus();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        View v = getRootView();
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Enter in a list-like block: an empty block becomes one from the factory, otherwise the text
     * after the cursor goes into a new block of the same kind.
     */
    @Override
    public ViewGroupResult mergeWithPrevious(ViewGroupFactory factory) {
        return replaceOrSplit(factory);
    }

    @Override
    public long getViewGroupId() {
        return creationNanos;
    }

    @Override
    public void setViewGroupId(long id) {
        creationNanos = id;
    }

    @Override
    public void setIndent(int indent) {
    }

    @Override
    public void applyStyle(SpanManager spanManager, int[] styles) {
        // Styles are applied only when the editor holds whitespace alone; any visible text makes
        // this a no-op. In an empty editor a space is appended with the cursor at 0, and each
        // style is started over [0,1), the space, so typing inherits it.
        if (styles.length == 0) {
            return;
        } else {
            EvernoteEditText editor = getEditText();
            Editable editable = editor.getText();
            if (editable != null && editable.toString().trim().length() > 0) {
                return;
            }
            int start = editor.getText().length();
            Spannable spannable = editor.getText();
            int end = spannable.length();
            if (end == 0 || start == end ||
                    spannable.charAt(end - 1) != ' ') {
                editor.append(" ");
                editor.setSelection(start);
            }
            for (int style : styles) {
                spanManager.startSpan(style, editable, 0, 1);
            }
        }
    }

    @Override
    public void setStyle(SpanManager spanManager) {
        EvernoteEditText editor = getEditText();
        int end = editor.getSelectionEnd();
        int start = editor.getSelectionStart();
        Editable spanned = editor.getText();
        // Resets span state for the current selection, which may be collapsed.
        spanManager.resetSpans(spanned, start, end);
    }

    @Override
    public void bindEditor(ToolbarManager listener) {
        EvernoteEditText editor = getEditText();
        int end = editor.getSelectionEnd();
        int start = editor.getSelectionStart();
        // List buttons are locked while a range is selected and unlocked for a collapsed cursor.
        listener.setListButtonsLocked(start != end);
    }

    @Override
    public boolean isStyleApplied() {
        // override in decendants
        return this instanceof HorizontalRuleViewGroup;
    }

    /**
     * The base class declines to join; a null result leaves handling to the caller.
     */
    @Override
    public ViewGroupResult joinPrevious(ViewGroupFactory factory) {
        // override in descendents
        return null;
    }

    @Override
    public ViewGroupResult joinNext(ViewGroupFactory factory) {
        // override in descendents
        return null;
    }

    @Override
    public void setSelected(boolean selected) {
        // override in descendents
    }

    @Override
    public boolean isFocused() {
        // Together with splitAtCursor, this makes backspace after a horizontal rule focus the
        // rule.
        return this instanceof HorizontalRuleViewGroup;
    }

    @Override
    public abstract String getTypeName();

    @Override
    public abstract View getRootView();

    @Override
    public boolean isDeletable() {
        // Every block except a horizontal rule is treated as holding text; several methods here
        // use this as a "has an editor" test.
        return !(this instanceof HorizontalRuleViewGroup);
    }

    @Override
    public EvernoteEditText getEditText() {
        return editText;
    }

    @Override
    public void setSpanText(Spannable data) {
        EvernoteEditText editText = getEditText();
        // Whitespace-only data is ignored. Otherwise data is appended and the cursor moves to the
        // old end, which is the join point after a merge.
        if (TextUtils.isEmpty(data.toString().trim())) {
            return;
        }
        if (editText != null) {
            int len = editText.getText().length();
            editText.append(data);
            editText.setSelection(len);
        }
    }

    /**
     * A paste is intercepted only when fragment is set and the data contains a link. Conversion
     * then runs asynchronously with a progress dialog, and returning true stops the editor's own
     * paste. Copy and cut return false, so the editor's normal handling still runs, and the
     * cleanup only replaces the clipboard later.
     */
    protected void setupClipboard(boolean canEdit) {
        if (editText != null) {
            editText.setCanEdit(canEdit);

            editText.setClipboardListener(new EvernoteEditText.ClipboardListener() {

                @Override
                public boolean onPaste(CharSequence data, EvernoteEditText editor, int selStart, int selEnd) {
                    try {
                        if (fragment == null) {
                            return false;
                        }
                        if (!LinkUtils.containsLink(data)) {
                            LOG.info("clipboard does not contain link", null);
                            return false;
                        }

                        // selStart and selEnd are the offsets at paste time and are applied to
                        // this same Editable when the callback fires.
                        final Editable fullEditText = editor.getText();

                        final EvernoteLinkConversionAsyncTask linkTask = new EvernoteLinkConversionAsyncTask(fragment.getAccount(), context,
                                new TaskCallback() {
                                    @Override
                                    public void onStart() {
                                        if (fragment.isAttachedToActivity()) {
                                            fragment.hideProgress();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e, Object result) {
                                        // The converted text arrives as result in onFailure; it is
                                        // written only when there is no exception and result is
                                        // non-null.
                                        final SpannableStringBuilder bad = (SpannableStringBuilder) result;
                                        try {
                                            if (fragment.isAttachedToActivity()) {
                                                fragment.hideProgress();
                                                if (e != null) {
                                                    LOG.error("exception", e);
                                                } else if (bad == null) {
                                                    LOG.info("text paste data null", null);
                                                } else {
                                                    if (selEnd == fullEditText.length() ||
                                                            fullEditText.charAt(selEnd) == '\n') {
                                                        URLSpan[] urls = bad.getSpans(bad.length(), bad.length(), URLSpan.class);
                                                        if (urls != null && urls.length > 0) {
                                                            bad.append(' ');
                                                        }
                                                    }
                                                    fullEditText.replace(selStart, selEnd, bad);
                                                    LOG.info("text paste complete", null);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            LOG.error("result", ex);
                                        }
                                    }
                                });
                        linkTask.convertLinks(data);
                        // The progress dialog is shown after the task has been started; onStart
                        // and onFailure hide it only while the fragment is attached.
                        fragment.showProgressDialog2(3386);
                        return true;
                    } catch (Exception e) {
                        LOG.error("", e);
                    }
                    return false;
                }

                @Override
                public boolean onCopy(SpannableStringBuilder data, EvernoteEditText editor) {
                    cleanPastedText(data);
                    return false;
                }

                @Override
                public boolean onCut(SpannableStringBuilder data, EvernoteEditText editText) {
                    cleanPastedText(data);
                    return false;
                }
            });
        }
    }

    @Override
    public boolean hasContent() {
        // The base class reports content only for resource blocks.
        return this instanceof ResourceViewGroup;
    }

}
