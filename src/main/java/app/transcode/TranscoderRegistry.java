/*
 * Maps a pair of resource and transcode classes to a registered ResourceTranscoder. If the target
 * class is already a supertype of the resource class, both lookups short-circuit to the identity
 * case. Otherwise entries are scanned in registration order and the first match wins. All methods
 * synchronize on the registry, so registering and looking up can run from different threads.
 */
package app.transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {

    private final List<TranscoderEntry<?, ?>> transcoders = new ArrayList<>();

    @NonNull
    public synchronized <Z, R> ResourceTranscoder<Z, R> get(@NonNull Class<Z> resourceClass,
      @NonNull Class<R> transcodeClass) {
        // For example, get(BitmapDrawable.class, Drawable.class) returns the identity transcoder,
        // because a BitmapDrawable is already a Drawable.
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            return (ResourceTranscoder<Z, R>) IdentityTranscoder.getInstance();
        }

        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.matches(resourceClass, transcodeClass)) {
                return (ResourceTranscoder<Z, R>) entry.transcoder;
            }
        }

        // When nothing matches, get throws, while getTranscodeClasses returns an empty list.
        throw new IllegalArgumentException("No transcoder registered to transcode from "
          + resourceClass + " to " + transcodeClass);
    }

    @NonNull
    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
      @NonNull Class<Z> resourceClass, @NonNull Class<R> transcodeClass) {
        List<Class<R>> transcodeClasses = new ArrayList<>();
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            transcodeClasses.add(transcodeClass);
            return transcodeClasses;
        }

        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.matches(resourceClass, transcodeClass)) {
                // Each matching entry adds the requested transcodeClass rather than the entry's
                // own class, so the list can hold the same class several times.
                transcodeClasses.add((Class<R>)transcodeClass);
            }
        }

        return transcodeClasses;
    }

    public synchronized <Z, R> void register(@NonNull Class<Z> resourceClass,
      @NonNull Class<R> transcodeClass, @NonNull ResourceTranscoder<Z, R> transcoder) {
        // Entries are only appended, so an earlier registration that matches the same request
        // keeps priority in get.
        transcoders.add(new TranscoderEntry<>(resourceClass, transcodeClass, transcoder));
    }

    private static final class TranscoderEntry<Z, R> {
        private final Class<Z> fromClass;
        private final Class<R> toClass;
        final ResourceTranscoder<Z, R> transcoder;

        TranscoderEntry(@NonNull Class<Z> fromClass, @NonNull Class<R> toClass,
          @NonNull ResourceTranscoder<Z, R> transcoder) {
            this.fromClass = fromClass;
            this.toClass = toClass;
            this.transcoder = transcoder;
        }

        public boolean matches(@NonNull Class<?> fromClass, @NonNull Class<?> toClass) {
            // An entry matches when its source class is a supertype of the requested one and the
            // requested target is a supertype of its target. For example, an entry from Drawable
            // to byte[] matches a request from BitmapDrawable to byte[].
            return this.fromClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(this
              .toClass);
        }
    }
}
