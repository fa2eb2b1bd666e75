/*
 * Chooses a byte transcoder by the Drawable's runtime type. A BitmapDrawable's Bitmap is wrapped
 * in a BitmapResource backed by the pool and sent to the bitmap transcoder. A GifDrawable resource
 * is passed unchanged to the GIF transcoder, and any other Drawable yields null. The caller
 * supplies the pool and both transcoders.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Transcodes a Drawable to byte reps with the Bitmap or the GIF transcoder,
 * depending on the kind of Drawable.
 * */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(@NonNull BitmapPool bitmapPool,
      @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
      @NonNull ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode,
      @NonNull Options options) {
        Drawable drawable = toTranscode.get();

        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A new BitmapResource is built around the drawable's bitmap, so the bitmap transcoder
            // receives the Resource<Bitmap> it expects.
            return bitmapTranscoder.transcode(BitmapResource.obtain(bitmap, bitmapPool),
              options);
        } else if (drawable instanceof GifDrawable) {
            // The double cast through the raw Resource type is required, because
            // Resource<Drawable> cannot be cast directly to Resource<GifDrawable>. The instanceof
            // check above is what makes the cast match the content.
            return gifTranscoder.transcode((Resource<GifDrawable>) (Resource) toTranscode,
              options);
        }

        // Any other Drawable type, such as a color drawable, returns null to the caller.
        return null;
    }
}
