/*
 * Builds a contact note as ENML-style HTML by loading a raw template resource and replacing its
 * HTML-comment placeholders with escaped contact fields. renderNote drives the work, calling
 * buildItems and buildStringItems for repeated rows, buildProfileLink for profile URLs and
 * buildContextLabel for the grey label column of every row. The template must load first, or a
 * FileNotFoundException ends the call. The first non-empty address becomes a map link, while later
 * addresses, extra lines and the note text collect in a body buffer that fills the note-body
 * placeholder last.
 */
package app.tortavex;

import android.content.Context;
import android.text.TextUtils;

import com.obnevio.evertask.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

public class EnmlGenerator {
    /**
     * Returns an empty string for null entries. Each value is HTML-escaped, and an empty label
     * falls back to type_text; for example, an unlabelled phone gets the label phone.
     */
    protected String buildItems(ArrayList<LabeledValue> entries, String detailHtmlTemplate, int type, String type_text) {
        StringBuilder sb = new StringBuilder();
        if (entries != null) {
            for (LabeledValue entry : entries) {
                String name = TextUtils.htmlEncode(entry.value);
                String labelText = entry.label;
                if (TextUtils.isEmpty(labelText)) {
                    labelText = type_text;
                }
                sb.append("<div style=\"float: left; clear: left; min-width: 400px;overflow:hidden; _overflow:visible; zoom:1;\">");
                sb.append("<div style=\"margin: 0;padding: 0;text-align: left;overflow:hidden; _overflow:visible; zoom:1;margin-bottom:6px;\">");
                // The phone template (type 2) has two %s slots, label and value. The others have
                // three, with the value used as both link target and link text.
                if (type == 2) {
                    sb.append(String.format(detailHtmlTemplate, buildContextLabel(TextUtils.htmlEncode(labelText)), name));
                } else {
                    sb.append(String.format(detailHtmlTemplate, buildContextLabel(TextUtils.htmlEncode(labelText)), name, name));
                }
                sb.append("</div>");
                sb.append("</div>");
            }
        }
        return sb.toString();
    }

    /**
     * Returns an empty string for a null or empty list or an empty type_text, and skips empty
     * strings. Labels stay null, so every row falls back to type_text.
     */
    protected String buildStringItems(ArrayList<String> entries, String detailHtmlTemplate, int type, String type_text) {
        if (entries == null || entries.size() == 0 || TextUtils.isEmpty(type_text)) {
            return "";
        }
        ArrayList<LabeledValue> list = new ArrayList<>();
        for (String entry : entries) {
            if (!TextUtils.isEmpty(entry)) {
                LabeledValue data = new LabeledValue();
                data.value = entry;
                list.add(data);
            }
        }
        return buildItems(list, detailHtmlTemplate, type, type_text);
    }

    /**
     * The URL is escaped once and used as the href, the link text is always View Profile, and the
     * label goes unescaped to buildContextLabel.
     */
    protected String buildProfileLink(String url, String label) {
        String profileUrl = TextUtils.htmlEncode(url);
        return "<div style=\"float: left; clear: left; min-width: 400px;overflow:hidden; _overflow:visible; zoom:1;\"><div style=\"margin: 0;padding: 0;text-align: left;overflow:hidden; _overflow:visible; zoom:1;margin-bottom:6px;\">" + String.format("<div style=\"x-evernote:linkedin;-evernote-editable:linkedin;word-wrap: break-word;\">%s<div style=\"x-evernote:value;\"><a href=\"%s\">%s</a></div></div>", buildContextLabel(label), profileUrl, "View Profile") + "</div></div>";
    }

    /**
     * Throws FileNotFoundException when the template cannot be read or is empty; other read errors
     * are swallowed. Placeholders whose data is empty are left in place as HTML comments, except
     * title and organization, which become &nbsp;.
     */
    public String renderNote(Context context, ContactInfo contactInfo) throws FileNotFoundException {
        String html_template = null;
        String displayName = contactInfo.displayName;
        ArrayList<LabeledValue> emails = contactInfo.emails;
        ArrayList<LabeledValue> phones = contactInfo.phones;
        ArrayList<String> twittes = contactInfo.twitters;
        ArrayList<String> weiboes = contactInfo.weibos;
        ArrayList<LabeledValue> addresses = contactInfo.addresses;
        ArrayList<LabeledValue> comments = contactInfo.extraLines;
        StringBuilder bodyTmp = new StringBuilder();
        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.edam_contact_note_template);
            if (inputStream != null) {
                try {
                    // With the \A delimiter the whole stream is one token; an empty stream makes
                    // next() throw, which is caught and leaves html_template null.
                    String tmp = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
                    if (!TextUtils.isEmpty(tmp)) {
                        html_template = tmp;
                    }
                } catch (Exception e) {
                } finally {
                    // Closing happens in finally; an exception from close is caught by the outer
                    // handler, and any template already read is kept.
                    inputStream.close();
                }
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(html_template)) {
            throw new FileNotFoundException();
        }
        if (!TextUtils.isEmpty(displayName)) {
            html_template = html_template.replace("<!--x-evernote:display-as-->", TextUtils.htmlEncode(displayName));
        }
        // Emails, Twitter and Weibo handles use type 3, so each value fills both the href
        // (mailto:, or the profile URL) and the link text; phones use type 2 and appear as plain
        // text.
        String html = html_template.replace("<!--x-evernote:emails-->", buildItems(emails, "<div style=\"x-evernote:email; -evernote-editable:email; word-wrap: break-word;\">%s<div style=\"x-evernote:value; color: #6f6f6f;\"><a href=\"mailto:%s\">%s</a></div></div>", 3, "email")).replace("<!--x-evernote:phones-->", buildItems(phones, "<div style=\"x-evernote:phone; -evernote-editable:phone; word-wrap: break-word;\">%s<span style=\"x-evernote:value; color: #6f6f6f;\">%s</span></div>", 2, "phone")).replace("<!--x-evernote:twitters-->", buildStringItems(twittes, "<div style=\"x-evernote:twitter; -evernote-editable:twitter; word-wrap: break-word;\">%s<div style=\"x-evernote:value; color: #6f6f6f;\"><a href=\"http://twitter.com/%s\">%s</a></div></div>", 3, "Twitter")).replace("<!--x-evernote:weibos-->", buildStringItems(weiboes, "<div style=\"x-evernote:weibo; -evernote-editable:weibo; word-wrap: break-word;\">%s<div style=\"x-evernote:value; color: #6f6f6f;\"><a href=\"http://www.weibo.com/%s\">%s</a></div></div>", 3, "Weibo"));
        if (addresses != null) {
            // i counts only non-empty addresses, so the first non-empty one becomes the map link
            // even when empty ones come before it.
            int i = 0;
            Iterator<LabeledValue> it = addresses.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String address = it.next().value;
                if (!TextUtils.isEmpty(address)) {
                    if (i == 0) {
                        StringBuilder tmp_html = new StringBuilder();
                        String address_encoded = TextUtils.htmlEncode(address);
                        tmp_html.append("<div style=\"float: left; clear: left; min-width: 400px;overflow:hidden; _overflow:visible; zoom:1;\">").append("<div style=\"margin: 0;padding: 0;text-align: left;overflow:hidden; _overflow:visible; zoom:1;margin-bottom:6px;\">");
                        Object[] formatArgs = new Object[3];
                        formatArgs[0] = buildContextLabel("Address");
                        // Newlines become spaces before the query is built. For example, 1
                        // Main\n\nSt becomes 1  Main  St, then 1 Main St after collapsing, then
                        // 1+Main+St after URL encoding.
                        String mapQuery = address.replace("\n", " ");
                        // Collapse runs of spaces until the length stops changing.
                        int len1 = mapQuery.length();
                        // Each pass replaces non-overlapping pairs of spaces, which roughly halves
                        // every run: four spaces become two, then one. The loop ends on the first
                        // pass that leaves the length unchanged.
                        while (true) {
                            mapQuery = mapQuery.replace("  ", " ");
                            int len2 = mapQuery.length();
                            if (len1 == len2) {
                                break;
                            }
                            len1 = len2;
                        }
                        // UTF-8 is supported on every Java platform, so the encoding call always
                        // has a charset to use.
                        try {
                            mapQuery = URLEncoder.encode(mapQuery, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        // The finished URL is HTML-escaped as well, because it is placed inside an
                        // href attribute.
                        formatArgs[1] = TextUtils.htmlEncode(String.format("%s%s", "http://maps.google.com/?q=", mapQuery));
                        formatArgs[2] = address_encoded;
                        html = html.replace("<!--x-evernote:place-address-->", tmp_html.append(String.format("<div style=\"x-evernote:address;-evernote-editable:address;\">%s<div style=\"x-evernote:value;\"><a href=\"%s\">%s</a></div></div>", formatArgs)).append("</div>").append("</div>").toString());
                    } else {
                        // Later addresses are trimmed, escaped and added to the body one per line.
                        bodyTmp.append(TextUtils.htmlEncode(address.trim()) + "\n");
                    }
                    i++;
                }
            }
        }
        String url = contactInfo.linkedin;
        if (!TextUtils.isEmpty(url)) {
            html = html.replace("<!--x-evernote:linkedin-->", buildProfileLink(url, "LinkedIn"));
        }
        String facebookUrl = contactInfo.facebook;
        if (!TextUtils.isEmpty(facebookUrl)) {
            html = html.replace("<!--x-evernote:facebook-->", buildProfileLink(facebookUrl, "Facebook"));
        }
        String hash = contactInfo.profileImage;
        String style = "width:80px;height:80px;-webkit-border-radius:3px;-moz-border-radius:3px;border-radius: 3px;box-shadow:0 1px 3px rgba(0,0,0,.6);margin-left:10px;";
        String enmedia_tag = "";
        // A non-empty hash becomes an 80px en-media image; otherwise a 130px blank block fills the
        // profile image slot.
        if (!TextUtils.isEmpty(hash) && hash != null) {
            enmedia_tag = enmedia_tag + String.format("<en-media style=\"%s\" hash=\"%s\" type=\"%s\" />", style, hash, "image/jpeg");
        } else {
            enmedia_tag = enmedia_tag + "<div style=\"width:130px; height: 130px; display:block;\">&nbsp;</div>";
        }
        html = html.replace("<!--x-evernote:profile-image-->", enmedia_tag);
        String title = contactInfo.title;
        // An empty title or organization becomes &nbsp;, so these two placeholders never survive
        // into the output.
        if (!TextUtils.isEmpty(title)) {
            html = html.replace("<!--x-evernote:contact-title-->", TextUtils.htmlEncode(title));
        } else {
            html = html.replace("<!--x-evernote:contact-title-->", "&nbsp;");
        }
        String org = contactInfo.organization;
        if (!TextUtils.isEmpty(org)) {
            html = html.replace("<!--x-evernote:contact-org-->", TextUtils.htmlEncode(org));
        } else {
            html = html.replace("<!--x-evernote:contact-org-->", "&nbsp;");
        }
        StringBuilder cards = new StringBuilder();
        ArrayList<String> cardHashes = contactInfo.attachmentImages;
        String mimeType = "image/jpeg";
        if (cardHashes != null && cardHashes.size() > 0) {
            for (String cardHash : contactInfo.attachmentImages) {
                if (!TextUtils.isEmpty(cardHash)) {
                    // %% in the format string yields a literal %, so the widths come out as 93%
                    // and 3.5%. Empty hashes are skipped.
                    cards.append(String.format("<div style=\"x-evernote:card-image;width: 500px; height:auto; padding: 20px; margin-bottom: 20px;\"><en-media style=\"width: 93%%;height:auto;margin-left: 3.5%%;\" hash=\"%s\" type=\"%s\"/></div>", cardHash, mimeType));
                }
            }
        }
        String htmlWithAttachments = html.replace("<!--x-evernote:attachments-->", cards.toString());
        if (comments != null) {
            // A blank line separates the extra lines from any address text already in the body.
            if (bodyTmp.length() > 0) {
                bodyTmp.append("\n");
            }
            Iterator<LabeledValue> it = comments.iterator();
            while (it.hasNext()) {
                String c = it.next().value;
                if (!TextUtils.isEmpty(c)) {
                    bodyTmp.append(TextUtils.htmlEncode(c.trim()) + "\n");
                }
            }
        }
        String d = contactInfo.note;
        if (!TextUtils.isEmpty(d)) {
            // When the body already has content, a ---- line separates it from the note text.
            if (bodyTmp.length() > 0) {
                bodyTmp.append("\n----\n\n");
            }
            bodyTmp.append(TextUtils.htmlEncode(d.trim()));
        }
        // The body is trimmed, and every newline becomes <br />. For example, 12 Elm St\n\nhello
        // becomes 12 Elm St<br /><br />hello.
        return htmlWithAttachments.replace("<!--x-evernote:note-body-->", bodyTmp.toString().trim().replace("\n", "<br />"));
    }

    /**
     * Null becomes an empty label. The lower-cased label is used as the context name and the label
     * as given as the visible text, inside a 77px left column. buildItems passes an already
     * escaped label, while buildProfileLink passes a fixed name.
     */
    protected String buildContextLabel(String label) {
        if (label == null) {
            label = "";
        }
        return String.format("%s<span style=\"x-evernote:context;-evernote-context-name:%s\">%s</span>%s", "<div style=\"float: left;margin: 0;padding: 0;width: 77px;text-align: left;\"><p style=\"margin:0;padding:0;\"><span style=\"-webkit-appearance: none;border: none;color: #aaaaaa;font-size: 14px;font-family: Helvetica;\">", label.toLowerCase(), label, "</span></p></div>");
    }
}
