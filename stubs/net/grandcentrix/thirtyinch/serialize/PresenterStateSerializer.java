// Stand-in for ThirtyInch (net.grandcentrix.thirtyinch.serialize): keeps presenter state in files
// under the app's cache folder.
package net.grandcentrix.thirtyinch.serialize;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiPresenterSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** One file per presenter id in &lt;cache&gt;/TiPresenterStates. */
public class PresenterStateSerializer implements TiPresenterSerializer {

    private static final String TAG = "PresenterStateSerializer";

    private final File mCacheDir;

    public PresenterStateSerializer(@NonNull final Context context) {
        mCacheDir = new File(context.getCacheDir(), "TiPresenterStates");
    }

    @Nullable
    @Override
    public byte[] deserialize(@NonNull final TiPresenter presenter) {
        final File file = getStateFile(presenter);
        if (!file.isFile()) {
            return null;
        }
        final byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                final int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            Log.v(TAG, "could not read " + file.getName(), e);
            return null;
        }
    }

    @Override
    public void free(@NonNull final TiPresenter presenter) {
        final File file = getStateFile(presenter);
        if (file.exists() && !file.delete()) {
            Log.v(TAG, "could not delete " + file.getName());
        }
    }

    @Override
    public void serialize(@NonNull final TiPresenter presenter, final byte[] data) {
        final File file = getStateFile(presenter);
        if (!mCacheDir.isDirectory() && !mCacheDir.mkdirs()) {
            Log.v(TAG, "could not create " + mCacheDir);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.v(TAG, "could not write " + file.getName(), e);
        }
    }

    @NonNull
    private File getStateFile(@NonNull final TiPresenter presenter) {
        return new File(mCacheDir, presenter.getId().replace(':', '_'));
    }
}
