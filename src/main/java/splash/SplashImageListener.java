/*
 * Glide listener that copies the downloaded splash image into the no-media directory as
 * splash_res, then stamps the request time and image version in the model's preferences so that
 * fetchSplash waits before asking again.
 */
package splash;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Saves the downloaded splash image to the local cache.
 */
class SplashImageListener implements RequestListener<File> {
  final JSONObject response;
  final SplashModel.SplashResponseObserver subscriber;

  SplashImageListener(SplashModel.SplashResponseObserver subscriber, JSONObject response) {
    this.subscriber = subscriber;
    this.response = response;
  }

  /**
   * Returning false lets Glide run its usual failure handling; nothing is stored, so the next
   * fetchSplash call requests again.
   */
  @Override public boolean onLoadFailed(GlideException iException, Object imgUrl, Target<File> target, boolean isFirstResource) {
    // download fail
    return false;
  }

  @Override public boolean onResourceReady(File imgFile, Object imgUrl, Target<File> target, DataSource dataSource, boolean isFirstResource) {
    File cache;
    try {
      String nomedia = AppComponents.file().getNoMediaDir();
      cache = new File(nomedia, "splash_res");

      // Because the file name is fixed, each download replaces the previously cached image.
      FileUtils2.copyFile(imgFile, cache);
    } catch (IOException e) {
      // Not saved: the request time below stays unchanged, so the next fetchSplash call retries.
      SplashModel.logger.error("splash_save failed", e);
      return false;
    }

    subscriber.model.prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
    // The version is stored as a string because the next request sends it back from this same
    // preference.
    if (response.has("imageVersion")) {
      int imageVersion = response.optInt("imageVersion");
      subscriber.model.prefs.edit().putString("splash_img_version", String.valueOf(imageVersion)).apply();
    }

    SplashModel.logger.debug("splash_save :" + cache.getAbsolutePath(), null);
    return true;
  }
}
