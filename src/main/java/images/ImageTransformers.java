package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import imaging.BytesConverter;
import imaging.CachedBitmapSize;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * Steps for image loads made as Maybe chains.
 */
public final class ImageTransformers {

    private ImageTransformers() {
    }

    /**
     * Turns the loaded image (a {@link CachedBitmapSize}, the bytes read from a file, or a Bitmap)
     * into a Bitmap and keeps it in {@link BitmapCache} under the URI. With fitScreen the image is
     * decoded no larger than needed to fill the screen of the context.
     */
    public static <T> MaybeTransformer<T, Bitmap> cacheFor(final Uri uri, final Context context, final boolean fitScreen) {
        return new MaybeTransformer<T, Bitmap>() {
            @Override
            public MaybeSource<Bitmap> apply(Maybe<T> upstream) {
                return upstream.map(new Function<T, Bitmap>() {
                    @Override
                    public Bitmap apply(T loaded) {
                        return toBitmap(loaded, context, fitScreen);
                    }
                }).doOnSuccess(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        BitmapCache.put(uri, bitmap);
                    }
                });
            }
        };
    }

    /**
     * Lets the image through only while the fragment is added, so a load that ends after the
     * fragment went away is dropped.
     */
    public static <T> MaybeTransformer<T, T> bindTo(final Fragment fragment) {
        return new MaybeTransformer<T, T>() {
            @Override
            public MaybeSource<T> apply(Maybe<T> upstream) {
                return upstream.filter(new Predicate<T>() {
                    @Override
                    public boolean test(T t) {
                        return fragment.isAdded() && !fragment.isDetached();
                    }
                });
            }
        };
    }

    static Bitmap toBitmap(Object loaded, Context context, boolean fitScreen) {
        if (loaded instanceof Bitmap) {
            return (Bitmap) loaded;
        }
        BytesConverter converter;
        if (loaded instanceof CachedBitmapSize) {
            converter = ((CachedBitmapSize) loaded).getBytesConverter();
        } else if (loaded instanceof BytesConverter) {
            converter = (BytesConverter) loaded;
        } else if (loaded instanceof byte[]) {
            converter = BytesConverter.fromBytes((byte[]) loaded);
        } else {
            throw new IllegalArgumentException("not an image: " + loaded);
        }
        if (!fitScreen || context == null) {
            return converter.getBitmap();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        int min = Math.min(metrics.widthPixels, metrics.heightPixels);
        return converter.decodeBitmap(min, min, max, max, null, null);
    }
}
