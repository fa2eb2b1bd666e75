/*
 * Injects bundled javascript libraries into a page and answers the page's callbacks during a
 * background clip. Each library comes from a same-named file in a javascript folder under the
 * app's external files directory, or else from the app assets. It is stripped of line comments,
 * escaped and wrapped in a javascript: URL that appends a script element. The finished URL is
 * stored per instance and looked up before any read. The inner bridge classes are called from page
 * script and pass work to the Handler. They queue resource fetches on a ResourceLoader with at
 * most two worker threads, and on failure they set clipState and wake threads waiting on lock.
 */
package com.evernote.clipper;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evernote.ui.helper.BaseHelper;

import logging.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Clips the contents of a web page in the background.
 */
public class BackgroundWebClipper {

  protected static final Logger2 logger = new Logger2(BackgroundWebClipper.class.getSimpleName(), null);

  static {
    new HashSet<>().add("xkcd.com");
  }

  /**
   * The files in the user's javascript folder are loaded first, and are assumed to be latest
   * so if a file in this list exists in the user directory, it is used in place of an earlier version in assets.
   */
  protected HashSet<String> loadedLibs = new HashSet<>();
  /**
   * Maps each library name to its finished injection URL. An entry is added only after a
   * successful load and is consulted first by getCachedScript, so this instance does not read a
   * library again once it has loaded.
   */
  protected Map<String, String> libSources = new HashMap<>();

  protected String[] libNames = new String[] {
    "PageInfo.js",
    "platform.js",
    "jquery-1.7.2.min.js",
    "makeJQueryAvailableForClearly.js",
    "detect.js",
    "GlobalUtils.js",
    "init.js",
    "html_serializer.js",
    "next.js",
  };

  /**
   * Monitor that clipFailed notifies, so any thread waiting on it wakes when the page reports
   * failure.
   */
  protected final Object lock = new Object();

  protected final Handler handler;
  protected final android.content.Context appContext;
  /**
   * Compared with STATE_CLIPPING in articleReady and set to STATE_CLIPFAILED in clipFailed, both
   * of which are called from page script.
   */
  protected int clipState = STATE_INIT;
  protected StringBuilder sourceBuilder;
  protected ResourceLoader resourceQueue;

  private String scriptPrefix;
  private String scriptSuffix;
  private File libDir;

  /**
   * Static, so one cache is shared by every instance. The garbage collector may clear a
   * SoftReference under memory pressure; getCachedScript then returns null and the library is read
   * again.
   */
  protected static Map<String, SoftReference<String>> scriptCache = new HashMap<>();

  /**
   * Checks the instance map first and the shared soft cache second. Returns null when neither
   * holds the name or the soft reference has been cleared.
   */
  private String getCachedScript(String libName) {
    String result = libSources.get(libName);
    if (result != null ) {
      return result;
    }
    SoftReference<String> ref = scriptCache.get(libName);
    if (ref == null) {
      return null;
    }
    return ref.get();
  }

  public BackgroundWebClipper(android.content.Context context, Handler handler) {
    new LinkedList<>();
    // The application context outlives the context passed in, so the clipper does not retain a
    // passed-in activity.
    this.appContext = context.getApplicationContext();
    this.handler = handler;
    this.resourceQueue = new ResourceLoader();
    TemplateGalleryState.initialize();
    // The library text is placed inside a single-quoted javascript string that becomes the script
    // element's text, which is why loadScript escapes backslashes and single quotes. After the
    // element is appended, the page calls JSBridge.log with "success".
    scriptPrefix =
        "javascript:(function() {" +
        " var script=document.createElement('script');" +
        "script.type='text/javascript';" +
        "script.text='";
    scriptSuffix = "';document.head.appendChild(script);JSBridge.log(\"success\");})();";
    File externalFilesDir = context.getExternalFilesDir(null);
    // Overrides placed in this folder are tried by loadLib before the bundled assets.
    libDir = new File(externalFilesDir, "javascript");
  }

  /**
   * Reads a javascript library, strips line comments and wraps it into a javascript: URL that injects it.
   */
  private String loadScript(InputStream assetInputStream, StringBuilder builder) throws IOException {
    // Lines are appended with no newline between them, so a line comment left in place would
    // swallow every later line of the library; that is why comments are cut first.
    InputStreamReader inputStreamReader = new InputStreamReader(assetInputStream);
    BufferedReader in = new BufferedReader(inputStreamReader, 8192);

    String line;

    while ((line = in.readLine()) != null) {
      line = line.trim();
      // ----- remove comments -----
      if (line.startsWith("//")) {
        continue;
      }
      // Cuts from the first "// " to the end of the line, e.g. "var a = 1; // count" becomes "var
      // a = 1;".
      if (line.contains("// ")) {
        line = line.substring(0, line.indexOf("// "));
      }
      // ----- escape backslashes and quotes -----
      line = line.replace("\\", "\\\\").replace("'", "\\'");
      // Backslashes were doubled before single quotes were escaped, so the backslash added before
      // a quote is not doubled again: "it's a\b" becomes "it\'s a\\b".
      builder.append(line);
    }

    // The prefix goes at index 0 of the whole builder, so any text the builder held before this
    // call also ends up inside the returned script.
    builder.insert(0, scriptPrefix);
    builder.append(scriptSuffix);

    String script = builder.toString();

    handler.post(new Runnable() {
      public void run() {
      }
    });
    return script;
  }

  /**
   * Tries the caches, then the file in libDir, then the assets, returning true as soon as one
   * yields a script and false when all fail. A success is recorded in loadedLibs and libSources.
   */
  protected boolean loadLib(String libName, StringBuilder builder) {
    // A repeat request is only logged; the cache lookup that follows returns the stored script.
    if (loadedLibs.contains(libName)) {
      logger.debug("loadJavascriptLib lib=" + libName + " already loaded", null);
    }
    // fetch source code from cache if possible
    String cachedScript = getCachedScript(libName);
    if (cachedScript != null) {
      logger.debug("Script was cached, so no need to load again", null);
      handler.post(new Runnable() {
        public void run() {
        }
      });
      return true;
    }
    File libFile = new File(libDir, libName);
    if (libFile.exists()) {
      logger.debug("loading lib=" + libName + " from updated path", null);
      InputStream in = null;
      // Lets a failed read truncate the builder back, dropping partial text before the assets are
      // tried.
      int startLength = builder.length();
      try {
        in = new FileInputStream(libFile);
        String script = loadScript(in, builder);
        loadedLibs.add(libName);
        libSources.put(libName, script);
        return true;
      } catch (Exception e) {
        logger.debug("Error loading javascript lib=" + libName, e);
        builder.setLength(startLength);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
            logger.debug("Error closing input stream", e);
          }
        }
      }
    }
    // Reached when the user file is missing or its read failed. loadedLibs gains a name only
    // together with its libSources entry, so the name is absent here in both cases.
    if (!loadedLibs.contains(libName)) {
      logger.debug("loadJavascriptLib=" + libName, null);
      // fetch source code from cache if possible
      String cs = getCachedScript(libName);
      if (cs != null) {
        logger.debug("Script was cached, so no need to load again", null);
        // A cached script is handed to the handler as a ClipperRunnable instead of being read
        // again.
        handler.post(new ClipperRunnable(this, cs));
        return true;
      }
      InputStream fileInputStream = null;
      try {
        fileInputStream = appContext.getAssets().open(libName);
        String script = loadScript(fileInputStream, builder);
        loadedLibs.add(libName);
        libSources.put(libName, script);
        return true;
      } catch (Exception e) {
        logger.debug("Error loading javascript lib=" + libName, e);
      } finally {
        if (fileInputStream != null) {
          try {
            fileInputStream.close();
          } catch (Exception e) {
            logger.debug("Error closing input stream", e);
          }
        }
      }
    }
    return false;
  }

  /**
   * Values held in clipState.
   */
  protected static final int STATE_INIT       = 1;
  protected static final int STATE_CLIPPING   = 2;
  protected static final int STATE_CLIPFAILED = 4;

  class JSBridge extends BaseHelper {
    @JavascriptInterface
    public void log(String message) {
      logger.debug(message, null);
    }
  }

  /**
   * Its JavascriptInterface methods are called by page script on a WebView background thread,
   * which is why results go back through handler.post.
   */
  class JSClipInterface extends BaseHelper {

    /** The clipper this interface reports to. */
    final BackgroundWebClipper webClipper = BackgroundWebClipper.this;

    /**
     * Receives a finished clip from the page (its content and the clipper script version) and
     * hands it on to the clipper's thread.
     */
    class ClipCallback {
      final JSClipInterface jsClipInterface = JSClipInterface.this;

      @JavascriptInterface
      public void onClip(String content, String version) {
        handler.post(new JsClipRunnable(this, content, version));
      }
    }

    /**
     * With url "a.png" and content "hi", the listener in getResource builds javascript:(function()
     * {JSClipInterface.onResource({url: "a.png", responseText: "hi"});JSBridge.log("response
     * javascript running end");})();
     */
    protected String responseTextPrefix = "\", responseText: \"";
    protected String responseTextSuffix = "\"});JSBridge.log(\"response javascript running end\");})();";

    @JavascriptInterface
    public void articleReady(String siteXmlContent) {
      logger.debug("articleReady url=" + siteXmlContent + " ================ " , null);
      if (clipState == STATE_CLIPPING) {
        throw new NullPointerException();
      }
    }

    @JavascriptInterface
    public String getImageSites() {
      new StringBuilder().append("getImageSites() ");
      throw new NullPointerException();
    }

    @JavascriptInterface
    public void domReady(String htmlNoHead, String pageInfoJson) {
      logger.debug("domReady for url" + htmlNoHead, null);
      // Starts a ClipperThread from the handler 10000 ms, ten seconds, after the page reports its
      // DOM ready.
      handler.postDelayed(new Runnable() {
        public void run() {
          new ClipperThread(BackgroundWebClipper.this).start();
        }
      }, 10000);
    }

    @JavascriptInterface
    public void getResource(String imgResourceTag) {
      logger.debug("getResource=" + imgResourceTag, null);

      ResourceLoader loader = BackgroundWebClipper.this.resourceQueue;
      ResourceLoader.Listener listener = new ResourceLoader.Listener() {
        @Override
        public void onResourceLoaded(String url, String content) {
          // Hands the loaded text back to the page as the response of its resource request.
          String script = "javascript:(function() {JSClipInterface.onResource({url: \""
              + jsEscape(url) + responseTextPrefix + jsEscape(content) + responseTextSuffix;
          handler.post(new ClipperRunnable(BackgroundWebClipper.this, script));
        }
      };
      // The queue, the worker list and the wake-up all use loader.lock, so adding a request and
      // choosing whether to start a thread happen as one step. With fewer than two workers a new
      // LoaderThread is started; otherwise one waiting worker is notified. For example, a third
      // request with two workers running starts no thread.
      synchronized (loader.lock) {
        loader.queue.addLast(loader.new ResourceRequest(imgResourceTag, listener));
        // start up to two workers, otherwise wake a waiting one
        if (loader.loaders.size() < 2) {
          Thread thread = loader.new LoaderThread();
          thread.start();
          loader.loaders.add(thread);
        } else {
          loader.lock.notify();
        }
      }
    }

    /** Escapes text for a double-quoted javascript string. */
    private String jsEscape(String text) {
      // A null url or body becomes an empty javascript string.
      if (text == null) {
        return "";
      }
      // Backslashes are escaped first, so the escapes added for quotes and line breaks are not
      // doubled. The text a"b followed by a newline becomes a\"b\n.
      return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    @JavascriptInterface
    public void clipDone(String siteXmlContent) {
      new StringBuilder().append("clipDone() ");
      throw new NullPointerException();
    }

    @JavascriptInterface
    public void clipFailed() {
      logger.debug("clipFailed() =================================", null);
      // The state is set before notifyAll, so a woken thread sees STATE_CLIPFAILED. notifyAll may
      // only be called while holding the monitor, hence the synchronized block.
      clipState = STATE_CLIPFAILED;
      synchronized (BackgroundWebClipper.this.lock) {
        BackgroundWebClipper.this.lock.notifyAll();
      }
    }
  }

}
