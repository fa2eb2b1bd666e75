package com.evernote.android.edam.note.repair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.BaseAccount;
import com.evernote.provider.FileHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Mends a note whose content (ENML) is corrupted, the two ways the repair dialog offers:
 * back to the last version on the service, or down to its plain text.
 */
public final class NoteHealer {

    private NoteHealer() {
    }

    /**
     * Drops the local content of the note and downloads the service's version again.
     *
     * @param inBusiness   whether the note lives in a linked (business) notebook
     * @param notebookGuid the note's notebook, only for the log
     * @throws IOException when the download fails
     */
    public static void healNote(@NonNull BaseAccount account, @NonNull String guid, boolean inBusiness,
                                @Nullable String notebookGuid) throws IOException {
        FileHelper fileHelper = account.fileHelper();
        File content = new File(fileHelper.getContentPath(guid, inBusiness, false, false));
        File backup = new File(content.getPath() + ".bak");
        boolean backedUp = content.exists();
        if (backedUp && !content.renameTo(backup)) {
            throw new IOException("cannot drop the corrupted content of " + guid);
        }
        boolean downloaded = false;
        try {
            downloaded = inBusiness ? fileHelper.downloadLinkedNote(guid) : fileHelper.downloadNote(guid, false);
        } finally {
            if (backedUp) {
                if (downloaded) {
                    backup.delete();
                } else {
                    content.delete();
                    backup.renameTo(content);
                }
            }
        }
        if (!downloaded) {
            throw new FileNotFoundException("could not download note " + guid + " (notebook " + notebookGuid + ")");
        }
    }

    /**
     * Rewrites the note's content as plain text: every paragraph of its text becomes a div of a new,
     * valid ENML document (attachments and formatting are dropped).
     *
     * @throws IOException when the content cannot be read or written
     */
    public static void healNoteForAccount(@NonNull BaseAccount account, @NonNull String guid, boolean inBusiness)
            throws IOException {
        FileHelper fileHelper = account.fileHelper();
        File content = new File(fileHelper.getContentPath(guid, inBusiness, false, false));
        if (!content.exists()) {
            throw new FileNotFoundException("no content for note " + guid);
        }
        String text;
        try (InputStream in = new FileInputStream(content)) {
            Document document = Jsoup.parse(in, "UTF-8", "", Parser.xmlParser());
            document.outputSettings().prettyPrint(false);
            // Block ends become line breaks before the text is taken.
            document.select("br").append("\uE000");
            document.select("div, p, li, h1, h2, h3, h4, h5, h6, tr, blockquote, pre").append("\uE000");
            text = document.text().replace("\uE000", "\n");
        }
        StringBuilder enml = new StringBuilder(EnmlRepairer.XML_HEADER).append(EnmlRepairer.DOCTYPE).append("<en-note>");
        for (String line : text.split("\n", -1)) {
            String trimmed = line.trim();
            enml.append("<div>");
            if (trimmed.isEmpty()) {
                enml.append("<br/>");
            } else {
                enml.append(trimmed
                        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            }
            enml.append("</div>");
        }
        enml.append("</en-note>");

        File plain = new File(content.getPath() + ".plain");
        try (OutputStream out = new FileOutputStream(plain)) {
            out.write(enml.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (!plain.renameTo(content)) {
            plain.delete();
            throw new IOException("cannot replace the content of " + guid);
        }
    }
}
