/*
 * Looks up resource and note data through the account's content provider and note files. The
 * single-value lookups each query one column, read the first row and close the cursor in a finally
 * block, returning null when no row exists. readStringSet collects the resource hashes referenced
 * in a note's ENML, and getDraftResources turns such hashes into a provider query scoped to one
 * note.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.edam.EdamClients;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;

import query.StringConverter;
import app.tortavex.EnmlConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResourceUtils {

    /**
     * Appends the resource guid to the linked or local resources URI and reads note_guid from the
     * first row; the finally block closes the cursor even after the early return.
     */
    public static String getNoteGuidForResource(final BaseAccount account, final String resourceGuid, boolean isLinkedNotebook) {
        Cursor cursor = null;
        try {
            if (isLinkedNotebook) {
                Uri uri = Uri.parse(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI + "/" + resourceGuid);
                cursor = account.provider().query(uri, new String[]{"note_guid"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } else {
                Uri uri = Uri.parse(ProviderContract.ResourcesUris.RESOURCES_URI + "/" + resourceGuid);
                cursor = account.provider().query(uri, new String[]{"note_guid"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    public static String getFileName(final BaseAccount account, Uri uri) {
        final Cursor cursor = account.provider().query(uri, new String[]{"filename"},
                null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns null without querying when there is no account; the user id is stripped from the URI
     * before the query, and the stored hash blob is turned into a string by
     * EdamClients.hashToString.
     */
    public static String getResourceHash(final BaseAccount account, final Uri uri) {
        if (account == null) {
            return null;
        }
        final Uri strippedUri = ProviderContract.stripUserId(uri);
        final Cursor cursor = account.provider().query(strippedUri, new String[]{"hash"},
                null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return EdamClients.hashToString(cursor.getBlob(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Opens the note's ENML stream and collects every hash the converter extracts, so a hash used
     * twice appears once. Closing the reader also closes the underlying stream; if opening the
     * stream throws, the reader is still null and nothing is closed.
     */
    public static Set<String> readStringSet(BaseAccount account, String noteGuid, boolean isLinked) throws IOException {
        Set<String> hashes = new HashSet<>();
        Reader reader = null;
        try {
            InputStream inputStream = account.fileHelper().openEnmlStream(noteGuid, isLinked);
            reader = new InputStreamReader(inputStream);
            hashes.addAll(new EnmlConverter().extractHashes(reader));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return hashes;
    }

    public static List<DraftResource> getDraftResources(BaseAccount account, String noteGuid,
                                                        boolean isLinked, List<String> hashes,
                                                        StringConverter<DraftResource> converter) {
        // An empty hash list returns an empty list without touching the provider.
        if (hashes.isEmpty()) {
            return Collections.emptyList();
        }

        Uri resourcesUri = isLinked ? ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI : ProviderContract.ResourcesUris.RESOURCES_URI;
        int count = hashes.size();
        if (count == 0) {
            throw new IllegalArgumentException("Cannot query for 0 elements");
        }
        // one placeholder per hash
        String hashClause = count == 1 ? " = ?"
                : " IN (" + TextUtils.join(",", Collections.nCopies(count, "?")) + ")";
        // For three hashes the selection becomes "note_guid = ? and lower(hex(hash))  IN (?,?,?)",
        // while a single hash uses " = ?" instead. Because the stored hash is hex-encoded and
        // lowercased before comparing, the given hashes must be lowercase hex strings to match.
        String selection = String.format("%s = ? and lower(hex(%s)) %s",
                "note_guid", "hash", hashClause);

        // Argument order must follow the placeholders: the note guid first, then the hashes in
        // list order.
        List<String> selectionArgs = new ArrayList<>(count + 1);
        selectionArgs.add(noteGuid);
        selectionArgs.addAll(hashes);

        return ProviderQueries.uriQuery(resourcesUri)
                .where(selection)
                .whereArgs(selectionArgs)
                .execute(account)
                .list(converter);
    }
}
