/*
 * Connects the splash screen to SplashModel. It picks a layout type from the screen once, decodes
 * the bundled image on an io thread, hands that image to the attached view on the main thread, and
 * starts the server fetch for the same layout type. The view must be attached by the time the
 * bitmap is delivered, and after detachView a loaded image is dropped.
 */
package splash;

import android.graphics.Bitmap;

import com.evernote.ui.HomeActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.DisplayUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import logging.Logger2;

public class SplashPresenter {
  protected static final Logger2 logger = Logger2.forClass(SplashPresenter.class);

  public static boolean splashShown = false;

  private SplashModel model;

  private SplashView view;

  /**
   * Decoded once per presenter; later loadSplashImage calls return the same bitmap without
   * decoding again.
   */
  private Bitmap bitmap;

  public int layoutType;

  public SplashPresenter() {
    model = new SplashModel();
    // Tablets always take layout 2; among phones, e.g. 1080x2340 gives 0.46 and layout 1, while
    // 1080x1920 gives 0.5625 and layout 0.
    if (DisplayUtil.isTablet2()) {
      layoutType = 2;
    } else {
      // The width is taken as a float so the ratio keeps its fraction; screens narrower than
      // 0.51 of their height take layout 1, all others take layout 0.
      if ((float) DisplayUtils.getScreenWidth() / DisplayUtils.getDisplayHeight() < 0.51f) {
        layoutType = 1;
      } else {
        layoutType = 0;
      }
    }
  }

  public void attachView(SplashView view) {
    this.view = view;
  }

  public void detachView() {
    this.view = null;
  }

  public void loadSplashImage() {
    Callable<Bitmap> callable = new Callable<Bitmap>() {
      @Override public Bitmap call() throws Exception {

        if (bitmap == null) {
          long before = System.currentTimeMillis();
          bitmap = model.loadLocalBitmap(layoutType);
          logger.info("splash_time 加载图片时间 " + (System.currentTimeMillis() - before), null);
        }
        return bitmap;
      }
    };
    SingleFromCallable<Bitmap> obs = new SingleFromCallable<Bitmap>(callable);
    RxJavaPlugins.onAssembly(obs)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Bitmap>() {
          @Override public void accept(Bitmap bitmap) throws Exception {
            // The attached view must be a HomeActivity for this cast to succeed.
            if (view != null) {
              ((HomeActivity)view).showSplashImage(bitmap);
            }
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            // Decoding failures are only logged, and the view receives nothing.
            logger.error(throwable.getMessage(), null);
          }
        });
  }

  public void requestSplash() {
    model.fetchSplash(layoutType);
  }
}
