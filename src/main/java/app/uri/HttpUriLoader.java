package app.uri;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * Converts {@code http} and {@code https} {@link Uri}s to URL models and delegates loading to the wrapped loader.
 */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {
  /**
   * Scheme match is exact and case-sensitive; a null scheme (relative Uri) is not contained, so
   * such Uris are not handled.
   */
  private static final Set<String> SUPPORTED_SCHEMES = Collections.unmodifiableSet(
      new HashSet<>(Arrays.asList("http", "https")));
  private final ModelLoader<GlideUrl, Data> delegate;

  /**
   * The delegate does the actual loading; this class only converts the model type.
   */
  public HttpUriLoader(ModelLoader<GlideUrl, Data> delegate) {
    this.delegate = delegate;
  }

  /**
   * The whole Uri string, including query and fragment, becomes the URL model with the default
   * headers; width, height and options pass through unchanged.
   */
  @Override
  public LoadData<Data> buildLoadData(@NonNull Uri uri, int width, int height,
      @NonNull Options options) {
    // 把传进来的uri转换为URL模型，并返回委托加载器buildLoadData的结果
    return delegate.buildLoadData(new GlideUrl(uri.toString(), Headers.DEFAULT), width, height, options);
  }

  @Override
  public boolean handles(@NonNull Uri uri) {
    return SUPPORTED_SCHEMES.contains(uri.getScheme());
  }

  /**
   * Builds the loader by asking the multi-factory for the GlideUrl-to-InputStream loader it
   * wraps.
   */
  public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

    @Override
    @NonNull
    public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
      return new HttpUriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {
      // Nothing is held.
    }
  }
}
