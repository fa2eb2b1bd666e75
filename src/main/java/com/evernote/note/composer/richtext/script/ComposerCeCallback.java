package com.evernote.note.composer.richtext.script;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.client.BaseAccount;

import app.contract.ResultCallback;
import logging.Logger2;

/**
 * The bridge between the app and the web editor. Commands go to the page as scripts built by
 * {@link CeJavascriptCommand.CommandBuilder}; each script reports back through this object, which
 * the page sees as "noteEditor" (commandExecuted / sendData / sendState / commandEnabled with the
 * command's id), and the answer is handed to the command's callback on the main thread. Events the
 * editor raises (onEvent(name, json)) are parsed and handed to the event listener.
 */
public class ComposerCeCallback implements CeCommandExecutor {

    protected static final Logger2 LOG = Logger2.forClass(ComposerCeCallback.class);

    /** The name the page knows this bridge by. */
    public static final String JS_INTERFACE_NAME = "noteEditor";

    /** Receives the events the editor raises. */
    public interface EventListener {
        void onEditorEvent(CeEvent event);
    }

    private final ActivityTrace activityTrace;
    private final CeJavascriptEventParser eventParser;
    private final Handler handler;
    private final CeWebView webView;
    private final ClipboardHandler clipboardHandler;
    private final Activity activity;
    private final BaseAccount account;
    private final PlayServicesChecker playServicesChecker;
    /** A bridge that also gets the events this one does not handle (null for the note editor's). */
    private final ComposerCeCallback parent;

    private final SparseArray<ResultCallback<Object>> pending = new SparseArray<>();
    private EventListener eventListener;
    private boolean active = true;

    public ComposerCeCallback(ActivityTrace activityTrace, CeJavascriptEventParser eventParser, Handler handler,
                              CeWebView webView, ClipboardHandler clipboardHandler, Activity activity,
                              BaseAccount account, PlayServicesChecker playServicesChecker,
                              @Nullable ComposerCeCallback parent) {
        this.activityTrace = activityTrace;
        this.eventParser = eventParser;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.webView = webView;
        this.clipboardHandler = clipboardHandler;
        this.activity = activity;
        this.account = account;
        this.playServicesChecker = playServicesChecker;
        this.parent = parent;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public CeWebView getWebView() {
        return webView;
    }

    public Activity getActivity() {
        return activity;
    }

    public BaseAccount getAccount() {
        return account;
    }

    public ClipboardHandler getClipboardHandler() {
        return clipboardHandler;
    }

    public PlayServicesChecker getPlayServicesChecker() {
        return playServicesChecker;
    }

    // ------------------------------------------------------------------ commands

    /** Runs the command; the callback (may be null) gets 0 once the editor has executed it. */
    public void sendCommand(@NonNull CeJavascriptCommand.CommandBuilder builder, boolean saveState,
                            @Nullable ResultCallback<?> callback) {
        run(builder.buildExec(), callback);
    }

    public void executeCommand(@NonNull CeJavascriptCommand.CommandBuilder builder, boolean saveState,
                               @Nullable ResultCallback<?> callback) {
        run(builder.buildExec(), callback);
    }

    /** Runs the command's state query; the callback gets the state the editor reports (a Boolean). */
    public void executeCommandWithStatus(@NonNull CeJavascriptCommand.CommandBuilder builder, boolean async,
                                         @Nullable ResultCallback<?> callback) {
        run(builder.buildQueryState(), callback);
    }

    /** Runs the command's value query; the callback gets the value the editor reports. */
    public void executeCommandForResult(@NonNull CeJavascriptCommand.CommandBuilder builder, boolean async,
                                        @Nullable ResultCallback<? super String> callback) {
        run(builder.buildQueryValue(), new TextAnswer(callback));
    }

    public void queryCommandValue(@NonNull CeJavascriptCommand.CommandBuilder builder, boolean async,
                                  @Nullable ResultCallback<? super String> callback) {
        run(builder.buildQueryValue(), new TextAnswer(callback));
    }

    /** Whether the command can be used now (a Boolean for the callback). */
    public void queryCommandEnabled(@NonNull CeJavascriptCommand.CommandBuilder builder,
                                    @Nullable ResultCallback<?> callback) {
        run(builder.buildQueryEnabled(), callback);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void execute(@NonNull CeJavascriptCommand.CommandBuilder builder, boolean addErrorCallback,
                        @Nullable ResultCallback callback) {
        run(builder.buildQueryValue(), callback);
    }

    /** Puts the block inserter at the cursor (e.g. for a recording about to be attached). */
    public void placeInsertBlock() {
        sendCommand(new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.PLACE_INSERT_BLOCK), true, null);
    }

    /** Tells the editor whether its page is the active one. */
    public void setActive(boolean active) {
        this.active = active;
        sendCommand(new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.ACTIVE).setData(active), false, null);
    }

    public boolean isActive() {
        return active;
    }

    public void focus() {
        sendCommand(new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.FOCUS), false, null);
    }

    public void blur() {
        sendCommand(new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.BLUR), false, null);
    }

    /** Hands a value answer on as text (what value queries promise their callers). */
    private static final class TextAnswer implements ResultCallback<Object> {
        private final ResultCallback<? super String> callback;

        TextAnswer(ResultCallback<? super String> callback) {
            this.callback = callback;
        }

        @Override
        public void accept(Object value) {
            if (callback != null) {
                callback.accept(value == null ? null : String.valueOf(value));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void run(final CeJavascriptCommand command, @Nullable ResultCallback<?> callback) {
        if (callback != null) {
            synchronized (pending) {
                pending.put(command.getOrder(), (ResultCallback<Object>) callback);
            }
        }
        LOG.debug("run: " + command, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.evaluateJavascript(command.getScript(), null);
                }
            }
        });
    }

    // ------------------------------------------------------------------ called by the page

    @JavascriptInterface
    public void commandExecuted(int id) {
        deliver(id, 0);
    }

    @JavascriptInterface
    public void sendData(int id, String value) {
        deliver(id, convert(value));
    }

    @JavascriptInterface
    public void sendState(int id, String value) {
        deliver(id, convert(value));
    }

    @JavascriptInterface
    public void commandEnabled(int id, boolean enabled) {
        deliver(id, enabled);
    }

    /** An event raised by the editor, as its name and JSON payload. */
    @JavascriptInterface
    public void onEvent(final String name, final String payload) {
        handleJsCallback(name, payload != null, false, false);
        final CeEvent event = eventParser == null || name == null ? null : eventParser.parse(name, payload);
        if (event == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event);
            }
        });
    }

    /** Hands a parsed event to the listener, or to the parent bridge when there is none. */
    public void dispatch(CeEvent event) {
        if (eventListener != null) {
            eventListener.onEditorEvent(event);
        } else if (parent != null) {
            parent.dispatch(event);
        }
    }

    /** Notes a callback of the page (name; whether it carried data) in the trace and the log. */
    protected void handleJsCallback(String name, boolean hasData, boolean fromUser, boolean async) {
        LOG.debug("js callback " + name + " data=" + hasData + " user=" + fromUser + " async=" + async, null);
        if (activityTrace != null) {
            activityTrace.onEditorCallback(name, hasData);
        }
    }

    private void deliver(int id, final Object value) {
        final ResultCallback<Object> callback;
        synchronized (pending) {
            callback = pending.get(id);
            pending.remove(id);
        }
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.accept(value);
            }
        });
    }

    /** The page's answer as Boolean, Integer or (else) the text itself; null for null/undefined. */
    static Object convert(String value) {
        if (value == null || "null".equals(value) || "undefined".equals(value)) {
            return null;
        }
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.valueOf(value);
        }
        if (value.matches("-?\\d{1,9}")) {
            return Integer.valueOf(value);
        }
        return value;
    }
}
