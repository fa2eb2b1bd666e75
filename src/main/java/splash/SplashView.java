package splash;

import android.graphics.Bitmap;

/** The screen that shows the splash image the presenter has decoded. */
public interface SplashView {

    void showSplashImage(Bitmap bitmap);
}
