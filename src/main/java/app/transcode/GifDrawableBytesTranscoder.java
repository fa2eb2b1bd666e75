/*
 * Turns a GifDrawable resource into bytes by reading its backing buffer with
 * ByteBufferUtil.toBytes and wrapping the result in a BytesResource.
 */
package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.util.ByteBufferUtil;

/**
 * An {@link ResourceTranscoder} that converts {@link GifDrawable GifDrawable}s to byte reps.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode,
      @NonNull Options options) {
        GifDrawable gifData = toTranscode.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        // The input resource is only read here, not recycled, and the options are not used.
        byte[] byteData = ByteBufferUtil.toBytes(byteBuffer);
        return new BytesResource(byteData);
    }
}
