/*
 * Prepares a splash bitmap for display: it crops wide images around their centre to the display
 * width, and sets the ImageView's ConstraintLayout aspect ratio from the screen or from the
 * bitmap.
 */
package splash;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.Evernote;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.DisplayUtil;

import logging.Logger2;

public final class SplashBitmapHelper {

  protected static final Logger2 logger = Logger2.forClass(SplashBitmapHelper.class);

  private SplashBitmapHelper() {
  }

  /**
   * Crops very wide bitmaps to the display width and sets the view's aspect ratio for the bitmap.
   */
  public static Bitmap fitBitmapToView(ImageView imageView, Bitmap originalBitmap) {
    Bitmap scaleBitmap = null;
    Bitmap resultBmp;

    logger.debug("originalBitmap width = " + originalBitmap.getWidth() + ", height = " + originalBitmap.getHeight(), null);

    // originalBitmap width < height
    if (originalBitmap.getWidth() / originalBitmap.getHeight() < 1) {
      // Integer division makes the ratio 0 only when the width is below the height, e.g. 1080x1920
      // gives 0 and the bitmap is kept as is; a ratio of 1 matches neither branch, so those
      // bitmaps are also left uncropped.
      scaleBitmap = originalBitmap;
    }
    // Ratios of 2 or more count as wide, e.g. 3000x1000 gives 3.
    if (originalBitmap.getWidth() / originalBitmap.getHeight() >= 2) {
      int displayWidth = DisplayUtils.getDisplayWidth();

      int margin = 0;

      // Cropping keeps the middle: a 3000-wide bitmap on a 1080-wide display gets margin 960 and
      // keeps 1080 columns, while a bitmap no wider than the display keeps margin 0 and is copied
      // at full size.
      if (originalBitmap.getWidth() > displayWidth) {
        margin = (originalBitmap.getWidth() - displayWidth) / 2;
      }

      scaleBitmap = Bitmap.createBitmap(originalBitmap, margin, 0,
          originalBitmap.getWidth() - margin * 2,
          originalBitmap.getHeight());
    }

    resultBmp = (scaleBitmap == null) ? originalBitmap : scaleBitmap;

    logger.debug("resultBmp width = " + resultBmp.getWidth() + ", height = " + resultBmp.getHeight(), null);

    // 调整图片拉伸
    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)imageView.getLayoutParams();
    // Without existing params, the view fills the parent horizontally and is anchored to its top.
    if (params == null) {
      params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
      params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
      params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
      params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
    }
    // Large screens use the display's width*1.2/height, e.g. 1600x2560 gives "0.75"; on other
    // screens only portrait sets the bitmap's own ratio, and landscape keeps whatever ratio the
    // params already had.
    if (DisplayUtil.isLargeScreen()) {
      // 平板横竖屏时均将比例拉高
      params.dimensionRatio = String.valueOf(DisplayUtils.getDisplayWidth() * 1.2f / DisplayUtils.getDisplayHeight());
    } else {
      // 根据当前的屏幕方向动态设置图片比例
      int ori = Evernote.getAppContext().getResources().getConfiguration().orientation;
      if (ori == Configuration.ORIENTATION_PORTRAIT) {
        params.dimensionRatio = String.valueOf(resultBmp.getWidth() * 1.0f / resultBmp.getHeight());
      }
    }
    android.support.v4.media.session.e_2.appendAndLogDebug(new StringBuilder("dimensionRatio = "), params.dimensionRatio, logger, null);
    imageView.setLayoutParams(params);

    return resultBmp;
  }

}
