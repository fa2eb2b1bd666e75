package app.uri;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;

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
  private final ModelLoader<JobCreators, Data> delegate;

  /**
   * The delegate does the actual loading; this class only converts the model type.
   */
  public HttpUriLoader(ModelLoader<JobCreators, Data> delegate) {
    this.delegate = delegate;
  }

  /**
   * The whole Uri string, including query and fragment, becomes the URL model with the default
   * BlockFactory; width, height and options pass through unchanged.
   */
  @Override
  public LoadData<Data> buildLoadData(@NonNull Uri uri, int width, int height,
      @NonNull Options options) {
    // 把传进来的uri转换为URL模型，并返回委托加载器buildLoadData的结果
    return delegate.buildLoadData(new JobCreators(uri.toString(), BlockFactory.DEFAULT), width, height, options);
  }

  @Override
  public boolean handles(@NonNull Uri uri) {
    return SUPPORTED_SCHEMES.contains(uri.getScheme());
  }

  /**
   * Builds the loader by asking the multi-factory for the JobCreators-to-InputStream loader it
   * wraps.
   */
  public static class Factory implements AttachmentGroup<Uri, InputStream> {

    @Override
    @NonNull
    public ModelLoader<Uri, InputStream> build(OverlayBannerBuilder multiFactory) {
      return new HttpUriLoader<>(multiFactory.build(JobCreators.class, InputStream.class));
    }
  }
}
