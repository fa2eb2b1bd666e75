package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * A simple ResourceTranscoder that returns its input from {@link #transcode}.
 *
 * @param <Z> The type of resource that will be provided as input to {@link #transcode}
 *            and as the output.
 */
public class IdentityTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    /**
     * One instance serves every Z. The unchecked cast holds because the class has no state and
     * transcode returns its argument unchanged.
     */
    private static final IdentityTranscoder<?> instance = new IdentityTranscoder<>();

    public static <Z> ResourceTranscoder<Z, Z> getInstance() {
        return (ResourceTranscoder<Z, Z>) instance;
    }

    @Nullable
    @Override
    public Resource<Z> transcode(@NonNull Resource<Z> toTranscode,
      @NonNull Options options) {
        // Returns the same resource, so ownership stays with the caller.
        return toTranscode;
    }
}
