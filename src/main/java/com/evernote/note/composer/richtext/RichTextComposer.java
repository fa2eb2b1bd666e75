package com.evernote.note.composer.richtext;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.Views.RichViewGroup;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger2;

/**
 * The note editor view. Its content is "rich text": the markup inside a note's en-note element.
 * Subclasses hold the actual editor (the web editor of RichTextComposerCe, the native block
 * editor of RichTextComposerNative); this class has what every editor shares: content in and out,
 * attachments, focus, and the listener types the editors report through.
 */
public abstract class RichTextComposer extends FrameLayout {

    public static final Logger2 logger = Logger2.forClass(RichTextComposer.class);

    private static final String ENML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";

    /** Told once rich text given to {@link #setRichText(String, RichTextSetListener)} is shown. */
    public interface RichTextSetListener {
        void onRichTextSet();
    }

    /** Told when the editor's content is loaded and ready for editing. */
    public interface ComposerListener {
        void onContentReady();
    }

    /** Told when content set through a content setter (e.g. a business card's) is in place. */
    public interface ContentListener {
        void onRichTextSuccess();
    }

    /** Told when handwriting was inserted into the note. */
    public interface HandwritingAddedListener {
        void onHandwritingAdded(boolean isPlaceholderImage);
    }

    /** Taps on spans inside a text block, and the list-button state of the focused block. */
    public interface OnSpanClickListener {
        void onEncryptedSpanClick(RichViewGroup view, EvernoteEncryptedTextSpan span, int start, int end);

        void onEncryptedTextClick(RichViewGroup view, EvernoteEncryptedTextSpan span, int start, int end);

        /** List buttons are locked while the block has a selection. */
        void setListButtonsLocked(boolean locked);
    }

    /** What the blocks of the native editor report to the editor (span taps included). */
    public interface ContentChangeListener extends OnSpanClickListener {
    }

    public final Context context;

    /** Set once the editor may be navigated (undo/redo menus). */
    public final AtomicBoolean navReady = new AtomicBoolean(false);

    /** The ink page controller while an ink page is open in the editor, else null. */
    public Object pageController;

    /** Hint shown in an empty checklist item. */
    protected String todoHint;

    public RichTextComposer(Context context) {
        super(context);
        this.context = context;
    }

    public RichTextComposer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RichTextComposer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    // ------------------------------------------------------------------ rich text format

    /** Plain text as rich text: one div per line, markup characters escaped. */
    public static String toRichText(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            out.append("<div>");
            if (line.isEmpty()) {
                out.append("<br/>");
            } else {
                out.append(TextUtils.htmlEncode(line));
            }
            out.append("</div>");
        }
        return out.toString();
    }

    /** Markup written for the editor (e.g. "&lt;div&gt;&lt;en-todo/&gt;&lt;/div&gt;") as rich text. */
    public static String buildRichText(String markup) {
        return markup == null ? "" : markup.trim();
    }

    /** Rich text as a whole ENML document; a document given whole is returned as it is. */
    public static String toEnml(String richText) {
        String body = richText == null ? "" : richText.trim();
        if (body.startsWith("<?xml")) {
            return body;
        }
        if (body.startsWith("<en-note")) {
            return ENML_HEADER + body;
        }
        return ENML_HEADER + "<en-note>" + body + "</en-note>";
    }

    // ------------------------------------------------------------------ content

    /** Shows the rich text; the listener (may be null) is told once it is set. */
    public void setRichText(String richText, RichTextSetListener listener) {
        setRichText(richText, null, listener);
    }

    /**
     * Shows the rich text with the note's attachments (may be null); the listener (may be null) is
     * told once it is set.
     */
    public void setRichText(String richText, Map<String, Attachment> attachments, RichTextSetListener listener) {
        setRichText(richText, (Object) null, null, attachments);
        if (listener != null) {
            listener.onRichTextSet();
        }
    }

    /**
     * Shows the rich text with its attachments as the options say; the listener (may be null) is
     * told once the content is in place.
     */
    public void setRichText(String richText, Map<String, Attachment> attachments, RichTextOptions options,
                            ContentListener listener) {
        RichTextOptions o = options != null ? options : RichTextOptions.defaultOptions();
        setRichText(richText, o.selection, o.contentInfo, attachments);
        if (listener != null) {
            listener.onRichTextSuccess();
        }
    }

    /**
     * Shows the rich text.
     *
     * @param selection   where the cursor goes (editor specific), or null
     * @param contentInfo what the draft knows of the content (editor specific), or null
     * @param attachments the note's attachments by resource hash or file name, or null
     */
    public abstract void setRichText(String richText, Object selection, Object contentInfo,
                                     Map<String, Attachment> attachments);

    /** Shows plain text (one paragraph per line). */
    public void setSimpleText(String text) {
        setRichText(toRichText(text), (Object) null, null, null);
    }

    /** The content as rich text. */
    public abstract String getRichText();

    /** True when the note has no text and no attachment. */
    public abstract boolean isEmpty();

    // ------------------------------------------------------------------ attachments

    public abstract void addAttachment(Attachment attachment);

    /** Puts attachment in the place of oldAttachment; false when oldAttachment is not in the note. */
    public abstract boolean replaceAttachment(Attachment oldAttachment, Attachment attachment);

    /** The attachment with that file name, or null. */
    public abstract Attachment getAttachmentByFileName(String fileName);

    /** Adds a paragraph with a link to the (Google Drive) file at url. */
    public void insertDriveLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String link = TextUtils.htmlEncode(url);
        setRichText(getRichText() + "<div><a href=\"" + link + "\">" + link + "</a></div>", (Object) null, null, null);
    }

    public void setTodoHint(String hint) {
        this.todoHint = hint;
    }

    public String getTodoHint() {
        return todoHint;
    }

    // ------------------------------------------------------------------ focus

    /** Called when the note screen gives the editor the focus; editors that track it override. */
    public void onFocusGained() {
    }

    /** Moves the input focus into the editor. */
    public abstract void requestEditorFocus();

    /** Scrolls the editor's scrolling parent so that child is visible. */
    public void scrollToChild(View child, boolean immediate) {
        if (child == null) {
            return;
        }
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        child.requestRectangleOnScreen(rect, immediate);
    }

    // ------------------------------------------------------------------ native blocks

    /**
     * The native editor's blocks report edits through these (see RichTextComposerBridge); editors
     * without blocks ignore them.
     */
    public void onViewsEdited(RichViewGroup focusedView, RichViewGroup[] editedViews) {
    }

    /** The native editor's undo manager; null for editors without one. */
    public Object getEditor() {
        return null;
    }

    public void setFocussedRvg(RichViewGroup rvg) {
    }

    public void onViewClicked(RichViewGroup view) {
    }
}
