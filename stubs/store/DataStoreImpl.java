// Stand-in for the vendor's thumbnail key-value store: keeps one file per key (the key in hex) in
// the folder <directory>/<name>; bitmaps are stored as PNG. The size and compaction thresholds of
// the options are kept but a file per key leaves nothing to compact.
package store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class DataStoreImpl implements DataStore {

    /** How and where a store is opened. */
    public static class StoreOptions {
        public int storageType;
        public String directory;
        public long sizeThreshold;
        public long compactThreshold;
        public String name;
    }

    /** Thrown when the store's files cannot be read or written. */
    public static class CorruptStoreException extends RuntimeException {
        public CorruptStoreException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final File folder;
    private int keysDeleted;
    private boolean closed;

    public DataStoreImpl(StoreOptions options) {
        folder = new File(options.directory, options.name == null ? "store" : options.name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new CorruptStoreException("cannot create " + folder, null);
        }
    }

    private File fileOf(byte[] key) {
        if (closed) {
            throw new IllegalStateException("store is closed");
        }
        StringBuilder sb = new StringBuilder(key.length * 2);
        for (byte b : key) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return new File(folder, sb.toString());
    }

    @Override
    public synchronized void put(byte[] key, byte[] value) {
        File file = fileOf(key);
        File tmp = new File(folder, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(value);
        } catch (IOException e) {
            throw new CorruptStoreException("cannot write " + tmp, e);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new CorruptStoreException("cannot replace " + file, null);
        }
    }

    @Override
    public synchronized byte[] get(byte[] key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new CorruptStoreException("cannot read " + file, e);
        }
    }

    @Override
    public void putBitmap(byte[] key, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        put(key, out.toByteArray());
    }

    @Override
    public Bitmap getBitmap(byte[] key) {
        byte[] data = get(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    public synchronized boolean delete(byte[] key) {
        File file = fileOf(key);
        if (file.isFile() && file.delete()) {
            keysDeleted++;
            return true;
        }
        return false;
    }

    @Override
    public synchronized StoreStats getStats() {
        String[] names = folder.list();
        int alive = 0;
        if (names != null) {
            for (String name : names) {
                if (!name.endsWith(".tmp")) {
                    alive++;
                }
            }
        }
        return new StoreStats(alive, keysDeleted, 1);
    }

    @Override
    public boolean compact(int mode, float factor) {
        return false;
    }

    @Override
    public synchronized void close() {
        closed = true;
    }
}
