package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * Converts a {@link Resource Resource} of one type into a resource of another type.
 */
public interface ResourceTranscoder<Z, R> {

    /**
     * Converts the given resource into a new resource.
     *
     * @param toTranscode The resource to convert.
     * @param options The options for this conversion.
     * @return A new resource containing the converted data.
     */
    @Nullable
    Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
