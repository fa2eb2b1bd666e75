/*
 * Static helpers for whole-file I/O. readFile loads a file into a byte array sized from its
 * length, and writeFile creates missing parent directories and the file before writing a buffer
 * over it. copy chains the two, so the whole file is held in memory. delete removes a directory
 * tree recursively, and createFile makes an empty file along with its parents.
 */
package com.evernote.android.multishotcamera.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class FileUtils {

    private FileUtils() { }

    public static void copy(File copy, File out) throws IOException {
        byte[] buffer = readFile(copy);
        if (buffer == null) {
            throw new IOException("read buffer is null");
        }
        writeFile(out, buffer);
    }

    /**
     * Succeeds without change if the file already exists.
     */
    public static void createFile(@NonNull File file) throws IOException {
        File parent = file.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                throw new IOException("Couldn't create parent directory " + file);
            }
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Couldn't create file " + file);
        }
    }

    /**
     * A missing file is a no-op. Children are deleted depth-first before their directory, and the
     * first failed delete stops the walk with an IOException.
     */
    public static void delete(File file) throws IOException {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children) {
                delete(child);
            }
        }

        if (!file.delete()) {
            throw new IOException("could not delete file " + file);
        }
    }

    public static byte[] readFile(File file) throws IOException {
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);

            // The buffer is sized from the length at open time. The loop stops at end of stream or
            // when the buffer is full; if fewer bytes arrive the array is trimmed, for example a
            // length of 100 with 60 bytes read gives 60 bytes.
            int length = (int) file.length();
            byte[] buffer = new byte[length];
            int index = 0;
            int bytesRead;
            while ((bytesRead = input.read(buffer, index, length - index)) >= 0 && index < length) {
                index += bytesRead;
            }

            if (index != length) {
                buffer = Arrays.copyOf(buffer, index);
            }

            return buffer;
        } finally {
            IoUtil.close(input);
        }
    }

    /**
     * Null arguments throw IllegalArgumentException. Existing content is replaced, because
     * FileOutputStream truncates on open.
     */
    public static void writeFile(File file, byte[] buffer) throws IOException {
        if (file == null || buffer == null) {
            throw new IllegalArgumentException();
        }

        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new IOException("Could not create parent directory for " + file.getAbsolutePath());
        }

        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Could not create file for " + file.getAbsolutePath());
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(buffer);
        } finally {
            IoUtil.close(out);
        }
    }
}
