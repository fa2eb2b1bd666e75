/*
 * Keeps one process-wide map of config keys to string values, filled from a config server and from
 * JSON files saved under config_file/. requestConfig runs a ConfigFetcher on the io scheduler;
 * FetchSuccessHandler merges the reply through putConfigs and saves it under the namespace, while
 * an error or null reply makes NoOpAction reload the saved file instead. Keys starting with
 * NameSpace_ name further namespaces, which putConfigs requests in turn except while loading saved
 * files. fetchIfNeeded throttles requests for the application namespace by a time kept in shared
 * preferences, and getConfig parses stored strings into the default value's type.
 */
package app.config2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.AppPreferences2;
import com.evernote.client.BootstrapManager;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;
import com.evernote.util.NullSafeStrings;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.nio.CharBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
  /**
   * 60 × 15 × 1000 = 900,000 ms, i.e. 15 minutes, the age after which refreshIfStale forces a new
   * fetch.
   */
  private static final long QA_CACHE_EXPIRE_TIME = 60 * 15 * 1000;

  /**
   * Volatile so the double-checked locking in getInstance never hands another thread a partly
   * constructed instance.
   */
  private static volatile ConfigManager instance;

  static final Logger2 logger = Logger2.forClass(ConfigManager.class);


  /**
   * Set at the start of every fetchIfNeeded call, whether or not a request is sent; 0 means none
   * has run in this process, which keeps refreshIfStale idle.
   */
  private static long lastFetchTime = 0;

  private Gson gson = new Gson();

  /**
   * Written from io threads by putConfigs and read by getConfig from any thread, hence the
   * concurrent map.
   */
  private ConcurrentHashMap<String, String> configMap = new ConcurrentHashMap<>();
  /**
   * Guarded by synchronized(this) in readJsonFile; a file name present here makes readJsonFile
   * return null without reading.
   */
  private Set<String> loadingFiles = new HashSet<>();

  /**
   * Empty marker type; both fetch handlers cast it back to NoOpAction to reach its owner and
   * namespace.
   */
  interface FetchCallback {
  }

  /**
   * Holds the bare namespace, not the server path, so the file it reads matches the one saveToFile
   * writes for it.
   */
  static class NoOpAction implements FetchCallback {
    final ConfigManager owner;

    final String namespace;

    NoOpAction(ConfigManager owner, String namespace) {
      this.owner = owner;
      this.namespace = namespace;
    }

    public void fallback() {
      // A null from loadFromFile is harmless, as putConfigs returns at once on null.
      applyJson(owner, loadFromFile(owner, namespace));
    }
  }

  private ConfigManager() {}

  /**
   * Passes isFallback false, so NameSpace_ entries trigger requests; loadSavedConfigs is the
   * caller that passes true.
   */
  static void applyJson(ConfigManager owner, JSONObject json) {
    owner.putConfigs(json, false);
  }

  static void saveToFile(ConfigManager owner, String namespace, String text) {
    // Saves under config_file/, the folder loadFromFile reads from.
    try {
      File file = new File(AppComponents.file().getRootPath().concat("config_file/"), namespace);
      FileUtils2.writeFile(file.getAbsolutePath(), text.getBytes());
      logger.debug("config file path : " + file.getAbsolutePath(), null);
      logger.debug("save config data to file : " + text, null);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  static JSONObject loadFromFile(ConfigManager owner, String namespace) {
    JSONObject json = null;
    if (TextUtils.isEmpty(namespace)) {
      return null;
    }
    try {
      File file = new File(AppComponents.file().getRootPath().concat("config_file/"), namespace);
      // Null when the file is missing, unreadable, not valid JSON or already being read.
      json = owner.readJsonFile(file);
    } catch (IOException e) {
      // No storage root: nothing saved can be read, as with a missing file.
      logger.error("config file not readable : " + namespace, e);
    }
    return json;
  }

  /**
   * owner is not used; the host depends only on whether the bootstrap file is missing, and has no
   * trailing slash because request paths start with one.
   */
  static String getServerUrl(ConfigManager owner) {
    String serverUrl;
    if (BootstrapManager.bootstrapFileMissing()) {
      serverUrl = "https://config.app.example";
    } else {
      serverUrl = "https://config.stage.example";
    }
    logger.info("apollo server url : " + serverUrl, null);
    return serverUrl;
  }

  private void fetchIfNeeded(boolean force) {
    lastFetchTime = System.currentTimeMillis();
    SharedPreferences pref = AppPreferences2.getDefaultPreferences();
    long lastTime = pref.getLong("last_request_time", 0);
    long now = System.currentTimeMillis();
    // Interval in hours, read from the config itself; 24 when unset or unparsable.
    int maxInterval = getConfig("config_request_interval", 24);
    // The long literal makes the product long, so it cannot overflow int: 24 hours gives
    // 86,400,000 ms. With no saved time lastTime is 0, so the first call requests for any normal
    // interval.
    if (force || (now - lastTime) > maxInterval * 3600000L) {
      // requestConfig only schedules the fetch, so the time below is saved whether or not the
      // fetch later succeeds.
      requestConfig("application");
      AppPreferences2.getDefaultPreferences().edit()
          .putLong("last_request_time", System.currentTimeMillis()).apply();
    }
  }

  /**
   * Acts only after fetchIfNeeded has run in this process; then, once 15 minutes have passed since
   * that run, it forces a fetch that ignores the hour interval.
   */
  public static void refreshIfStale() {
    if (lastFetchTime > 0 &&
        (System.currentTimeMillis() - lastFetchTime) > QA_CACHE_EXPIRE_TIME) {
      getInstance().fetchIfNeeded(true);
    }
  }

  public static ConfigManager getInstance() {
    if (instance == null) {
      synchronized (ConfigManager.class) {
        if (instance == null) {
          instance = new ConfigManager();
        }
      }
    }
    return instance;
  }

  private JSONObject readJsonFile(File file) {
    if (file == null) {
      return null;
    }
    // Check and add happen under one lock, so two threads cannot read the same file name at once;
    // the later one gets null.
    synchronized (this) {
      String fileName = file.getName();
      if (loadingFiles.contains(fileName)) {
        return null;
      }
      loadingFiles.add(fileName);
    }
    JSONObject lastJson = null;
    if (file.exists()) {
      try {
        // IO or JSON errors leave lastJson null, the same result as a missing file.
        CharBuffer cb = CharBuffer.wrap(FileUtils2.readText(file));
        String jsonStr = cb.toString();
        lastJson = new JSONObject(jsonStr);
      } catch (IOException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    if (lastJson == null) {
      logger.debug("loadJsonFromFile : " + file.getName() + " is not existed.", null);
    } else {
      logger.debug("loadJsonFromFile : " + file.getName() + " loaded. " + lastJson.toString(), null);
    }
    return lastJson;
  }

  /**
   * Each key with a non-empty value is either stored in configMap, replacing any earlier value,
   * or, for NameSpace_ keys, treated as a namespace to request. Example:
   * {"config_request_interval":12,"NameSpace_a":"extra"} stores "12" and requests namespace extra.
   */
  private void putConfigs(JSONObject json, boolean isFallback) {
    if (json == null) {
      return;
    }
    String value;
    Iterator<String> it = json.keys();
    String next;
    while (it.hasNext()) {
      next = (String) it.next();
      value = null;
      try {
        value = json.optString(next);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Empty values are skipped, so they never overwrite an existing entry.
      if (TextUtils.isEmpty(value)) {
        continue;
      }

      if (next.startsWith("NameSpace_")) {
        // Saved files are loaded with isFallback true, so they add values but start no requests.
        if (isFallback) {
          continue;
        }

        requestConfig(value);
      } else {
        configMap.put(next, value);
      }
    }
  }

  /**
   * Requests the config from the server if the request interval
   * (config_request_interval hours) has passed since the last request.
   */
  public void refreshIfDue() {
    fetchIfNeeded( /* force */ false);
  }

  /**
   * Requests the newest config json for the namespace, falling back to the saved file on failure.
   */
  public void requestConfig(String namespace) {
    // Built before validation so the outer catch can fall back with it.
    NoOpAction action = new NoOpAction(this, namespace);
    if (NullSafeStrings.isNullOrEmpty(namespace)) {
      logger.error("Wrong parameters : Url might be invalid or callback is null.", null);
      return;
    }

    try {
      // The bare namespace becomes the last path segment; getServerUrl supplies the host.
      String path = String.format("/configfiles/json/com.example.android.app/default/%s", namespace);

      Single single;
      try {
        ConfigFetcher task = new ConfigFetcher(this, path);
        single = RxJavaPlugins.onAssembly(new SingleFromCallable<>(task));
      } catch (Exception e) {
        e.printStackTrace();
        single = null;
      }

      // The fetch and both handlers run on io threads, so putConfigs and nested requests happen
      // off the calling thread. Any exception thrown while building or subscribing falls back to
      // the saved file at once.
      single.subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .subscribe(new FetchSuccessHandler(this, action),
              new FetchErrorHandler(this, action));
    } catch (Exception e) {
      action.fallback();
      logger.error("Response json object or callback is null.", null);
    }
  }

  /**
   * Force refresh config data without delay
   */
  public void forceRefresh() {
    fetchIfNeeded( /* force */ true);
  }

  /**
   * Fills the config map from the files saved under config_file/, without requesting further namespaces.
   */
  public void loadSavedConfigs() {
    Callable task = new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        String cacheDir = AppComponents.file().getRootPath().concat("config_file/");
        return FileUtils2.listFiles(cacheDir, false);
      }
    };

    RxJavaPlugins.onAssembly(new SingleFromCallable<>(task)).subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io()).subscribe(
            new Consumer<List<File>>() {
              @Override
              public void accept(List<File> files) throws Exception {
                // A null or empty list leaves the map unchanged.
                if (files != null && files.size() != 0) {
                  for (File file : files) {
                    logger.info("ConfigManager : generateMapFromSavedFile " + file.getName(), null);
                    // Files are merged in list order, so a key in a later file replaces the same
                    // key from an earlier one.
                    putConfigs(readJsonFile(file), true);
                  }
                }
              }
            },
            new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                logger.error(throwable.getMessage(), null);
              }
            });
  }

  /**
   * Returns the value stored for the key, parsed as the type of the default value,
   * or the default value when it is missing or cannot be parsed.
   */
  public <T> T getConfig(String key, T defaultValue) {
    String value = (String)configMap.get(key);
    Object actualValue = null;
    if(value!=null){

      Class<?> valueClass = null;

      // The target type comes from the default value's runtime class; other types are logged and
      // the default is returned.
      if (defaultValue instanceof String) {
        valueClass = String.class;
      } else if (defaultValue instanceof Integer) {
        valueClass = Integer.class;
      } else if (defaultValue instanceof Boolean) {
        valueClass = Boolean.class;
      } else if (defaultValue instanceof Double) {
        valueClass = Double.class;
      } else if (defaultValue instanceof Long) {
        valueClass = Long.class;
      } else {
        logger.error("unknown type:"+defaultValue.getClass(), null);
      }

      if (valueClass!=null) {
        if (valueClass == String.class) {
          actualValue = value;
        } else {
          try {
            // Gson parses the stored text: "12" with an Integer default gives 12, while "abc"
            // throws, is caught, and the default is returned.
            actualValue = gson.fromJson(value, valueClass);
          } catch (Exception e) {
            e.printStackTrace();
          }

          if (actualValue == null) {
            actualValue = defaultValue;
          }
        }

        return (T) actualValue;
      }
    }

    return defaultValue;

  }
}
