/*
 * Gives the note, draft and sync code blocking java.io helpers that run on the calling thread.
 * Copies go through copyToFile for streams and through the copyFile and copyDirectory pair, which
 * call each other to walk a tree. copyOrMove, updateDigest and computeMd5 share a caller-supplied
 * buffer, MessageDigest and InterruptFlag, visit children in sorted order so a hash of a tree is
 * repeatable, and check the flag between buffers. Size, name and hash lookups on URIs treat the
 * file scheme as a plain path and ask the ContentResolver otherwise. The class holds no state
 * beyond constants.
 */
package com.evernote.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers shared by the note, draft, storage and sync code: copying, moving, deleting,
 * reading and writing files, and sizes and MD5 hashes of files and content URIs.
 */
public final class FileUtils2 {
    private static final String TAG = "FileUtils2";
    /**
     * Size of the byte buffers in the copy, size and hash loops; readFully uses its own 4096-char
     * buffer.
     */
    private static final int BUFFER_SIZE = 8192;

    /** Flags passed to readFully when the caller has no special needs. */
    public static final int DEFAULT_FLAGS = 0;

    private FileUtils2() {
    }

    /** Set by another thread to stop a long copy or hash between two buffers. */
    public static class InterruptFlag {
        /**
         * volatile so a flag set by another thread is seen by the loop checking it, without
         * locking.
         */
        private volatile boolean interrupted;

        public InterruptFlag(boolean interrupted) {
            this.interrupted = interrupted;
        }

        public boolean isInterrupted() {
            return interrupted;
        }

        public void setInterrupted(boolean interrupted) {
            this.interrupted = interrupted;
        }
    }

    /** Thrown when an {@link InterruptFlag} stops an operation. */
    public static class InterruptedOperationException extends IOException {
        /**
         * Extends IOException so a stop passes through copyOrMove, updateDigest and computeMd5,
         * which declare IOException, without changing their signatures; callers tell it apart from
         * a real I/O error by its type.
         */
        public InterruptedOperationException(String message) {
            super(message);
        }
    }

    /** The length and MD5 hash of a file or of encoded text. */
    public static class Hashed extends android.util.Pair<Long, byte[]> {
        /**
         * first holds the byte count and second the 16-byte MD5 digest.
         */
        public Hashed(long length, byte[] hash) {
            super(length, hash);
        }

        public long getLength() {
            return first;
        }

        public byte[] getHash() {
            return second;
        }

        /**
         * Like getValue and getContent, returns the digest, not the file's bytes.
         */
        public byte[] getData() {
            return second;
        }

        public byte[] getValue() {
            return second;
        }

        public byte[] getContent() {
            return second;
        }
    }

    /** Bytes read for hashing (see {@link #encode(String)}). */
    public static class Encoded {
        private final byte[] bytes;

        /**
         * Package-private: only encode builds one, holding the array it was given.
         */
        Encoded(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getValue() {
            return bytes;
        }
    }

    private static void checkInterrupt(InterruptFlag flag) throws InterruptedOperationException {
        // A null flag never stops the work.
        if (flag != null && flag.isInterrupted()) {
            throw new InterruptedOperationException("operation interrupted");
        }
    }

    private static MessageDigest md5() {
        try {
            // Every Java platform must provide MD5, so the checked exception becomes an unchecked
            // one and callers need not declare it.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ----------------------------- streams -----------------------------

    /** Copies the stream into the file, closing the stream; returns the number of bytes copied. */
    public static long copyToFile(InputStream in, File dst) throws IOException {
        if (in == null) {
            // Fails before dst is opened, so a resolver that returned no stream leaves any
            // existing file as it was.
            throw new IOException("no input stream for " + dst);
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the directories are still missing, the
            // FileOutputStream below throws FileNotFoundException.
            parent.mkdirs();
        }
        long total = 0;
        // The caller's stream is closed here too, even on failure, so it can't be reused; an
        // existing dst is truncated and overwritten.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                // A long total keeps counting past 2 GB, where an int would overflow.
                total += n;
            }
        }
        return total;
    }

    public static long copyStreamToFile(InputStream in, File dst) throws IOException {
        return copyToFile(in, dst);
    }

    public static long copy(InputStream in, File dst) throws IOException {
        return copyToFile(in, dst);
    }

    public static void copy(File src, File dst) throws IOException {
        copyFile(src, dst);
    }

    /** Copies a file, or a directory with all it holds. */
    public static void copyFile(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // copyFile and copyDirectory call each other: a directory is handed over there, and
            // each child comes back through copyFile, so a whole tree is copied depth-first.
            copyDirectory(src, dst);
            return;
        }
        copyToFile(new FileInputStream(src), dst);
        // Copies the source's modification time after the bytes are written, since writing sets it
        // to now; deleteOlderThan and date-sorted listings read these times.
        dst.setLastModified(src.lastModified());
    }

    public static void copyFileByPath(String src, String dst) throws IOException {
        copyFile(new File(src), new File(dst));
    }

    public static void copyDirectory(File src, File dst) throws IOException {
        if (!src.isDirectory()) {
            copyFile(src, dst);
            return;
        }
        if (!dst.exists() && !dst.mkdirs()) {
            // An existing dst directory is reused, and files already in it that src lacks stay in
            // place.
            throw new IOException("could not create " + dst);
        }
        // A null listing (unreadable directory or I/O error) copies nothing and does not throw.
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                copyFile(child, new File(dst, child.getName()));
            }
        }
    }

    /**
     * Copies the files of srcDir that the filter accepts into dstDir; sub-directories too when
     * recursive is set.
     */
    public static void copyFiles(File srcDir, FilenameFilter filter, boolean recursive, File dstDir) throws IOException {
        // The filter chooses among srcDir's direct children only; a chosen sub-directory is then
        // copied whole through copyFile, without the filter. Returns quietly when srcDir can't be
        // listed.
        File[] children = srcDir.listFiles(filter);
        if (children == null) {
            return;
        }
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }
        for (File child : children) {
            if (child.isDirectory() && !recursive) {
                continue;
            }
            copyFile(child, new File(dstDir, child.getName()));
        }
    }

    public static void copyFiles(File srcDir, FilenameFilter filter, boolean recursive, String dstDir) throws IOException {
        copyFiles(srcDir, filter, recursive, new File(dstDir));
    }

    public static long copyUriToFile(Context context, Uri uri, File dst) throws IOException {
        return copyToFile(context.getContentResolver().openInputStream(uri), dst);
    }

    /**
     * Copies (or moves) src into dst; the bytes written are fed to md5 when given. The flag is
     * checked between buffers.
     */
    public static void copyOrMove(File src, File dst, byte[] buffer, MessageDigest md5,
                                  InterruptFlag interruptFlag, boolean recursive, boolean move) throws IOException {
        // Checked once per file or directory entered, and again for every buffer in the copy loop
        // below.
        checkInterrupt(interruptFlag);
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) {
                throw new IOException("could not create " + dst);
            }
            File[] children = src.listFiles();
            if (children != null) {
                // Sorting fixes the order in which file bytes reach md5, so the same tree gives
                // the same digest each time.
                Arrays.sort(children);
                for (File child : children) {
                    if (child.isDirectory() && !recursive) {
                        // With recursive false, only the files directly in src are handled; its
                        // sub-directories are neither copied nor emptied when moving.
                        continue;
                    }
                    copyOrMove(child, new File(dst, child.getName()), buffer, md5, interruptFlag, recursive, move);
                }
            }
            if (move) {
                // File.delete removes only an empty directory, so a move keeps src when a child
                // was skipped or not deleted.
                src.delete();
            }
            return;
        }
        // When moving, rename is tried first as it needs no copy; it fails for example across file
        // systems, and then the code below copies and deletes.
        if (move && src.renameTo(dst)) {
            if (md5 != null) {
                // After a rename no bytes went through buffer, so the moved file is read again to
                // feed md5.
                updateDigest(dst, buffer, md5, interruptFlag);
            }
            return;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // buffer comes from the caller and must have a length above zero: a read into an empty
        // array returns 0, never -1.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                // A stop here leaves dst partly written and src untouched, since src is deleted
                // only after the loop.
                checkInterrupt(interruptFlag);
                out.write(buffer, 0, n);
                if (md5 != null) {
                    md5.update(buffer, 0, n);
                }
            }
        }
        // Keeps the source's modification time on the copy, as copyFile does.
        dst.setLastModified(src.lastModified());
        if (move) {
            src.delete();
        }
    }

    private static void updateDigest(File file, byte[] buffer, MessageDigest md5, InterruptFlag flag) throws IOException {
        // Descends into every sub-directory, in sorted order, whatever the caller's recursive
        // setting; only contents are hashed, never file names.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    updateDigest(child, buffer, md5, flag);
                }
            }
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                checkInterrupt(flag);
                md5.update(buffer, 0, n);
            }
        }
    }

    /** MD5 of a file, or of every file under a directory in name order. */
    public static byte[] computeMd5(File src, byte[] buffer, InterruptFlag interruptFlag, boolean recursive) throws IOException {
        MessageDigest md5 = md5();
        // Non-recursive on a directory hashes only its direct files in name order. Example: a
        // directory holding a with "ab" and b with "c" digests the same as one file containing
        // "abc", since contents are joined without names.
        if (src.isDirectory() && !recursive) {
            File[] children = src.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    if (child.isFile()) {
                        updateDigest(child, buffer, md5, interruptFlag);
                    }
                }
            }
        } else {
            // A file, or a directory with recursive set, goes through updateDigest, which walks
            // the whole tree.
            updateDigest(src, buffer, md5, interruptFlag);
        }
        return md5.digest();
    }


    /** Asked between steps of long file work whether to stop. */
    public interface CancelCheck {
        boolean isCancelled();

        /** Throws when the check (if any) says to stop; where names the work in the message. */
        static void throwIfCancelled(CancelCheck check, String where) throws CancelledException {
            // A null check never cancels; the message is where followed by " cancelled".
            if (check != null && check.isCancelled()) {
                throw new CancelledException(where + " cancelled");
            }
        }
    }

    /** Thrown when a {@link CancelCheck} stops the work. */
    public static class CancelledException extends Exception {
        public CancelledException(String message) {
            super(message);
        }
    }

    /**
     * Deletes the files under dir (and dir itself when asked) last modified more than ageMillis
     * ago; returns the number of files deleted.
     */
    public static int deleteOlderThan(File dir, long ageMillis, boolean deleteDir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // Files modified strictly before limit are old. Example: ageMillis 3,600,000 with the
        // clock at 10,000,000 gives limit 6,400,000, so a file modified at 6,000,000 is deleted
        // and one at 6,400,000 is kept.
        long limit = System.currentTimeMillis() - ageMillis;
        int count = 0;
        // A plain file passed as dir is checked as a one-item list.
        File[] children = dir.isDirectory() ? dir.listFiles() : new File[]{dir};
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Sub-directories are always walked with deleteDir true, so each one left
                    // empty is removed, while the count adds files only.
                    count += deleteOlderThan(child, ageMillis, true);
                } else if (child.lastModified() < limit && child.delete()) {
                    count++;
                }
            }
        }
        if (deleteDir && dir.isDirectory()) {
            String[] left = dir.list();
            if (left != null && left.length == 0) {
                // dir is removed only when nothing is left in it, so newer files keep their
                // directory; a removed directory is not counted.
                dir.delete();
            }
        }
        return count;
    }

    /** The whole text of the file. */
    public static StringBuilder readFromFile(File file) throws IOException {
        // Reads the whole file into memory as UTF-8.
        return new StringBuilder(readText(file));
    }

    public static StringBuilder readFromFile(String path) throws IOException {
        return readFromFile(new File(path));
    }

    // ----------------------------- move / rename / delete -----------------------------

    /** Moves src over dst; a missing src throws and leaves dst as it is. */
    public static void moveFile(File src, File dst) throws IOException {
        if (!src.exists()) {
            throw new java.io.FileNotFoundException(src.getPath());
        }
        if (dst.exists()) {
            // dst is removed first, even a whole directory tree, because what renameTo does with
            // an existing target depends on the platform.
            deleteRecursively(dst);
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // renameTo fails across file systems, among other cases; then src is copied with its tree
        // and deleted.
        if (!src.renameTo(dst)) {
            copyFile(src, dst);
            deleteRecursively(src);
        }
    }

    public static void moveFile(String src, String dst) throws IOException {
        moveFile(new File(src), new File(dst));
    }

    public static void moveDirectory(File src, File dst) throws IOException {
        moveFile(src, dst);
    }

    public static void moveDirectory(String src, String dst) throws IOException {
        moveFile(new File(src), new File(dst));
    }

    public static boolean renameFile(String src, String dst) throws IOException {
        moveFile(new File(src), new File(dst));
        // The result is whether dst exists after the move, not renameTo's own answer.
        return new File(dst).exists();
    }

    /** Deletes a file or a directory with all it holds; returns true when nothing is left. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; a child that stays makes the final delete of the
                    // directory fail, which the false return reports.
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean delete(File file) {
        return deleteRecursively(file);
    }

    public static boolean delete(String path) {
        // A null path answers false, unlike deleteRecursively(null), which answers true.
        return path != null && deleteRecursively(new File(path));
    }

    public static boolean deleteDirectory(File dir) {
        return deleteRecursively(dir);
    }

    public static boolean deleteDirectory(String dir) {
        return dir != null && deleteRecursively(new File(dir));
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    public static boolean deleteFileAt(String path) {
        return deleteFile(path);
    }

    /** Deletes without throwing, whatever goes wrong. */
    public static boolean deleteQuietly(File file) {
        try {
            // Catches runtime failures as well, such as a SecurityException from file access
            // checks.
            return deleteRecursively(file);
        } catch (Exception e) {
            return false;
        }
    }

    // ----------------------------- listing -----------------------------

    /** The files of a directory, oldest first when sortByDate is set; null if it can't be read. */
    public static List<File> listFiles(String dir, boolean sortByDate) {
        return listFilesWithPrefix(dir, null, sortByDate);
    }

    public static List<File> listFiles(File dir, boolean sortByDate) {
        return listFiles(dir.getPath(), sortByDate);
    }

    public static List<File> listFilesWithPrefix(String dir, final String prefix, boolean sortByDate) {
        File[] files = new File(dir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                // A null prefix accepts every name.
                return prefix == null || name.startsWith(prefix);
            }
        });
        if (files == null) {
            // null, not an empty list, when dir is missing, not a directory or unreadable; callers
            // must check.
            return null;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        if (sortByDate) {
            // Oldest first by modification time.
            list.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        } else {
            // String.compareTo is case-sensitive, so "B.txt" sorts before "a.txt".
            list.sort((a, b) -> a.getName().compareTo(b.getName()));
        }
        return list;
    }

    /** Logs what is known of a path (exists, type, size, access) to help track storage trouble. */
    public static void logFileInfo(File file) {
        if (file == null) {
            Log.i(TAG, "logFileInfo: null");
            return;
        }
        Log.i(TAG, "logFileInfo: " + file.getAbsolutePath() + " exists=" + file.exists()
                + " dir=" + file.isDirectory() + " length=" + file.length()
                + " canRead=" + file.canRead() + " canWrite=" + file.canWrite()
                + " parentExists=" + (file.getParentFile() != null && file.getParentFile().exists()));
    }

    public static void logFileInfo(String path) {
        logFileInfo(path == null ? null : new File(path));
    }

    // ----------------------------- sizes and dates -----------------------------

    public static long getFileSize(String path) {
        // File.length gives 0 for a missing file, so missing and empty files both read as 0 here.
        return path == null ? 0 : new File(path).length();
    }

    /** Size of a file or content URI, or -1 when it can't be told. */
    public static long getFileSize(Context context, Uri uri) {
        if (uri == null) {
            return -1;
        }
        // A URI with no scheme is treated as a plain path, like file.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File f = new File(uri.getPath());
            return f.exists() ? f.length() : -1;
        }
        // Asks the provider for its SIZE column first; a null, empty or failing cursor falls
        // through to reading the stream.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "getFileSize: query failed for " + uri, e);
        }
        // Last resort: reads the whole content just to count its bytes, a full read for large
        // content; any I/O error gives -1.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return -1;
            }
            long total = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            return -1;
        }
    }

    public static long getContentLength(Context context, Uri uri) {
        return getFileSize(context, uri);
    }

    public static long getUriLength(Context context, Uri uri) {
        return getFileSize(context, uri);
    }

    /** Length of a file URI. */
    public static long getLength(Uri fileUri) {
        // Returns 0 for a null URI or path and, as File.length does, for a missing file; the
        // scheme is not checked.
        return fileUri == null || fileUri.getPath() == null ? 0 : new File(fileUri.getPath()).length();
    }

    /** Modification time of a file URI. */
    public static long lastModified(Uri fileUri) {
        return fileUri == null || fileUri.getPath() == null ? 0 : new File(fileUri.getPath()).lastModified();
    }

    public static long getLastModified(Uri fileUri) {
        return lastModified(fileUri);
    }

    /** Display name of a content URI, else its last path segment. */
    public static String getDisplayName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only non-file URIs are queried; a file URI, or a query that finds no name, falls back to
        // the last path segment.
        if (!"file".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    return c.getString(0);
                }
            } catch (Exception e) {
                Log.w(TAG, "getDisplayName: query failed for " + uri, e);
            }
        }
        return uri.getLastPathSegment();
    }

    /** Size of the attachment at uri; -1 when adding it to totalSoFar would pass maxSize. */
    public static long getAttachmentSize(Context context, AppAccountInfo info, Uri uri, long totalSoFar, long maxSize) {
        long size = getFileSize(context, uri);
        // A maxSize of 0 or less means no limit, and an unknown size (-1) is returned as it is.
        // Example: totalSoFar 20,000,000 and size 6,000,000 with maxSize 25,000,000 give
        // 26,000,000, over the limit, so -1.
        if (size >= 0 && maxSize > 0 && totalSoFar + size > maxSize) {
            Log.i(TAG, "getAttachmentSize: " + uri + " would exceed the note size limit " + maxSize);
            return -1;
        }
        return size;
    }

    public static boolean exceedsMaxNoteSize(AppAccountInfo info, long noteSize, long maxNoteSize) {
        // A maxNoteSize of 0 or less never counts as exceeded; a size equal to the limit is still
        // allowed.
        return maxNoteSize > 0 && noteSize > maxNoteSize;
    }

    public static boolean isNoteSizeExceeded(AppAccountInfo info, long noteSize, long maxNoteSize) {
        return exceedsMaxNoteSize(info, noteSize, maxNoteSize);
    }

    // ----------------------------- hashes -----------------------------

    /** Length and MD5 hash of a file. */
    public static Hashed hashFile(File file) throws IOException {
        MessageDigest md5 = md5();
        long total = 0;
        // Reads in BUFFER_SIZE pieces, so memory use does not grow with the file.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
                total += n;
            }
        }
        return new Hashed(total, md5.digest());
    }

    /** Length and MD5 hash of a file (readFile keeps only the hash, not the bytes). */
    public static Hashed readFile(File file) throws IOException {
        return hashFile(file);
    }

    public static Hashed readFile(String path) throws IOException {
        return hashFile(new File(path));
    }

    /** MD5 hash of what a URI holds. */
    public static byte[] getFileHash(Context context, Uri uri) throws IOException {
        MessageDigest md5 = md5();
        // file URIs are opened as a path directly; other schemes go through the ContentResolver,
        // which may return null.
        try (InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
        }
        return md5.digest();
    }

    /** The bytes of the file at path (the note's content file, which the draft hashes). */
    public static Encoded encode(String path) throws IOException {
        // Loads the whole file into memory.
        return new Encoded(readBytes(new File(path)));
    }

    /** Length in bytes of the file at path. */
    public static long byteLength(String path) {
        return getFileSize(path);
    }

    // ----------------------------- text and bytes -----------------------------

    public static String readText(File file) throws IOException {
        return new String(readBytes(file), StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The file length only sizes the first buffer, at least 32 bytes; the output grows if
            // the file holds more by the time it is read.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Reads all the reader holds (closing it); name is used in log lines only. */
    public static StringBuilder readFully(Reader reader, String name, int flags) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (Reader r = reader) {
            char[] buffer = new char[4096];
            int n;
            while ((n = r.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "readFully: failed to read " + name, e);
            // Rethrows after logging so callers still see the failure; the reader is closed either
            // way.
            throw e;
        }
        return sb;
    }

    public static StringBuilder readRawResource(Context context, int rawId) throws IOException {
        // The resource id as text is the name used in log lines.
        return readFully(new InputStreamReader(context.getResources().openRawResource(rawId), StandardCharsets.UTF_8),
                String.valueOf(rawId), DEFAULT_FLAGS);
    }

    public static void writeFile(String path, byte[] data) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Creates missing parent directories; the mkdirs result is not checked.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Truncates an existing file before writing.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static void writeFile(String path, String text) throws IOException {
        // A null text writes an empty file rather than failing.
        writeFile(path, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeBytes(String path, byte[] data) throws IOException {
        writeFile(path, data);
    }

    public static void writeStringToFile(String path, String text) throws IOException {
        writeFile(path, text);
    }

    public static void writeToFile(String path, String text) throws IOException {
        writeFile(path, text);
    }

    public static void appendToFile(String path, String text) throws IOException {
        // Opens in append mode, creating the file if missing; unlike writeFile it does not create
        // parent directories.
        try (OutputStream out = new FileOutputStream(path, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Saves the bitmap as PNG in the app's cache (external when asked and present) under name;
     * returns the file, or null if it could not be written.
     */
    public static File saveBitmap(boolean external, Context context, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Falls back to the internal cache when external is asked for but getExternalCacheDir
        // returns null, as when external storage is not mounted.
        File dir = external && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; an existing file with the
            // same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Log.w(TAG, "saveBitmap: failed for " + file, e);
            return null;
        }
    }

    /**
     * Fetches an attachment (web, content or file URL) into folder; returns the saved file's path.
     */
    public static String downloadAttachment(BaseAccount account, Context context, String url,
                                            boolean editingExistingNote, String folder) throws IOException {
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        if (name != null) {
            // Strips any directory parts from the decoded segment, so the file lands directly in
            // folder.
            name = new File(name).getName();
        }
        // An empty name and the names "." and ".." are replaced by "attachment_" followed by the
        // current time in milliseconds.
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "attachment_" + System.currentTimeMillis();
        }
        File dst = new File(folder, name);
        String scheme = uri.getScheme();
        InputStream in;
        // http and https are read over the network, file or schemeless URLs as a local path, and
        // any other scheme through the ContentResolver.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            in = new URL(url).openStream();
        } else if ("file".equals(scheme) || scheme == null) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = context.getContentResolver().openInputStream(uri);
        }
        // copyToFile closes the stream and overwrites a file of the same name already in folder.
        copyToFile(in, dst);
        return dst.getPath();
    }
}
