package com.evernote.messaging.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evernote.help.HelpRequest;
import com.evernote.messaging.ThreadInfo2;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.bubblefield.BubbleField;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

import app.auth.ContactType;

/**
 * The "to" field of the chat and sharing screens: the chosen recipients as bubbles followed by a
 * text input. Typed text becomes a recipient (an email address, or a phone number / name) when the
 * user presses enter, next or done, types a separator (comma, semicolon, new line) or leaves the
 * field. A tap on a bubble selects it (its close button then removes it); delete on an empty input
 * hides the "more" bubble first, then removes the last recipient.
 * <p>
 * The host (chat or sharing screen) hears the changes through its {@link ActivityInterface}.
 */
public class RecipientField extends RelativeLayout {

    /** Which screen the field serves: adding people to a chat, or sharing a note or notebook. */
    public enum Mode {
        MESSAGE,
        SHARING
    }

    /**
     * Callbacks of the screen that hosts the field; each screen overrides those it acts on.
     */
    public interface ActivityInterface {
        default void onRecipientsChanged(List<RecipientItem> recipients) {
            onRecipientsResolved(recipients);
        }

        /** The recipients now in the field (bubbles made from the typed text included). */
        default void onRecipientsResolved(List<RecipientItem> recipients) {
        }

        /** The typed, not yet resolved, text changed. */
        default void onRecipientTextChanged() {
        }

        default void onRecipientAdded(RecipientItem recipient) {
        }

        default void onRecipientRemoved(RecipientItem recipient) {
        }

        default void onRecipientsCleared() {
        }

        /** The input gained or lost focus. */
        default void onFocusChanged(boolean hasFocus) {
        }

        default void onRecipientFieldFocusChanged(boolean focused) {
        }

        default void onVisibilityChanged(boolean visible) {
        }

        default void onThreadInfoUpdated(ThreadInfo2 threadInfo) {
        }

        /** The list of suggested people / chats under the field was shown or hidden. */
        default void onSuggestionsVisibilityChanged(boolean visible) {
        }

        /** An existing chat was picked from the suggestions. */
        default void onThreadSelected(ThreadInfo2 thread) {
        }
    }

    /** The chat screen's listener: the same callbacks. */
    public interface RecipientFieldListener extends ActivityInterface {
    }

    final BubbleField<RecipientItem> bubbleField;
    final List<RecipientItem> recipients = new ArrayList<>();
    /** Set when a delete press or typing hid the "more" bubble. */
    boolean endBubbleHidden;
    /** The host's own watcher of the typed text (addTextWatcher). */
    TextWatcher textWatcher;
    /** Asks for help (suggestions) with the typed text, when a screen sets one. */
    HelpRequest<String> helpRequest;

    private final LinearLayout topLayout;
    private ActivityInterface activityInterface;
    private Mode mode = Mode.MESSAGE;
    private String typedText = "";
    private String contextGuid;
    private View anchorView;
    private List<ThreadInfo2> threadSuggestions = new ArrayList<>();

    public RecipientField(Context context) {
        this(context, null);
    }

    public RecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
        topLayout = new LinearLayout(context);
        topLayout.setId(R.id.top_layout);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(topLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bubbleField = new BubbleField<>(context);
        topLayout.addView(bubbleField, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        EditText editText = bubbleField.getEditText();
        editText.addTextChangedListener(new RecipientTextWatcher(this));
        editText.setOnKeyListener(new RecipientKeyListener(this));
        editText.setOnEditorActionListener(new RecipientEditorActionListener(this));
        editText.setOnFocusChangeListener(new RecipientFocusListener(this));
        bubbleField.setBubbleActionListener(new RecipientBubbleListener(this));
    }

    public void setActivityInterface(ActivityInterface activityInterface) {
        this.activityInterface = activityInterface;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void addTextWatcher(TextWatcher watcher) {
        this.textWatcher = watcher;
    }

    public void setHelpRequest(HelpRequest<String> helpRequest) {
        this.helpRequest = helpRequest;
    }

    public void setImeOptions(int imeOptions) {
        bubbleField.getEditText().setImeOptions(imeOptions);
    }

    /** The note or notebook the recipients are chosen for (suggestions may depend on it). */
    public void setContextGuid(String guid) {
        this.contextGuid = guid;
    }

    public String getContextGuid() {
        return contextGuid;
    }

    /** The view a suggestion list opens under. */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public View getAnchorView() {
        return anchorView != null ? anchorView : this;
    }

    /** A copy of the chosen recipients, in the order they were added. */
    public List<RecipientItem> getRecipients() {
        return new ArrayList<>(recipients);
    }

    public List<RecipientItem> getRecipientItems() {
        return getRecipients();
    }

    /** The text typed after the bubbles, trimmed. */
    public String getTypedText() {
        return typedText.trim();
    }

    /** The user's existing chats, offered while typing (see {@link #getThreadSuggestions}). */
    public void setSuggestions(List<ThreadInfo2> threads) {
        threadSuggestions = threads == null ? new ArrayList<ThreadInfo2>() : new ArrayList<>(threads);
    }

    /** The existing chats whose name contains the text (case-insensitive); all of them for empty text. */
    public List<ThreadInfo2> getThreadSuggestions(String text) {
        List<ThreadInfo2> out = new ArrayList<>();
        String needle = text == null ? "" : text.trim().toLowerCase(java.util.Locale.getDefault());
        for (ThreadInfo2 thread : threadSuggestions) {
            String name = thread.name == null ? "" : thread.name.toLowerCase(java.util.Locale.getDefault());
            if (needle.isEmpty() || name.contains(needle)) {
                out.add(thread);
            }
        }
        return out;
    }

    public void setRecipients(List<RecipientItem> newRecipients) {
        recipients.clear();
        if (newRecipients != null) {
            for (RecipientItem item : newRecipients) {
                if (item != null && !recipients.contains(item)) {
                    recipients.add(item);
                }
            }
        }
        refreshBubbles();
        notifyChanged();
    }

    public void addRecipient(RecipientItem item) {
        if (item == null || recipients.contains(item)) {
            return;
        }
        recipients.add(item);
        refreshBubbles();
        if (activityInterface != null) {
            activityInterface.onRecipientAdded(item);
        }
        notifyChanged();
    }

    public void removeRecipient(RecipientItem item) {
        if (item == null || !recipients.remove(item)) {
            return;
        }
        refreshBubbles();
        if (activityInterface != null) {
            activityInterface.onRecipientRemoved(item);
        }
        notifyChanged();
    }

    /** Turns the typed text into a recipient, if there is any. */
    public void commitTypedText() {
        String text = getTypedText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        bubbleField.getEditText().setText(null);
        addRecipient(fromTypedText(text));
    }

    /** Contacts changed: the bubbles are drawn again from the recipients' current data. */
    public void reloadContacts() {
        refreshBubbles();
    }

    void commitRecipient() {
        commitTypedText();
    }

    /** Enter, next or done on the keyboard. */
    void submit() {
        commitTypedText();
    }

    /** Puts every bubble back to its normal (unselected) look. */
    void clearSelection() {
        refreshBubbles();
    }

    void updateText(Editable text) {
        typedText = text == null ? "" : text.toString();
    }

    /**
     * Takes the input over when it ends with a separator: the text before it becomes a recipient.
     * With force, any text is taken. True when the input was consumed.
     */
    boolean consumeInput(String text, boolean force) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        char last = text.charAt(text.length() - 1);
        boolean separator = last == ',' || last == ';' || last == '\n';
        if (!separator && !force) {
            return false;
        }
        String value = separator ? text.substring(0, text.length() - 1).trim() : text.trim();
        typedText = "";
        bubbleField.getEditText().setText(null);
        if (!TextUtils.isEmpty(value)) {
            addRecipient(fromTypedText(value));
        }
        return true;
    }

    void onFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            commitTypedText();
        }
        if (activityInterface != null) {
            activityInterface.onFocusChanged(hasFocus);
            activityInterface.onRecipientFieldFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && activityInterface != null) {
            activityInterface.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    private void refreshBubbles() {
        endBubbleHidden = false;
        bubbleField.setItems(recipients);
    }

    private void notifyChanged() {
        if (activityInterface == null) {
            return;
        }
        activityInterface.onRecipientsChanged(getRecipients());
        if (recipients.isEmpty()) {
            activityInterface.onRecipientsCleared();
        }
    }

    /** A recipient typed by hand: an email address, a phone number, or else a name. */
    private static RecipientItem fromTypedText(String text) {
        ContactType type;
        if (text.contains("@")) {
            type = ContactType.EMAIL;
        } else if (text.matches("\\+?[0-9 ()-]{5,}")) {
            type = ContactType.SMS;
        } else {
            type = ContactType.EVERNOTE;
        }
        return new RecipientItem(null, text, text, type);
    }
}
