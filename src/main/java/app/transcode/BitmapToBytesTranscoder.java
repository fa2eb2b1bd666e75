/*
 * Encodes a Bitmap resource as a JPEG at quality 100 into a byte array and returns it as a
 * BytesResource.
 */
package app.transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.Options;

/**
 * An {@link ResourceTranscoder} that converts {@link Bitmap Bitmaps} to byte reps.
 */
public class BitmapToBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    public BitmapToBytesTranscoder() {
        // The format and quality are fixed here, because the only constructor takes no arguments.
        compressFormat = Bitmap.CompressFormat.JPEG;
        quality = 100;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Bitmap> toTranscode,
      @NonNull Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The Bitmap is read before recycle releases the input resource. After that point, only
        // the bytes already written to os are used.
        toTranscode.get().compress(compressFormat, quality, os);
        toTranscode.recycle();
        return new BytesResource(os.toByteArray());
    }
}
