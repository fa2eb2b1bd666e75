/*
 * Shows a note as a vertical column of block views inside the composer and converts between that
 * column and HTML. setRichText clears the blocks, attachments and focus, then rebuilds text blocks
 * from the markup. getRichText asks each block for its HTML in column order, then adds the
 * attachments. The block last reported through setFocussedRvg is kept as shared state: insertText
 * and requestEditorFocus use it, and removing that block or replacing the content clears it. Undo
 * and redo work on blocks by their index in the column, through getViewGroup, insertViewGroup and
 * removeViewGroup.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.Views.BulletViewGroupFactory;
import com.evernote.note.composer.richtext.Views.EditTextViewGroupFactory;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewGroupFactory;
import com.evernote.note.composer.richtext.Views.NumBulletViewGroupFactory;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.ResourceViewGroupFactory;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroupFactory;
import com.evernote.note.composer.richtext.Views.ViewGroupFactory;
import com.evernote.ui.widget.EvernoteEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.undo.UndoManager;
import converter.ConverterTypes;

/**
 * The native note editor: the note as a column of blocks (text rows, bullets, numbered items,
 * tables, rules, resources), each a {@link RichViewGroup} made by its {@link ViewGroupFactory}.
 * Rich text comes in as paragraphs (one text block per top-level div/p), goes out as the blocks'
 * HTML followed by the attachments as en-media elements. Edits are recorded by the undo manager
 * (undo/redo of block inserts and removals go through getViewGroup/insertViewGroup/removeViewGroup).
 */
public class RichTextComposerNative extends RichTextComposer {

    /**
     * The tag is matched case-insensitively, with dot matching newlines, and \1 makes the closing
     * tag repeat the opening name; attributes must follow whitespace, so "<pre>" is not taken as
     * "<p>". The lazy body ends at the first closing tag of that name, and group 3 is the inner
     * markup.
     */
    private static final Pattern PARAGRAPH = Pattern.compile("(?is)<(div|p)(\\s[^>]*)?>(.*?)</\\1>");

    /** The editor's undo stack (RedoRunnable, RichTextComposerBridge.getEditor()). */
    public UndoManager undoManager;

    /**
     * Child order is block order, and the undo indices are positions in this layout.
     */
    private final LinearLayout container;
    private final EditTextViewGroupFactory textFactory;
    /**
     * Attachments are kept apart from the blocks; getRichText writes them after every block.
     */
    private final List<Attachment> attachments = new ArrayList<>();
    /**
     * Set only by setFocussedRvg; reset to null by removeViewGroup (for that block) and
     * setRichText.
     */
    private RichViewGroup focusedGroup;

    public RichTextComposerNative(Context context) {
        this(context, null);
    }

    public RichTextComposerNative(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextComposerNative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The one text factory is reused; factoryFor falls back to it for any type name it does
        // not know.
        textFactory = new EditTextViewGroupFactory(context, container);
        undoManager = new UndoManager(this);
    }

    // ------------------------------------------------------------------ blocks

    private ViewGroupFactory factoryFor(String viewType) {
        // Matches the type name stored in a saved block. Each call makes a new factory, except for
        // text; null or "EditTextViewGroup" falls through to the shared text factory.
        if ("BulletViewGroup".equals(viewType)) {
            return new BulletViewGroupFactory(getContext(), container);
        } else if ("NumBulletViewGroup".equals(viewType)) {
            return new NumBulletViewGroupFactory(getContext(), container);
        } else if ("HorizontalRuleViewGroup".equals(viewType)) {
            return new HorizontalRuleViewGroupFactory(getContext(), container);
        } else if ("TableViewGroup".equals(viewType)) {
            return new TableViewGroupFactory(getContext(), container);
        } else if ("ResourceViewGroup".equals(viewType)) {
            return new ResourceViewGroupFactory(getContext(), container);
        }
        return textFactory;
    }

    /** The block shown at index, or null. */
    public RichViewGroup getViewGroup(int index) {
        // Out-of-range indices give null instead of throwing, so undo steps can test the result.
        if (index < 0 || index >= container.getChildCount()) {
            return null;
        }
        View child = container.getChildAt(index);
        // A child is either the block itself or a root view that carries its block as a tag, as
        // the rule's frame does. Any other child gives null.
        if (child instanceof RichViewGroup) {
            return (RichViewGroup) child;
        }
        Object tag = child.getTag();
        return tag instanceof RichViewGroup ? (RichViewGroup) tag : null;
    }

    /** Restores a saved block at index (undo of a removal, redo of an insert). */
    public boolean insertViewGroup(RVGSavedInstance saved, int index) {
        // index may equal the child count, which means append. The factory's restoreView places
        // the view; this method only reports whether a block came back.
        if (saved == null || index < 0 || index > container.getChildCount()) {
            return false;
        }
        RichViewGroup group = factoryFor(saved.mViewType).restoreView(getContext(), saved, index);
        return group != null;
    }

    /** Removes the block at index (undo of an insert, redo of a removal). */
    public boolean removeViewGroup(int index) {
        if (index < 0 || index >= container.getChildCount()) {
            return false;
        }
        RichViewGroup group = getViewGroup(index);
        // Forgets the focus so insertText and requestEditorFocus never use a block that is no
        // longer shown.
        if (group == focusedGroup) {
            focusedGroup = null;
        }
        container.removeViewAt(index);
        return true;
    }

    private RichViewGroup appendTextBlock(CharSequence text) {
        RichViewGroup group = textFactory.createView(getContext());
        container.addView(group.getRootView());
        group.setText(text);
        return group;
    }

    private void appendGapBlock(String html) {
        CharSequence text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        // Markup between paragraphs becomes a block only if it shows visible text. For example,
        // "\n  " between two divs gives nothing, while "x<br>" gives a block.
        if (TextUtils.getTrimmedLength(text) > 0) {
            appendTextBlock(text);
        }
    }

    @Override
    public void setFocussedRvg(RichViewGroup rvg) {
        this.focusedGroup = rvg;
    }

    @Override
    public Object getEditor() {
        return undoManager;
    }

    // ------------------------------------------------------------------ content

    @Override
    public void setRichText(String richText, Object selection, Object contentInfo, Map<String, Attachment> attachmentMap) {
        // Replaces everything: the old blocks, the focus and the attachments.
        container.removeAllViews();
        focusedGroup = null;
        attachments.clear();
        if (attachmentMap != null) {
            attachments.addAll(attachmentMap.values());
        }
        // Null content is read as "", which matches nothing and so yields one empty text block.
        String body = richText == null ? "" : richText;
        Matcher matcher = PARAGRAPH.matcher(body);
        boolean any = false;
        int last = 0;
        // For "a<div>b</div>c": the gap "a" becomes a block, then "b", and the tail "c" is added
        // after the loop.
        while (matcher.find()) {
            appendGapBlock(body.substring(last, matcher.start()));
            appendTextBlock(Html.fromHtml(matcher.group(3), Html.FROM_HTML_MODE_LEGACY));
            last = matcher.end();
            any = true;
        }
        // Without any div/p the whole body becomes one block, even a blank one, so the column is
        // never left empty.
        if (!any) {
            appendTextBlock(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
        } else {
            appendGapBlock(body.substring(last));
        }
    }

    @Override
    public String getRichText() {
        StringBuilder out = new StringBuilder();
        // Children that are not blocks are skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            RichViewGroup group = getViewGroup(i);
            if (group != null) {
                group.appendHtml(false, out);
            }
        }
        for (Attachment attachment : attachments) {
            // The MIME type is HTML-encoded and the hash goes through hashToString. A null field
            // writes an empty attribute.
            out.append("<div><en-media type=\"").append(TextUtils.htmlEncode(attachment.mMime == null ? "" : attachment.mMime))
                    .append("\" hash=\"")
                    .append(attachment.mResourceHash == null ? "" : ConverterTypes.hashToString(attachment.mResourceHash))
                    .append("\"/></div>");
        }
        return out.toString();
    }

    @Override
    public boolean isEmpty() {
        // One attachment is enough to make the note non-empty. Rules always report empty, so a
        // note of only rules counts as empty.
        if (!attachments.isEmpty()) {
            return false;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            RichViewGroup group = getViewGroup(i);
            if (group != null && !group.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Inserts text at the cursor of the focused text block, or as a new block at the end. */
    public boolean insertText(String text) {
        // Returns false for null or "", leaving everything unchanged.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        RichViewGroup group = focusedGroup;
        EvernoteEditText editText = group == null ? null : group.getEditText();
        if (editText != null) {
            Editable editable = editText.getText();
            // A selection of -1 is clamped to 0. An end before the start is raised to the start,
            // so nothing is deleted: start 5 and end 2 give replace(5, 5, text).
            int start = Math.max(0, editText.getSelectionStart());
            int end = Math.max(start, editText.getSelectionEnd());
            if (editable != null) {
                editable.replace(start, end, text);
                return true;
            }
        }
        // Used when no block is focused, the focused block has no editor (a rule), or its text is
        // null; the text becomes a new block at the end.
        appendTextBlock(text);
        return true;
    }

    /** Puts content (the decrypted text) in the place of the encrypted span start..end of view. */
    public void replaceEncryptedText(RichViewGroup view, int start, int end, String content) {
        if (view == null || view.getEditText() == null) {
            return;
        }
        Editable editable = view.getEditText().getText();
        // Requires 0 <= start <= end <= length; anything else is ignored silently.
        if (editable == null || start < 0 || end > editable.length() || start > end) {
            return;
        }
        // Null content deletes the span. onContentChanged lets the block react to the new text.
        editable.replace(start, end, content == null ? "" : content);
        view.onContentChanged();
    }

    // ------------------------------------------------------------------ attachments

    @Override
    public void addAttachment(Attachment attachment) {
        // Null is ignored. The same attachment can be added twice, and it is then written twice.
        if (attachment != null) {
            attachments.add(attachment);
        }
    }

    @Override
    public boolean replaceAttachment(Attachment oldAttachment, Attachment attachment) {
        // indexOf uses equals and finds only the first match, so only one copy is replaced.
        int index = attachments.indexOf(oldAttachment);
        if (index < 0) {
            return false;
        }
        attachments.set(index, attachment);
        return true;
    }

    @Override
    public Attachment getAttachmentByFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        for (Attachment attachment : attachments) {
            // Returns the first attachment in insertion order whose file name matches exactly.
            if (fileName.equals(attachment.mFileName)) {
                return attachment;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ focus

    @Override
    public void requestEditorFocus() {
        // Falls back to the last block. In an empty column a new empty text block is made, so a
        // focus target always exists.
        RichViewGroup group = focusedGroup != null ? focusedGroup : getViewGroup(container.getChildCount() - 1);
        if (group == null) {
            group = appendTextBlock("");
        }
        // Blocks without an editor, such as a rule, focus their root view instead; the rule makes
        // its frame focusable for this.
        if (group.getEditText() != null) {
            group.getEditText().requestFocus();
        } else {
            group.getRootView().requestFocus();
        }
    }
}
