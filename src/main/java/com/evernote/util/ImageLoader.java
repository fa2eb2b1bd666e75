/*
 * Loads bitmaps for image views. loadImage answers from the shared thumbnail cache when it holds
 * the URI; otherwise it starts a bitmap download through the default account's download manager.
 * The download's listener stores a returned bitmap in the cache and posts success or failure to
 * the main thread through ImageCallback, tagged with the caller's id. calculateInSampleSize is a
 * separate helper that picks a power-of-two decode scale.
 */
package com.evernote.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import thumbcache.ThumbnailCache;
import logging.Logger2;

public class ImageLoader {
  protected static final Logger2 LOG = new Logger2(ImageLoader.class.getSimpleName(), null);

  protected static Handler mainHandler = new Handler(Looper.getMainLooper());
  public static final int DEFAULT_VALUE = 0;

  /**
   * Reads outWidth and outHeight from options; if the image fits the request in both dimensions
   * the result is 1. Example: a 4000x3000 image with 500x500 requested has halves 2000x1500; at 1
   * both exceed 500, so 2; at 2 both still exceed 500 (1000 and 750), so 4; at 4 the height 375
   * fails, so 4 is returned and the decode is 1000x750.
   */
  public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
    final int reqWidthA = reqWidth;
    final int reqHeightA = reqHeight;
    final int heightA = options.outHeight;
    final int widthA = options.outWidth;
    int inSampleSize = 1;

    if (heightA > reqHeightA || widthA > reqWidthA) {

      final int halfHeight = heightA / 2;
      final int halfWidth = widthA / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) > reqHeightA
          && (halfWidth / inSampleSize) > reqWidthA) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  public interface ImageCallback {
    void onImageLoaded(String url, ImageView imageView, Bitmap bitmap, int id);

    void onImageFailed(String url, ImageView imageView, int id);
  }

  static class DownloadListener2 implements app.download.DownloadListener2 {

    final ThumbnailCache cache;
    final String url;
    final ImageCallback callback;
    final ImageView view;
    final int position;

    DownloadListener2(ThumbnailCache cache, String url, ImageCallback callback, ImageView view, int position) {
      this.cache = cache;
      this.url = url;
      this.callback = callback;
      this.view = view;
      this.position = position;
    }

    @Override
    public void onComplete(Uri uri, int resultCode, Object rawResult, long operationId, Object[] results) {
      try {
        // Only a Bitmap in the first result slot counts as success; an empty array, another type,
        // or an exception (logged) ends in the failure post below.
        if (results.length != 0 && (results[0] instanceof Bitmap)) {
          final Bitmap bitmap = (Bitmap) results[0];
          cache.put(url, bitmap);
          // Posting through mainHandler runs the callback on the main looper, where the ImageView
          // may be touched.
          mainHandler.post(new BitmapSuccessRunnable(this, bitmap));
          return;
        }
      } catch (Exception ex) {
        LOG.error("loadImage - exception thrown during call to notifyEvent: ", ex);
      }

      //No results came back, or the first one wasn't a bitmap
      mainHandler.post(new BitmapFailureRunnable(this));
    }

    static class BitmapSuccessRunnable implements Runnable {
      final DownloadListener2 downloadListener;
      final Bitmap bitmap;

      BitmapSuccessRunnable(DownloadListener2 downloadListener, Bitmap bitmap) {
        this.downloadListener = downloadListener;
        this.bitmap = bitmap;
      }

      @Override
      public void run() {
        downloadListener.callback.onImageLoaded(downloadListener.url, downloadListener.view, bitmap, downloadListener.position);
      }
    }

    static class BitmapFailureRunnable implements Runnable {
      final DownloadListener2 downloadListener;

      BitmapFailureRunnable(DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
      }

      @Override
      public void run() {
        downloadListener.callback.onImageFailed(downloadListener.url, downloadListener.view, downloadListener.position);
      }
    }
  }


  public static void loadImage(String uri, ImageView imageView, int id, ImageCallback callback) {
    final ThumbnailCache cache = ThumbnailCache.getInstance();

    if (cache.containsKey(uri)) {
      LOG.info("loadImage - using cache for request for uri " + uri, null);
      // A cache hit calls back synchronously on the caller's thread, not through mainHandler.
      callback.onImageLoaded(uri, imageView, cache.get(uri), id);
      return;
    }

    final Uri uriObj = Uri.parse(uri);
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

    try {
      // If starting the download throws, the error is only logged and neither callback method
      // runs.
      AppComponents.defaultAccount().getDownloadManager().downloadBitmap(uriObj, options, null, new DownloadListener2(cache, uri, callback, imageView, id), null, null);
    } catch (Exception ex) {
      LOG.error("loadImage - exception thrown during call to startAsyncBitmapDownload: ", ex);
    }
  }
}
