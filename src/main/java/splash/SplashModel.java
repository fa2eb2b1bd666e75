/*
 * Supplies the splash image and keeps it current: loadLocalBitmap decodes a bundled drawable sized
 * for the layout type, and fetchSplash posts device and account details to the splash endpoint on
 * an io thread. SplashResponseObserver reads the reply and then does one of three things: deletes
 * the cached image, records that there is nothing new, or starts a Glide download that
 * SplashImageListener saves. All of these steps share prefs, whose splash_latest_req_time limits
 * how often the server is asked.
 */
package splash;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.config2.ConfigManager;

import buildinfo.BuildInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.HttpJsonClient;
import com.evernote.util.TimeUtils;
import com.obnevio.evertask.R;
import com.obnevio.privacy.PrivacyPolicyManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import logging.Logger2;

import net.UserAgentInterceptor;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Loads the bundled splash image and requests the latest splash image from the server.
 * The server response decides whether the cached image is kept, replaced or cleared.
 */
class SplashModel {
  static final Logger2 logger = Logger2.forClass(SplashModel.class);

  /**
   * Shared with SplashResponseObserver and, through that observer's model field, with
   * SplashImageListener.
   */
  SharedPreferences prefs;


  public SplashModel() {
    prefs = AppPreferences2.getPreferencesByName("SplashModel");
  }

  public Bitmap loadLocalBitmap(int launchSpecs) {
    PackageInfo pInfo;
    int appVersionCheck = 0;
    try {
      pInfo = Evernote.getAppContext().getPackageManager().getPackageInfo(Evernote.getAppContext().getPackageName(), 0);

      // On the first call after the installed versionCode grows, the new code is stored; a fresh
      // install starts from 0, so its first call stores the code too.
      if (prefs.getInt("splash_app_version_check", 0) < pInfo.versionCode) {
        appVersionCheck = pInfo.versionCode;
        prefs.edit().putInt("splash_app_version_check", appVersionCheck).apply();
        appVersionCheck = 1;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    if (appVersionCheck != 0) {
      long now = System.currentTimeMillis();
      long lastLaunch = prefs.getLong("splash_latest_launch_time", 0);
      int lockExpires = ConfigManager.getInstance().getConfig("splash_force_local_res", 72);
    }

    // Every call stamps the launch time, whatever the version check found.
    prefs.edit().putLong("splash_latest_launch_time", System.currentTimeMillis()).apply();

    int id = R.drawable.local_res_l;
    // launchSpecs 0, 1 and 2 choose the l, xl and xxl drawables; any other value keeps
    // local_res_l.
    switch (launchSpecs) {
    case 0 :
      id = R.drawable.local_res_l;
      break;
    case 1 :
      id = R.drawable.local_res_xl;
      break;
    case 2 :
      id = R.drawable.local_res_xxl;
      break;
    }
    return BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), id);
  }

  public void fetchSplash(int layoutType) {
    long latestResponse = prefs.getLong("splash_latest_req_time", 0);
    // Skips the request while the stored time passes isSameDay and is under six hours (21,600,000
    // ms) old, e.g. with 09:00 stored, a call at 14:00 is skipped and one at 16:00 requests. The
    // initial value of 0 is far older than six hours, so a first call always requests.
    if (TimeUtils.isSameDay(latestResponse) && System.currentTimeMillis() - latestResponse < 1000 * 60 * 60 * 6) {
      // requested recently, nothing to do
    } else {
      logger.info("SplashModel : start to request splash resource.", null);

      ObservableOnSubscribe<JSONObject> source = new ObservableOnSubscribe<JSONObject>() {
        @Override public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
          String defaultHost;
          // Accounts on a custom server take their host from serviceBaseUrl(), others use the
          // bootstrap service URL, and an empty result falls back to the fixed default host.
          if (AppComponents.accountManager().getAccount().usesCustomServer()) {
            defaultHost = androidx.appcompat.widget.a_2.serviceBaseUrl();
          } else {
            defaultHost = BootstrapManager.getInstance().getServiceUrl();
          }
          if (TextUtils.isEmpty(defaultHost)) {
            defaultHost = "https://app.service.example";
          }
          logger.info("serverUrl is " + defaultHost, null);
          Request.Builder builder = HttpJsonClient.newRequestBuilder(defaultHost + "/third/marketing/getSplashScreen");
          JSONObject params = new JSONObject();
          params.put("clientType", "android");

          // The real device id is sent only after the privacy policy is agreed; otherwise a
          // time-stamped placeholder is sent, which differs on each request.
          if (PrivacyPolicyManager.isAgreed()) {
            params.put("deviceIdentifier", DisplayUtils.getDeviceId());
          } else {
            params.put("deviceIdentifier", "NO-ID:" + System.currentTimeMillis());
          }
          params.put("userAgent", UserAgentInterceptor.getUserAgent());
          // version of the last saved image, "0" if none was saved yet
          params.put("imageVersion", prefs.getString("splash_img_version", "0"));
          params.put("channel", BuildInfo.getInstance(Evernote.getAppContext()).getChannel());

          try {
            PackageInfo pInfo = Evernote.getAppContext().getPackageManager().getPackageInfo((Evernote.getAppContext().getPackageName()), 0);
            String version = pInfo.versionName;
            params.put("appVersion", version);
          } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
          }
          // A missing account or an empty token is sent as the literal string "null", not as JSON
          // null.
          if (AppComponents.accountManager().hasAccount()) {
            String authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
            if (! TextUtils.isEmpty(authToken)) {
              params.put("auth", authToken);
            } else {
              params.put("auth", "null");
            }
            params.put("userId", String.valueOf(AppComponents.accountManager().getAccount().getInfo().getUserId()));
          } else {
            params.put("auth", "null");
            params.put("userId", "null");
          }

          RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
          builder.method("POST", rb);

          // A failed request only prints the exception: no item or completion reaches the
          // observer, the request time stays unchanged, and the next call retries.
          try {
            e.onNext(HttpJsonClient.requestForJSON(builder.build()));
            e.onComplete();
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      };
      Observable<JSONObject> obv = new ObservableCreate<>(source);
      // subscribeOn(io) runs the network call off the calling thread, and observeOn(io) delivers
      // the reply on an io thread as well, so onNext and the Glide submit run there too.
      RxJavaPlugins.onAssembly(obv)
          .observeOn(Schedulers.io())
          .subscribeOn(Schedulers.io())
          .subscribe(new SplashResponseObserver(layoutType));
    }
  }

  /**
   * Receives the server reply for one fetch: layoutType picks which image URL to download, and
   * model gives SplashImageListener access to prefs.
   */
  class SplashResponseObserver implements Observer<JSONObject> {
    final int layoutType;
    final SplashModel model = SplashModel.this;

    public SplashResponseObserver(int layoutType) {
      this.layoutType = layoutType;
    }

    @Override public void onNext(JSONObject response) {
      if (! TextUtils.isEmpty(response.toString())) {
        int isClear = response.optInt("isClear", 0);
        // An isClear of 1 stamps the time and deletes the cached image; any other value, including
        // a missing field, looks for an image URL instead.
        if (isClear == 1) {
          // delete previous cache
          prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
          try {
            String nomedia = AppComponents.file().getNoMediaDir();
            File cache = new File(nomedia, "splash_res");
            if (cache.exists()) {
              cache.delete();
            }
          } catch (IOException e) {
            // No storage root: there is no cached image to remove.
            logger.error("splash_clear failed", e);
          }
        } else {
          JSONObject jsonObject = response.optJSONObject("imageUrl");
          // A reply without an imageUrl object records nothing, so the next fetchSplash call asks
          // again.
          if (jsonObject != null) {
            String url = null;
            // The keys match the drawable sizes in loadLocalBitmap (0 is l, 1 is xl, 2 is xxl),
            // and any other layout falls back to l.
            switch (layoutType) {
            case 0 :
              url = jsonObject.optString("l");
              break;
            case 1 :
              url = jsonObject.optString("xl");
              break;
            case 2 :
              url = jsonObject.optString("xxl");
              break;
            default:
              url = jsonObject.optString("l");
              break;
            }

            // The download runs asynchronously with no target, and SplashImageListener handles the
            // saving and the request time.
            if (! TextUtils.isEmpty(url)) {
              RequestBuilder<File> gb = Glide.with(Evernote.getAppContext()).asFile();
              gb.load(url);
              gb.listener(new SplashImageListener(SplashResponseObserver.this, response));
              gb.submit();
            } else {
              // An empty URL for this layout still counts as a handled reply, so the time is
              // stamped and the server is not asked again within the window.
              prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
            }
          }
        }
      }
    }

    @Override public void onComplete() {
    }

    @Override public void onSubscribe(Disposable d) {
    }

    /**
     * Errors from the source are dropped here, and the request time stays unchanged.
     */
    @Override public void onError(Throwable e) {
    }
  }

}
