/*
 * Builds a grid and a Done button in code, loads the gallery's images on a background thread and
 * hands them to the adapter on the UI thread. Taps arrive in onAlbumSelected, which keeps the
 * checked list and each file's own flag in step and answers through the callback.
 * finishWithSelection returns a copy of the checked list.
 */
package com.obnevio.album.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.album.adapter.AlbumFileAdapter;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

import app.album.OnCheckCallback;
import app.album.OnFileClickListener;

/**
 * Picks images from the device's gallery (the profile photo, and images to recognise for OCR with
 * "EXTRA_FROM_OCR"). Shows the images newest first in a grid; at most "EXTRA_MAX_COUNT" (default 9)
 * can be checked. Done answers RESULT_OK with the checked files under "EXTRA_CHECKED_IMAGES"
 * (ArrayList of AlbumFile; each file's path is its content uri).
 */
public class AlbumActivity extends AppCompatActivity implements OnFileClickListener {

    public static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    public static final String EXTRA_FROM_OCR = "EXTRA_FROM_OCR";
    public static final String EXTRA_CHECKED_IMAGES = "EXTRA_CHECKED_IMAGES";

    static final int COLUMNS = 4;

    private final ArrayList<AlbumFile> checked = new ArrayList<>();
    private AlbumFileAdapter adapter;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 9, and zero or a negative value is raised to 1.
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 9));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        adapter = new AlbumFileAdapter(this, COLUMNS);
        adapter.setOnItemClickListener(this);
        grid.setAdapter(adapter);
        // The grid takes all the height left above the Done button (height 0, weight 1).
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(this);
        done.setText(R.string.done);
        done.setOnClickListener(v -> finishWithSelection());
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // The query runs off the main thread. Its result is applied only if the activity is not
        // finishing by then.
        new Thread(() -> {
            final List<AlbumFile> images = loadImages();
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    adapter.setFiles(images);
                    adapter.notifyDataSetChanged();
                }
            });
        }, "AlbumActivity").start();
    }

    /** The device's images, newest first. */
    List<AlbumFile> loadImages() {
        List<AlbumFile> files = new ArrayList<>();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE,
        };
        // Rows are sorted by DATE_ADDED descending. try-with-resources closes the cursor, and a
        // null cursor leaves the list empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection: 0 id, 1 name, 2 MIME type, 3 date added, 4
                // size. The path and the thumbnail are both the content uri built from the id.
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                AlbumFile file = new AlbumFile();
                file.setPath(uri.toString());
                file.setThumbPath(uri.toString());
                file.setName(cursor.getString(1));
                file.setMimeType(cursor.getString(2));
                file.setAddDate(cursor.getLong(3));
                file.setSize(cursor.getLong(4));
                file.setMediaType(AlbumFile.TYPE_IMAGE);
                files.add(file);
            }
        } catch (SecurityException e) {
            runOnUiThread(() -> Toast.makeText(this, R.string.load_image_error, Toast.LENGTH_LONG).show());
        }
        return files;
    }

    /** A tap toggles the file, within the maximum count. */
    @Override
    public void onAlbumSelected(AlbumFile albumFile, OnCheckCallback cb) {
        // Example with maxCount 9 and 9 files checked: a tenth check is refused through
        // cb.onToggled(false). With maxCount 1, checking another file unchecks the previous one,
        // redraws the whole grid, then checks the new file.
        boolean check = !albumFile.isChecked();
        if (check && checked.size() >= maxCount) {
            if (maxCount == 1 && !checked.isEmpty()) {
                checked.get(0).setChecked(false);
                checked.clear();
                adapter.notifyDataSetChanged();
            } else {
                cb.onToggled(false);
                return;
            }
        }
        albumFile.setChecked(check);
        if (check) {
            checked.add(albumFile);
        } else {
            // AlbumFile does not override equals, so the entry is removed by identity.
            checked.remove(albumFile);
        }
        cb.onToggled(check);
    }

    void finishWithSelection() {
        // Done with nothing checked answers RESULT_CANCELED with no data.
        if (checked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putParcelableArrayListExtra(EXTRA_CHECKED_IMAGES, new ArrayList<>(checked));
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
