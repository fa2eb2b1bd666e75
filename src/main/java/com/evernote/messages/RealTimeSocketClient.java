package com.evernote.messages;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import app.tsd.AuthenticationResult;
import app.tsd.RealTimeAuthRequest;
import app.tsd.RealTimeAuthentication;
import app.tsd.RealTimeNotification;

import logging.Logger2;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.MessageSyncService;
import com.evernote.client.SyncUsnStore;
import com.evernote.messaging.PushMessageProcessor;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import com.evernote.thrift.protocol.BinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.util.AppComponents;

import encoding.Base642;

import websocket.WebSocketClient;
import websocket.WebSocketListener;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * This class handles back channel messages over web sockets
 */
public class RealTimeSocketClient implements WebSocketListener {
  /**
   * Keep this logger and the DEBUG flag static so every per-user client shares them; DEBUG follows
   * the service's switch, so all the debug output below turns on and off together.
   */
  protected static final Logger2 LOG = new Logger2(RealTimeSocketClient.class.getSimpleName(), null);
  protected static final boolean DEBUG = EvernoteWebSocketService.DEBUG;
  /**
   * After ten failed connect attempts, further tries are suppressed until this window has passed
   * since the tenth one; 12 hours is 43,200,000 ms.
   */
  private static final long RECONNECT_WINDOW_MS = TimeUnit.HOURS.toMillis(12L);

  /**
   * This looper is used to wake queue messages scheduled via pings
   */
  private static volatile LooperThread looper;

  /**
   * We'll keep an instance for each user id
   */
  protected static SparseArray<RealTimeSocketClient> clients = new SparseArray<>();


  /**
   * Used by the looper thread to pick this client back out of the shared per-user map.
   */
  protected int userId;

  private Context context;

  private int connectAttemptCount;

  private long firstConnectAttemptTime;

  /**
   * Current connection state -- we start off as disconnected
   * (1 disconnected, 2 connecting, 3 authenticating, 4 connected)
   */
  private volatile int state = 1;

  private short pingFrequency;

  private final WebSocketClient webSocket = new WebSocketClient();

  /**
   * Synchronized so two callers cannot create two clients for one user id or start two looper
   * threads. The looper is created lazily once and shared by every client.
   */
  public static synchronized RealTimeSocketClient getInstance(int userId) {
    if (clients.get(userId) == null) {
      clients.put(userId, new RealTimeSocketClient(userId));
    }
    if (looper == null) {
      looper = new LooperThread();
      looper.start();
    }
    return clients.get(userId);
  }

  public RealTimeSocketClient(int userId) {
    this.userId = userId;
  }

  public void setContext(Context context) {
    if (DEBUG) {
      LOG.debug("Context set to " + context, null);
    }
    this.context = context;
  }

  /**
   * Verify that the user has a message in the last 2 days
   */
  private boolean haveRecentMessages() {
    if (context == null) {
      LOG.warn("haveRecentMessages mContext is null", null);
      return false;
    }

    final BaseAccount account = AppComponents.accountManager().getAccount(userId);
    if (account == null) {
      LOG.warn("haveRecentMessages account is null for user id: " + userId, null);
      return false;
    }

    // The projection asks for a single aggregate row; on an empty table max() yields one row with
    // a null value, which is read as no recent messages.
    String[] projection = new String[]{"max(sent_at)"};
    Cursor cursor = null;
    try {
      /**
       * Only invoke refreshRegistration() if they have a recent message
       */
      cursor = account.getProviderClient().query(ProviderContract.MessagesUris.MESSAGES_URI, projection, null, null, null);
      if (!cursor.moveToNext()) {
        if (DEBUG) {
          LOG.debug("recentMessages Cannot get max sentAt ...", null);
        }
        return false;
      }
      final String sentAt = cursor.getString(0);
      if (sentAt == null) {
        return false;
      }
      if (DEBUG) {
        LOG.debug("recentMessages sentAt is:" + sentAt, null);
      }

      // With a cutoff of now minus 172,800,000 ms (two days), a sent_at of exactly the cutoff
      // counts as not recent.
      final long sentAtLong = Long.parseLong(sentAt);
      final long cutoff = System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(2, TimeUnit.DAYS);
      if (DEBUG) {
        LOG.debug("recentMessages cutoff is:" + cutoff, null);
      }
      return sentAtLong > cutoff;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public void onOpen() {
    if (DEBUG) {
      LOG.debug("onOpen called", null);
    }

    // The auth token comes from the account for userId, so this client authenticates as its own
    // user.
    final BaseAccount account = AppComponents.accountManager().getAccount(userId);
    AppAccountInfo appInfo = account == null ? null : account.getInfo();
    if (appInfo == null) {
      LOG.warn("sendRealTimeAuth: Not logged in!", null);
      state = 1;
      return;
    }

    // Only a connect started by refreshRegistrationIfNeeded (state 2) may move on to
    // authentication; any other state means the open is stale or duplicated.
    if (state != 2) {
      LOG.warn("sendRealTimeAuth: state is " + androidx.appcompat.view.menu.a_2.socketStateName(state), null);
      return;
    }

    // Set before sending so that the server's reply in onBinaryMessage is read as an
    // authentication result.
    state = 3;

    RealTimeAuthRequest request = new RealTimeAuthRequest();
    RealTimeAuthentication authentication = new RealTimeAuthentication();
    authentication.setAuthenticationToken(appInfo.getAuthToken());
    request.setRealTimeAuthentication(authentication);

    ByteArrayOutputTransport outTransport = new ByteArrayOutputTransport();
    TProtocol outProtocol = new BinaryProtocol.BinaryProtocolFactory().getProtocol(outTransport);
    try {
      request.write(outProtocol);
      byte[] b = outTransport.output.toByteArray();
      if (DEBUG) {
        LOG.debug("Sending authentication", null);
      }
      webSocket.sendBinaryMessage(b);
    } catch (ThriftException e) {
      /**
       * Do nothing, next normal refreshRegistration should attempt a reconnect
       */
      LOG.warn("Cannot send real time auth", e);
      // Dropping back to disconnected lets the next refresh attempt a new connection; the socket
      // itself is left as is.
      state = 1;
    }
  }

  @Override
  public void onClose(WebSocketListener.CloseCode code, String message) {
    LOG.warn("onClose called with " + code + " / " + message, null);
    // Any close, expected or not, returns to disconnected so a later refresh can reconnect.
    state = 1;
  }

  @Override
  public void onRawMessage(byte[] payload) {
    LOG.warn("Received unexpected raw text message of length: " + payload.length, null);
  }

  @Override
  public void onPong() {
    if (DEBUG) {
      LOG.debug("Pong received", null);
    }
  }

  @Override
  public void onBinaryMessage(byte[] payload) {
    if (DEBUG) {
      LOG.debug("Received binary message of length " + payload.length + ", state is "
          + androidx.appcompat.view.menu.a_2.socketStateName(state), null);
    }

    final BaseAccount account = AppComponents.accountManager().getAccount(userId);
    if (account == null) {
      LOG.warn("Received binary message, but not logged in", null);
      return;
    }

    // Once connected, each payload is passed on Base64-encoded under "p" with the user id under
    // "u"; it is not decoded here.
    if (state == 4) {
      if (DEBUG) {
        LOG.debug("State is connected.  Passing the message to PushMessageProcessor", null);
      }
      Bundle bundle = new Bundle();
      final String notification = Base642.encodeToString(payload);
      bundle.putString("p", notification);
      bundle.putString("u", account.getUserId() + "");

      PushMessageProcessor.getInstance().enqueue(bundle);
      return;
    }

    // While authenticating, a payload that decodes without an authentication result is ignored and
    // the state stays at 3.
    if (state == 3) {
      if (context == null) {
        LOG.warn("processAuthenticationResponse mContext is null", null);
      } else {
        if (DEBUG) {
          LOG.debug("Looking for an authentication response", null);
        }

        try {
          ByteArrayInputTransport transport = new ByteArrayInputTransport(payload);
          TProtocol protocol = new BinaryProtocol.BinaryProtocolFactory().getProtocol(transport);
          RealTimeNotification notification = new RealTimeNotification();
          notification.read(protocol);
          if (!notification.isSetAuthenticationResult()) {
            LOG.warn("Got a notification that wasn't an authentication result, when that is what we were expecting", null);
            return;
          }

          if (DEBUG) {
            LOG.debug("Received authentication result. Moving to Connected state", null);
          }
          // Connecting clears the attempt counters, so the twelve-hour back-off starts fresh after
          // the next disconnect.
          state = 4;

          account.getPreferences().pollingRequired.set(false);
          connectAttemptCount = 0;
          firstConnectAttemptTime = 0;

          AuthenticationResult authenticationResult = notification.getAuthenticationResult();

          if (authenticationResult.isSetPingFrequency()) {
            pingFrequency = authenticationResult.getPingFrequency();
            if (DEBUG) {
              LOG.debug("ping frequency is " + (int) pingFrequency, null);
            }

            // A ping frequency of zero or less schedules no pings at all.
            if (state == 4 && pingFrequency > 0) {
              looper.ping(pingFrequency, userId);
            }
          }

          if (authenticationResult.isSetUserMaxMessageEventId()) {
            long maxMessageEventId = authenticationResult.getUserMaxMessageEventId();
            long localMaxMessageEventId = SyncUsnStore.getMsgMaxEventId(account);
            if (DEBUG) {
              LOG.debug("server maxMessageEventId is " + maxMessageEventId + " and local one is " + localMaxMessageEventId, null);
            }
            // A sync runs only when the server is strictly ahead; equal ids mean nothing was
            // missed.
            if (localMaxMessageEventId < maxMessageEventId) {
              if (DEBUG) {
                LOG.debug("Initiating sync because we are behind", null);
              }
              MessageSyncService.startSync(account);
            }
          }

          if (DEBUG) {
            LOG.debug("Processed authentication response", null);
          }

        } catch (ThriftException e) {
          LOG.warn("Cannot decode real time notification.  Ignoring it", e);
        }
      }

      return;
    }

    LOG.warn("Received a push message notification when one wasn't expected. State is "
        + androidx.appcompat.view.menu.a_2.socketStateName(state), null);
  }

  @Override
  public void onTextMessage(String text) {
    LOG.warn("Received unexpected text message: " + text, null);
  }

  /**
   * Whether this user's socket is connected (state 4).
   */
  public boolean isConnected() {
    return state == 4;
  }

  /**
   * Disconnect for this user id if appropriate
   */
  public void disconnect() {
    if (context == null) {
      LOG.warn("disconnect mContext is null", null);
      return;
    }

    if (DEBUG) {
      LOG.debug("disconnect invoked", null);
    }
    /**
     * Don't disconnect if GCM available -- we can still get push messages
     */
    final boolean isGCMAvailable = EvernoteGCM.getInstance().isGcmAvailable();
    /**
     * Only a client that is not already disconnected queues a disconnect for the looper thread
     */
    if (!isGCMAvailable && state != 1) {
      // The disconnect is only queued to the looper thread, which makes all state changes happen
      // in order there.
      looper.disconnect(userId);
    }
  }

  /**
   * Disconnect the connection if appropriate
   */
  protected void disconnectConnection() {
    // State is forced to disconnected even with no open socket, so a stuck connecting or
    // authenticating client can be retried.
    if (webSocket.isConnected()) {
      if (DEBUG) {
        LOG.debug("disconnect disconnecting connection", null);
      }
      webSocket.disconnect();
    }

    /**
     * We fall here in either case because we also need to migrate de-authenticated or "connecting" states to disconnected
     */
    state = 1;
  }

  /**
   * Reset ping looper and ping
   */
  protected void ping() {
    if (DEBUG) {
      LOG.debug("Pinging", null);
    }

    // A ping due while not connected becomes a reconnect attempt instead.
    if (state != 4) {
      LOG.warn("trying to ping but not connected", null);
      refreshRegistrationIfNeeded();
      return;
    }

    webSocket.sendPing();

    // Each ping schedules the next one, which keeps a steady heartbeat every pingFrequency seconds
    // while connected.
    if (state == 4 && pingFrequency > 0) {
      looper.ping(pingFrequency, userId);
    }
  }

  /**
   * This is invoked by the looper thread when a connection may need to be started
   */
  protected void refreshRegistrationIfNeeded() {
    if (context == null) {
      LOG.warn("internalRefreshRegistration mContext is null", null);
      return;
    }

    final BaseAccount account = AppComponents.accountManager().getAccount(userId);
    if (account == null) {
      LOG.warn("refreshRegistration: Not logged in!", null);
      return;
    }

    try {
      // Only a disconnected client may start a connection; this keeps attempts from overlapping.
      if (state != 1) {
        if (DEBUG) {
          LOG.debug("refreshRegistration doing nothing because state is " + androidx.appcompat.view.menu.a_2.socketStateName(state), null);
        }
        return;
      }

      final boolean isGCMAvailable = EvernoteGCM.getInstance().isGcmAvailable();
      if (isGCMAvailable) {
        if (DEBUG) {
          LOG.debug("refreshRegistration doing nothing because GCM is available", null);
        }
        return;
      }

      /**
       * Make sure we don't make futile connection attempts
       * 1. Increment the count
       * 2. If this is the 10th attempt or greater, record the time of the first try, if we haven't already done so.
       * 3. If we are still within the period, do nothing.  Otherwise, reset the first attempt time
       */
      connectAttemptCount++;
      // From the tenth attempt on, tries are suppressed until the window ends; after it, both
      // counters reset and this attempt goes ahead as if it were the first.
      if (connectAttemptCount >= 10) {
        if (firstConnectAttemptTime == 0) {
          firstConnectAttemptTime = System.currentTimeMillis();
        }

        if (firstConnectAttemptTime >= (System.currentTimeMillis() - RECONNECT_WINDOW_MS)) {
          if (DEBUG) {
            LOG.debug("refreshRegistration doing nothing because mConnectAttemptCount is " + connectAttemptCount, null);
          }
          return;
        }
        /**
         * This reset the count
         */
        firstConnectAttemptTime = 0;
        connectAttemptCount = 0;

        if (DEBUG) {
          LOG.debug("refreshRegistration reset connection attempt count", null);
        }
      }

      if (!haveRecentMessages()) {
        if (DEBUG) {
          LOG.debug("refreshRegistration doing nothing because no recent messages", null);
        }
        return;
      }

      // Set before connecting so onOpen accepts the open; an early return below puts the state
      // back to 1.
      state = 2;

      String wsUri = account.getInfo().getWebSocketUrl();
      if (wsUri == null) {
        // When there is no socket URL yet, the session URLs are refreshed once and read again
        // before giving up.
        EvernoteService.getSession2(context, account.getInfo()).refreshUrls();
        wsUri = account.getInfo().getWebSocketUrl();
        if (wsUri == null) {
          LOG.warn("No web socket uri!", null);
          state = 1;
          return;
        }
      }

      webSocket.connect(URI.create(wsUri), this);

    } catch (Exception e) {
      // Any failure while setting up resets to disconnected so a later refresh can retry.
      LOG.error("Error initializing web sockets", e);
      state = 1;
    }
  }

  public void refreshRegistration() {
    if (context == null) {
      LOG.warn("refreshRegistration mContext is null", null);
      return;
    }

    /**
     * Don't refresh if they have GCM push.
     */
    final boolean isGCMAvailable = EvernoteGCM.getInstance().isGcmAvailable();

    /**
     * This is a very important check.  If we're shutting down, we'd better not re-initiate !
     */
    if (!isGCMAvailable && state == 1) {
      looper.refreshRegistration(userId);
    }
  }

  /**
   * Use a looper to serialize attempts to connect
   */
  private static final class LooperThread extends Thread {
    private final Object lock = new Object();
    /**
     * Use a looper to send message as well
     */
    private volatile Handler handler;

    /**
     * This flag indicates that the handler is null but we do have a request to refresh registration pending
     */
    private boolean refreshPending;

    private int pendingUserId;

    /**
     * The ping is delayed by pingFrequency seconds; for example, 30 gives a 30,000 ms delay.
     */
    public void ping(short pingFrequency, int userId) {
      if (handler == null) {
        LOG.warn("Tried to ping, but no handler.  How did this happen?", null);
        return;
      }
      // arg1 carries the user id so handleMessage looks up this client's account.
      handler.sendMessageDelayed(handler.obtainMessage(1, userId, 0, Short.valueOf(pingFrequency)), TimeUnit.SECONDS.toMillis(pingFrequency));
    }

    public void disconnect(int userId) {
      if (handler == null) {
        LOG.warn("Tried to disconnect, but no handler.  How did this happen?", null);
        return;
      }
      handler.sendMessage(handler.obtainMessage(3, userId, 0));
    }

    public void refreshRegistration(int userId) {

      // The lock pairs with the one in run(): a request made before the handler exists sets
      // refreshPending, and run() replays it once the handler is in place.
      synchronized (lock) {
        if (handler == null) {
          if (DEBUG) {
            LOG.debug("Refresh registration ... handler not ready", null);
          }
          /**
           * Handler may not yet be ready.  Set a flag and handle that below.
           */
          refreshPending = true;
          pendingUserId = userId;
          return;
        }
      }

      handler.sendMessage(handler.obtainMessage(2, userId, 0));
    }

    @Override
    public void run() {
      Looper.prepare();
      handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

          if (DEBUG) {
            LOG.debug("LooperThread handleMessage of " + msg.what, null);
          }

          /**
           * All requests run in the context of a particular account
           */
          int userId = msg.arg1;

          final BaseAccount account = AppComponents.accountManager().getAccount(userId);
          if (account == null) {
            if (DEBUG) {
              LOG.debug("LooperThread no account", null);
            }
            return;
          }

          // 1 = ping, 2 = connect, 3 = disconnect
          switch (msg.what) {
            case 1:
              clients.get(account.getUserId()).ping();
              break;
            case 2:
              clients.get(account.getUserId()).refreshRegistrationIfNeeded();
              break;
            case 3:
              clients.get(account.getUserId()).disconnectConnection();
              break;
            default:
              LOG.warn("Looper received an unexpected message: " + msg.what, null);
              break;
          }
        }
      };

      synchronized (lock) {
        /**
         * If there was a refresh request before we are ready, process it now
         */
        if (refreshPending) {
          if (DEBUG) {
            LOG.debug("Looper thread ready and requesting refresh registration", null);
          }
          // Called inside the lock; the handler is set by now, so this queues the pending request
          // instead of setting the flag again.
          refreshRegistration(pendingUserId);
        }
      }

      Looper.loop();
    }
  }
}
