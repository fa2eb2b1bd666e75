package com.evernote.android.edam;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of one thrift request as it is written: kept in memory up to a limit, then moved to a
 * temporary file in the cache directory so a large upload does not fill the heap.
 * {@link #close()} ends the writing (the body is then {@link #size} bytes); {@link #reset()}
 * starts a new body.
 */
public class RequestBuffer implements Closeable {

    private final File mCacheDir;
    private final int mMaxMemory;

    final ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
    /** The file holding the body once it outgrew the memory limit, else null. */
    @Nullable
    File file;
    @Nullable
    private OutputStream mFileStream;
    /** The body's bytes, filled by the reader when it needs them as one array. */
    @Nullable
    byte[] bytes;
    /** A reusable array for reading the file back, kept across requests. */
    @Nullable
    byte[] fileBuffer;
    /** Bytes written to this body. */
    int size;

    public RequestBuffer(File cacheDir, int maxMemory) {
        mCacheDir = cacheDir;
        mMaxMemory = maxMemory;
    }

    public synchronized void write(byte[] buf, int off, int len) throws IOException {
        bytes = null;
        if (mFileStream == null && file == null && memoryStream.size() + len > mMaxMemory) {
            // Moves what is in memory to the file, which takes every later write.
            file = File.createTempFile("edam_request", ".bin", mCacheDir);
            mFileStream = new FileOutputStream(file);
            memoryStream.writeTo(mFileStream);
            memoryStream.reset();
        }
        if (mFileStream != null) {
            mFileStream.write(buf, off, len);
        } else {
            memoryStream.write(buf, off, len);
        }
        size += len;
    }

    public boolean isFileBacked() {
        return file != null;
    }

    /** Ends the writing of this body; the file (if any) holds all of it afterwards. */
    @Override
    public synchronized void close() throws IOException {
        if (mFileStream != null) {
            try {
                mFileStream.flush();
            } finally {
                mFileStream.close();
                mFileStream = null;
            }
        }
    }

    /** Drops the body (and its file) for the next request. */
    public synchronized void reset() throws IOException {
        close();
        if (file != null) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            file = null;
        }
        memoryStream.reset();
        bytes = null;
        size = 0;
    }
}
