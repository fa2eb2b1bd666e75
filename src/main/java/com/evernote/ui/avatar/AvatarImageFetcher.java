package com.evernote.ui.avatar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches avatar pictures of an account's contacts (web, content and file uris), scaled to the
 * requested size and kept in a small memory cache.
 */
public class AvatarImageFetcher {

    private static final int CACHE_BYTES = 4 * 1024 * 1024;

    private final BaseAccount account;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    protected AvatarImageFetcher(BaseAccount account) {
        this.account = account;
    }

    public static AvatarImageFetcher create(BaseAccount account) {
        return new AvatarImageFetcher(account);
    }

    public BaseAccount getAccount() {
        return account;
    }

    /**
     * The photo url stored for a user of the service (the identities table, as the note and
     * notebook sharing lists fill it), or null when the user is not known here.
     */
    public String getAvatarUrl(int userId) {
        Cursor cursor = null;
        try {
            cursor = account.getDatabase().getReadableDatabase().query("identities",
                    new String[]{"photo_url"}, "user_id=? AND photo_url IS NOT NULL",
                    new String[]{String.valueOf(userId)}, null, null, null, "1");
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (java.io.IOException e) {
            // The account database cannot be opened: the user is not known here.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Drops every cached size of the picture at url (it changed on the server). */
    public void invalidate(String url) {
        if (url == null) {
            return;
        }
        String prefix = url + "#";
        for (String key : cache.snapshot().keySet()) {
            if (key.startsWith(prefix)) {
                cache.remove(key);
            }
        }
    }

    public Bitmap fetch(Uri uri, AvatarSize size) throws IOException {
        return fetch(uri, size.getWidthPx());
    }

    /** The picture at uri scaled down to about sizePx, or null when there is none. */
    public Bitmap fetch(Uri uri, int sizePx) throws IOException {
        if (uri == null) {
            return null;
        }
        String key = uri + "#" + sizePx;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        byte[] data = read(uri);
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (sizePx > 0 && options.outWidth / (sample * 2) >= sizePx && options.outHeight / (sample * 2) >= sizePx) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    private static byte[] read(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        InputStream in;
        HttpURLConnection connection = null;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            in = connection.getInputStream();
        } else {
            ContentResolver resolver = Evernote.getAppContext().getContentResolver();
            in = resolver.openInputStream(uri);
        }
        if (in == null) {
            return null;
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
