/*
 * Posts one config request for the path it was given and returns the parsed JSON reply, or null if
 * any step throws. The form body carries the app version code, the device language and country,
 * the build channel, and the user id when an account is logged in. ConfigManager.requestConfig
 * runs it on an io thread, and a null result ends in the saved-file fallback.
 */
package app.config2;

import com.evernote.Evernote;
import com.evernote.util.AppComponents;
import com.evernote.util.HttpJsonClient;

import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

import buildinfo.BuildInfo;

class ConfigFetcher implements Callable {
  final ConfigManager owner;
  final String namespace;

  ConfigFetcher(ConfigManager owner, String namespace) {
    this.owner = owner;
    this.namespace = namespace;
  }

  @Override
  public Object call() throws Exception {
    JSONObject data = null;
    try {
      // getPackageInfo can throw for an unknown package; that exception, like any network or parse
      // error below, is caught and yields null.
      int versionCode = Evernote.getAppContext().getPackageManager()
          .getPackageInfo(Evernote.getAppContext().getPackageName(), 0).versionCode;
      FormBody.Builder body = new FormBody.Builder();
      body.add("versionCode", versionCode + "");
      body.add("language", Locale.getDefault().getLanguage());
      body.add("channel", BuildInfo.getInstance(Evernote.getAppContext()).getChannel());
      body.add("country", Locale.getDefault().getCountry());
      if (AppComponents.accountManager().isLoggedIn()) {
        body.add("uid", String.valueOf(AppComponents.accountManager().getAccount().getUserId()));
      }
      // namespace here is the full path built by requestConfig, which starts with a slash, so
      // plain concatenation onto the host forms the URL.
      String fullUrl = ConfigManager.getServerUrl(owner).concat(namespace);
      Request.Builder request = HttpJsonClient.newRequestBuilder(fullUrl);
      request.method("POST", body.build());
      ConfigManager.logger.info("ConfigManager : start to fetch config info. " + fullUrl, null);
      data = HttpJsonClient.requestForJSON(request.build());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }
}
