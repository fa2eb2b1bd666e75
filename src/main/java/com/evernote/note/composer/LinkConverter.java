package com.evernote.note.composer;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.NoteHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.space.LinkUtils;

/**
 * Turns the links in pasted text into link spans for the note editor: web and app links become
 * URLSpans over their text; a link to a note of the account is written in the app's note-link
 * form and shown as the note's title.
 */
public class LinkConverter {

    private static final Pattern LINK = Pattern.compile(
            "(https?://\\S+|evernote:///\\S+|obnevio://\\S+|evertask://\\S+)", Pattern.CASE_INSENSITIVE);

    private final BaseAccount account;

    public LinkConverter(BaseAccount account) {
        this.account = account;
    }

    /**
     * The text with a URLSpan over each link. Reads note titles from the database: call it off the
     * main thread.
     */
    public SpannableStringBuilder convert(CharSequence text) throws Exception {
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (text == null) {
            return result;
        }
        Matcher m = LINK.matcher(text);
        int last = 0;
        while (m.find()) {
            result.append(text.subSequence(last, m.start()));
            String url = m.group(1);
            String noteLink = LinkUtils.convertLink(account, url);
            String target = noteLink != null ? noteLink : url;
            String label = url;
            if (noteLink != null) {
                String title = noteTitle(Uri.parse(noteLink));
                if (!TextUtils.isEmpty(title)) {
                    label = title;
                }
            }
            int start = result.length();
            result.append(label);
            result.setSpan(new URLSpan(target), start, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = m.end();
        }
        result.append(text.subSequence(last, text.length()));
        return result;
    }

    /** The title of the account's note the link points at, or null when it is not found. */
    private String noteTitle(Uri link) {
        if (account == null) {
            return null;
        }
        String guid = LinkUtils.parseLinkValue(link);
        if (guid == null) {
            return null;
        }
        try {
            NoteHelper helper = account.noteHelper();
            return helper.getNoteTitle(guid, helper.isLinkedNote(guid));
        } catch (Exception e) {
            return null;
        }
    }
}
