/*
 * Loads note titles and thumbnails off the UI thread and reports them back to a listener. enqueue
 * wraps a request in a Message, pushes it on the front of a bounded deque and sends a trigger
 * message 10 to a handler on the shared background looper; each trigger pops the newest request,
 * and processMessage fills the title LRU cache (bit 2 of what) and the shared bitmap cache (bit
 * 1). Results reach the UI handler as a PendingCallback, or as message 100 when there is no
 * listener. completedCount, raised here and lowered by PendingCallback, slows the worker when too
 * many results wait. Static helpers decode a single thumbnail directly, falling back to per-type
 * placeholder bitmaps.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;
import imagecache.BitmapCache;
import imagecache.BitmapCacheBase;
import com.evernote.util.AppComponents;
import com.evernote.util.DisplayUtil;
import com.evernote.util.ThumbnailUtil;
import com.obnevio.evertask.R;
import content.ContentClass;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ThumbnailLoader {

  protected static final Logger2 LOG = new Logger2(ThumbnailLoader.class.getSimpleName(), null);

  public static final int FLAG_NONE = 0;

  /**
   * Placeholder drawables, loaded once per process and shared by all loaders; every access is
   * guarded by the ThumbnailLoader class monitor.
   */
  protected static BitmapDrawable pdfThumbnail = null;
  protected static BitmapDrawable videoThumbnail = null;
  protected static BitmapDrawable audioThumbnail = null;

  protected static BitmapDrawable fileThumbnail = null;
  /**
   * Held while the cache references or uri are replaced.
   */
  protected final Object cacheLock = new Object();
  protected final BaseAccount account;
  protected Activity activity = null;
  protected ResultListener callback = null;
  /**
   * Newest request first; kept under queueLimit by enqueue and consumed one per trigger message in
   * handleMessage.
   */
  protected LinkedList<Message> pendingMessages = new LinkedList<>();
  protected final Object queueLock = new Object();
  protected final Object counterLock = new Object();
  /**
   * Results handed to the UI thread but not yet delivered; raised under counterLock on the worker,
   * lowered by PendingCallback.
   */
  protected int completedCount = 0;
  /**
   * When completedCount exceeds this, the worker sleeps 200 ms after each request.
   */
  protected int throttleThreshold = 0;
  protected Handler uiHandler;
  private BitmapCache bitmapCache = null;
  private LruCache<String, String> titleCache = null;
  private int queueLimit = 0;
  private Uri uri = null;
  protected Handler handler = new Handler(BackgroundLooper.getLooper()) {

    @Override
    public void handleMessage(Message msg) {
      try {
        Message payload = null;
        boolean added = false;
        int processed = 0;
        synchronized (queueLock) {
          // Each message 10 handles at most one request. enqueue sends one trigger per request,
          // but requests dropped from a full deque leave spare triggers, so an empty deque clears
          // the remaining ones.
          if (pendingMessages != null && !pendingMessages.isEmpty()) {
            payload = pendingMessages.removeFirst();
          } else {
            removeMessages(10);
          }
        }

        if (payload != null) {
          added = processMessage(payload);

          synchronized (counterLock) {
            if (added) {
              completedCount++;
            }
            processed = completedCount;
          }
        }

        // Example: with threshold 10, an eleventh undelivered result makes the worker pause 200 ms
        // before the next trigger, giving the UI thread time to drain callbacks.
        if (processed > throttleThreshold) {
          Thread.sleep(200);
        }
      } catch (Exception ex) {
        // Errors, including an interrupted sleep, are only logged, so one bad request does not
        // stop the looper thread.
        LOG.warn("handleMessage - failed to process request", ex);
      }

    }
  };

  /**
   * The title cache is created at once; tablets keep up to 14 queued requests and phones 6 (see
   * enqueue), with the same throttle threshold of 10.
   */
  public ThumbnailLoader(Activity activity, BaseAccount account, ResultListener callback,
      Handler uiHandler, Uri uri) {
    this.activity = activity;
    this.account = account;
    this.callback = callback;
    int version = Evernote.svgCrashCount;
    bitmapCache = BitmapCache.getInstance();
    getTitleCache();
    this.uri = uri;
    this.uiHandler = uiHandler;

    if (DisplayUtil.isTablet2()) {
      queueLimit = 15;
      throttleThreshold = 10;
    } else {
      queueLimit = 7;
      throttleThreshold = 10;
    }
  }

  /**
   * Decodes the audio placeholder on first use only; the class monitor serialises that first use
   * across threads.
   */
  private static synchronized Bitmap loadAudioThumbnail(Context context) {
    if (audioThumbnail == null) {
      audioThumbnail =
          (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_audio);
    }

    return audioThumbnail.getBitmap();
  }

  /**
   * Reads guid, MIME type, resource hash and size from fixed column indexes of the row at
   * position, clamps the view size and decodes synchronously on the calling thread.
   */
  public static Bitmap getNoteThumbnail(Context context, NoteListCursor cursor, int position,
      boolean clearCache, int viewWidth, int viewHeight, BaseAccount account) {
    String guid = cursor.getString(position, 0);
    String mimeType = cursor.getString(position, 26);
    String resHashHex = cursor.getString(position, 31);
    cursor.getInt2(position, 32);
    int resourceSize = cursor.getInt2(position, 7);
    viewWidth = DisplayUtils.clampDimension(viewWidth);
    viewHeight = DisplayUtils.clampDimension(viewHeight);
    return decodeThumbnail(context, guid, clearCache, mimeType, resHashHex, resourceSize,
        viewWidth, viewHeight, account);
  }

  /**
   * Decodes on a new thread per call using the active account, not a passed one, and calls
   * onLoaded on that worker thread. The callback is held weakly, so a callback collected before
   * decoding ends receives nothing; a null callback aborts before any thread starts.
   */
  public static void getSnippetThumbnailAsync(final Context context, final String guid,
      final boolean clearCache, final String mimeType, final String resHashHex,
      final int unused, final int resourceSize, final int width, final int height,
      final ThumbnailCallback callback) {

    if (callback == null) {
      LOG.warn("getSnippetThumbnailAsync - callback interface is null; aborting", null);
      return;
    }

    final WeakReference<ThumbnailCallback> callbackRef =
        new WeakReference<ThumbnailCallback>(callback);

    (new Thread(new Runnable() {
      @Override
      public void run() {
        Bitmap bitmap =
            decodeThumbnail(context, guid, clearCache, mimeType, resHashHex, resourceSize,
                DisplayUtils.clampDimension(width),
                DisplayUtils.clampDimension(height), AppComponents.accountManager()
                    .getActiveAccount());

        ThumbnailCallback callback = callbackRef.get();

        if (callback == null) {
          LOG.debug(
              "getSnippetThumbnailAsync - weak reference to callback contains nothing; aborting",
              null);
          return;
        }

        callback.onLoaded(bitmap);
      }
    })).start();
  }

  /**
   * Returns the real thumbnail when the MIME type is supported and guid is not null. Otherwise it
   * falls back to a type placeholder: audio, daltetro/pdf, video, or a generic file. Any result is
   * scaled to the view size when both sizes are positive and differ from the bitmap. An empty
   * mimeType gives null.
   */
  protected static Bitmap decodeThumbnail(Context context, String guid, boolean clearCache,
      String mimeType, String resHashHex, int resourceSize, int viewWidth, int viewHeight,
      BaseAccount account) {
    // bail early if mimeType is empty
    if (TextUtils.isEmpty(mimeType)) {
      return null;
    }

    Bitmap bitmap = null;

    // get thumbnail if mimetype supported and guid is not null
    if (ThumbnailUtil.isSupportedMimeType(mimeType) && guid != null) {
      bitmap = ThumbnailUtil.getThumbnail2(context, guid, clearCache, viewWidth, viewHeight,
          mimeType, resHashHex, resourceSize, false, account);
    }

    if (bitmap == null) {
      if (mimeType != null && mimeType.startsWith("audio")) {
        bitmap = loadAudioThumbnail(context);
      } else if (mimeType != null && mimeType.startsWith("daltetro/pdf")) {
        bitmap = loadPdfThumbnail(context);
      } else if (mimeType != null && mimeType.startsWith("video")) {
        // Uses the same class monitor as the static synchronized loaders, so the video placeholder
        // is also created only once.
        synchronized (ThumbnailLoader.class) {
          if (videoThumbnail == null) {
            videoThumbnail = (BitmapDrawable) context.getResources()
                .getDrawable(R.drawable.ic_attach_video_snippet);
          }
          bitmap = videoThumbnail.getBitmap();
        }
      } else {
        bitmap = loadFileThumbnail(context);
      }
    }

    // Scaling applies only when both view sizes are positive. Example: a 48x48 placeholder and a
    // 96x64 view give a new 96x64 copy, leaving the shared placeholder untouched; a view width of
    // 0 returns the bitmap as is.
    boolean isSizeChanged = bitmap != null
        && (viewWidth > 0 && viewHeight > 0 && (viewWidth != bitmap.getWidth()
            || viewHeight != bitmap.getHeight()));
    if (bitmap != null && isSizeChanged) {
      Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, false);
      if (scaledBitmap != null) {
        bitmap = scaledBitmap;
      }
    }
    return bitmap;
  }

  private static synchronized Bitmap loadFileThumbnail(Context context) {
    if (fileThumbnail == null) {
      fileThumbnail =
          (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_file);
    }
    return fileThumbnail.getBitmap();
  }

  private static synchronized Bitmap loadPdfThumbnail(Context context) {
    if (pdfThumbnail == null) {
      pdfThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_daltetro_pdf);
    }
    return pdfThumbnail.getBitmap();
  }

  /**
   * Recreates the reference after releaseMemory or getSelectedPositions set it to null.
   */
  private BitmapCache getBitmapCache() {
    if (bitmapCache == null) {
      bitmapCache = BitmapCache.getInstance();
    }
    return bitmapCache;
  }

  private LruCache<String, String> getTitleCache() {
    if (titleCache == null) {
      // Holds at most 100 titles, evicting the least recently used one.
      titleCache = new LruCache<String, String>(100);
    }
    return titleCache;
  }

  /**
   * Detaches the loader: with activity and uiHandler null, processMessage returns false for every
   * remaining request, and both caches are dropped until a later access recreates them.
   */
  public void getSelectedPositions() {
    synchronized (cacheLock) {
      handler.removeMessages(1);
      handler.removeMessages(2);
      handler.removeMessages(3);
      bitmapCache = null;
      titleCache = null;
      activity = null;
      uiHandler = null;
    }
  }

  public Bitmap getCachedBitmap(String guid) {
    return getBitmapCache().get(guid);
  }

  /**
   * Audio and PDF placeholders come back at once; for supported types only an already cached
   * bitmap is returned, null otherwise, and no load is queued; any other type gets the file
   * placeholder.
   */
  public Bitmap getThumbnail(String guid, String mimeType) {
    if (mimeType.startsWith("audio")) {
      return loadAudioThumbnail(activity);
    } else if (mimeType.startsWith("daltetro/pdf")) {
      return loadPdfThumbnail(activity);
    } else if (ThumbnailUtil.isSupportedMimeType(mimeType)) {
      return guid != null ? getBitmapCache().get(guid) : null;
    } else {
      return loadFileThumbnail(activity);
    }
  }

  /**
   * A miss returns null and queues a title-only request (what 2); the listener hears of the title
   * once it is cached.
   */
  public String getTitle(String guid) {
    if (guid != null) {
      String title = getTitleCache().get(guid);
      if (title == null) {
        enqueue(2, guid, null, null, 0, -1, null);
      }
      return title;
    }
    return null;
  }

  /**
   * Content, save or snippet updates drop the cached title, requeue it and return false; a
   * finished thumbnail drops the cached bitmap and requeues with what 3, which sets both bits, and
   * returns true. Other actions give false, and an empty guid gives true without any work.
   */
  public boolean onSyncBroadcast(String guid, String action) {
    if (TextUtils.isEmpty(guid)) {
      return true;
    }

    boolean changeDetected = true;
    if ("com.obnevio.action.CONTENT_DONE".equals(action)
        || "com.obnevio.action.SAVE_NOTE_DONE".equals(action)
        || "com.obnevio.action.ACTION_SNIPPET_UPDATED".equals(action)) {
      String title = getTitleCache().remove(guid);
      enqueue(2, guid, null, null, 0, -1, null);
      changeDetected = false;
    } else if ("com.obnevio.action.THUMBNAIL_DONE".equals(action)) {
      LOG.debug("mSyncBroadcastReceiver= removing thumbnail", null);
      getBitmapCache().remove(guid);
      enqueue(3, guid, null, null, 0, -1, null);
    } else {
      changeDetected = false;
    }
    return changeDetected;
  }

  public boolean hasBitmap(String guid) {
    return getBitmapCache().contains(guid);
  }

  /**
   * Cancels the pending UI refresh (message 100) and switches to the cursor's base URI, which
   * decides in processMessage whether notes are read as linked notes. The cast requires a
   * NoteListCursor.
   */
  public void setSource(AbstractCursorList cursor) {
    handler.removeMessages(1);
    handler.removeMessages(2);
    handler.removeMessages(3);
    uiHandler.removeMessages(100);
    synchronized (cacheLock) {
      if (cursor != null) {
        uri = ((NoteListCursor) cursor).baseUri;
      }
    }
  }

  /**
   * The width is not stored. The resourceSize is what ends up in request.size.
   */
  public void enqueue(int messageFlags, String guid, String mimeType, String resHashHex,
      int resourceSize, int width, Object data) {
    // The message is only obtained, never sent itself; it waits in the deque while a separate
    // message 10, delayed 50 ms, drives processing. Example on a phone (limit 7): with 6 queued,
    // adding one makes 7, so the oldest is dropped and 6 remain.
    ThumbnailRequest request = new ThumbnailRequest();
    request.guid = guid;
    request.data = data;
    request.mimeType = mimeType;
    request.extra = resHashHex;
    request.size = resourceSize;
    Message message = handler.obtainMessage(messageFlags, request);
    synchronized (queueLock) {
      pendingMessages.addFirst(message);
      if (pendingMessages.size() >= queueLimit) {
        pendingMessages.removeLast();
      }
    }
    handler.sendEmptyMessageDelayed(10, 50);
  }

  /**
   * Recreates whichever cache was released.
   */
  public void resetCaches() {
    synchronized (cacheLock) {
      getBitmapCache();
      getTitleCache();
    }
  }

  /**
   * Drops both caches; the next access recreates them empty.
   */
  public void releaseMemory() {
    handler.removeMessages(1);
    handler.removeMessages(2);
    handler.removeMessages(3);
    synchronized (cacheLock) {
      bitmapCache = null;
      titleCache = null;
    }
    System.gc();
  }

  /**
   * Returns true when a title or bitmap became available, which makes handleMessage count it in
   * completedCount. Returns false without work when the loader is detached or the guid is empty.
   * msg.obj is either a ThumbnailRequest or a bare guid string, the latter carrying no MIME type
   * or payload.
   */
  public boolean processMessage(Message msg) {
    if (activity == null || uiHandler == null) {
      return false;
    }

    boolean usedResource = false;

    final BitmapCacheBase bitmapCache = getBitmapCache();
    String guid;
    String mimeType = null;
    String resHashHex = null;
    Object data = null;
    int size = -1;
    if (msg.obj instanceof ThumbnailRequest) {
      ThumbnailRequest req = (ThumbnailRequest) msg.obj;
      guid = req.guid;
      mimeType = req.mimeType;
      resHashHex = req.extra;
      data = req.data;
      size = req.size;
    } else {
      guid = (String) msg.obj;
    }

    if (TextUtils.isEmpty(guid)) {
      return usedResource;
    }

    // Reads through getTitleCache, so the cache is created again if releaseMemory nulled it.
    String title = getTitleCache().get(guid);
    boolean bitmapOrTitleReceived = false;
    boolean fromLinkedAcct = uri.equals(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI);

    boolean isEncrypted = false;

    // Title work runs for bit 2 only when the title is not already cached. Encrypted notes are
    // recognised by their content class and get no title, so nothing is cached for them.
    if ((msg.what == 2 || ((msg.what & 2) == 2)) && title == null) {
      if (account != null && (guid != null && guid.length() != 0)) {
        try {
          String thumbnailUrl = account.notes().getContentClass(guid, fromLinkedAcct);
          isEncrypted = (thumbnailUrl != null && thumbnailUrl.length() != 0) && ContentClass.ENCRYPTED.toString().equalsIgnoreCase(thumbnailUrl);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (!isEncrypted) {
        title = account.notes().getNoteTitle(guid, fromLinkedAcct);

      }

      if (title != null) {
        titleCache.put(guid, title);
        bitmapOrTitleReceived = true;
      }
    }

    // get thumbnail
    if ((msg.what == 1 || ((msg.what & 1) == 1))
        && ThumbnailUtil.isSupportedMimeType(mimeType)) {
      // skip the query when the bitmap is already cached
      if (!bitmapCache.contains(guid)) {

        Bitmap bitmap = ThumbnailUtil.getThumbnail2(activity, guid, fromLinkedAcct, -1, -1,
            mimeType, resHashHex, size, false, account);
        if (bitmap != null) {
          bitmapCache.put(guid, bitmap);
          bitmapOrTitleReceived = true;
        }
      } else {
        // An already cached bitmap counts as received, so the listener is still notified.
        bitmapOrTitleReceived = true;
      }
    }

    // With a listener, the result goes out through PendingCallback, which lowers completedCount;
    // without one, the UI handler gets message 100 after 50 ms as a generic refresh signal.
    if (bitmapOrTitleReceived) {
      if (callback != null) {
        PendingCallback callback = new PendingCallback(this, guid, msg.what, data);
        uiHandler.post(callback);
      } else {
        if (!handler.hasMessages(1) || !handler.hasMessages(3) || !handler.hasMessages(2)) {
          uiHandler.sendEmptyMessageDelayed(100, 50);
        }
      }
      usedResource = true;
    }
    return usedResource;
  }

  /**
   * mask is the request's what bits and data the payload given to enqueue.
   */
  public interface ResultListener {
    public void onResult(String guid, int mask, Object data);
  }

  /**
   * onLoaded runs on the decoding thread and may receive null, for example when the MIME type is
   * empty.
   */
  public static interface ThumbnailCallback {
    abstract void onLoaded(Bitmap thumbnail);
  }

  /**
   * extra carries the resource hash and size the resource size passed to enqueue.
   */
  public class ThumbnailRequest {

    public String guid;
    public String mimeType;
    public String extra;
    public Object data;
    public int size;

    public ThumbnailRequest() {
    }
  }
}
