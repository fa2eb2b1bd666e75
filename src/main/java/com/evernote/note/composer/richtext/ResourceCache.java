/*
 * A process-wide singleton that stores strings in an OkHttp DiskLruCache under the app cache
 * directory, keyed by the MD5 hex of the lower-cased key. set writes a value as UTF-16 bytes
 * through an editor that is committed on success and aborted on failure. get reads the snapshot
 * back and decodes it with the same charset, and clearAll evicts every entry. getKeyHash is
 * synchronized because one MessageDigest, which is not thread-safe, is shared across callers.
 */
package com.evernote.note.composer.richtext;

import android.widget.Toast;

import com.evernote.Evernote;
import com.obnevio.evertask.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.debuglog.TaggedLogger;
import logging.Logger2;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.io.FileSystem;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import strings.StringBuilders;

public enum ResourceCache {
    INSTANCE;

    private final Logger2 LOGGER;
    private DiskLruCache lruCache;
    private MessageDigest digest;

    private ResourceCache() {
        String simpleName = ResourceCache.class.getSimpleName();
        this.LOGGER = new Logger2(simpleName, null);
        // Passes app version 1, one value slot per entry, and a cap of 4,194,304 bytes (4 MiB);
        // beyond that cap the cache evicts its least recently used entries.
        this.lruCache = new DiskLruCache(FileSystem.SYSTEM, new File(Evernote.getAppContext().getCacheDir().getAbsolutePath() + "/EditorResourceCache"), 1, 1, 4194304L, TaskRunner.INSTANCE);
        try {
            this.digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, digest stays null, and set then only logs the problem and
            // writes nothing.
            this.LOGGER.error(e, null);
        }
    }

    public synchronized String getKeyHash(String key) {
        String hash;
        // digest() resets the MessageDigest after hashing, so each call starts fresh; the key's
        // bytes use the default charset.
        this.digest.update(key.getBytes());
        byte[] hashBytes = this.digest.digest();
        StringBuilder hashString = new StringBuilder(hashBytes.length);
        for (byte hashByte : hashBytes) {
            // Masking with 255 maps a negative byte into 0 to 255. Values below 16 give a single
            // hex digit and get a leading 0 (byte 10 becomes "0a"), so the 16 MD5 bytes always
            // become 32 characters.
            hash = Integer.toHexString(hashByte & 255);
            if (hash.length() == 1) {
                hashString.append('0');
            }
            hashString.append(hash);
        }
        hash = hashString.toString();
        return hash;
    }

    public synchronized void clearAll() {
        try {
            this.lruCache.evictAll();
        } catch (Exception e) {
            // Failures are shown as a toast instead of being thrown; duration 1 is
            // Toast.LENGTH_LONG.
            Toast.makeText(Evernote.getAppContext(), R.string.error_clearing_cache, 1).show();
        }
    }

    public void set(String key, String value) throws Exception {
        // Covers the case where the constructor could not obtain the MD5 digest: the write is
        // skipped and only logged.
        if (this.lruCache == null || this.digest == null) {
            this.LOGGER.error(StringBuilders.startWith("set failed, init failed lruCache: ").append(this.lruCache).append(" digest: ").append(this.digest)
                    .toString(), null);
            return;
        }
        // Keys are lower-cased before hashing, so "A.png" and "a.png" share one entry; get does
        // the same.
        DiskLruCache.Editor writer = this.lruCache.edit(getKeyHash(key.toLowerCase()));
        BufferedSink output = Okio.buffer(writer.newSink(0));
        try {
            // Encoding with the "UTF-16" charset adds a byte-order mark, and get decodes with the
            // same charset, which removes it again.
            output.writeAll(Okio.source(new ByteArrayInputStream(value.getBytes("UTF-16"))));
            output.flush();
            output.close();
        } catch (Exception e) {
            // abort runs in finally, so the edit is released even if close also throws; when close
            // succeeds, the write error is rethrown.
            try {
                output.close();
            } finally {
                writer.abort();
            }
            throw e;
        }
        // Committing only after a successful write and close is what makes the entry visible to
        // get.
        writer.commit();
    }

    public String get(String key) throws Exception {
        // The snapshot is null when no committed entry exists for the hashed key;
        // try-with-resources closes it on every return path.
        try (DiskLruCache.Snapshot snapshot = this.lruCache.get(getKeyHash(key.toLowerCase()))) {
            // A missing entry and a zero-length value both come back as null.
            if (snapshot == null || snapshot.getLength(0) <= 0L) {
                return null;
            }
            Buffer buffer = new Buffer();
            Okio.buffer(snapshot.getSource(0)).readAll(buffer);
            TaggedLogger.logWithTag(this.LOGGER, "cache for url: " + key);
            return new String(buffer.readByteArray(), "UTF-16");
        }
    }
}
