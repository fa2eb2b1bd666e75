/*
 * Runs script commands in a WebView one at a time and queues any that arrive while it is
 * uninitialized or busy. Callers submit commands. initialize runs the content script directly and
 * marks the executor busy. Each drainNext call then either dispatches the next queued command or,
 * when the queue is empty, marks the executor idle so the next submit runs at once. Scripts always
 * execute on the main thread, posted through a main-looper handler when needed. Once SHUTDOWN is
 * dispatched, the WebView is shut down and every later submit is dropped.
 */
package com.evernote.note.composer.richtext.script;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.AppComponents;
import com.evernote.util.StringUtils;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import logging.Logger2;

public class WebViewScriptExecutor implements Handler.Callback
{
    protected static final Logger2 LOG = Logger2.create(WebViewScriptExecutor.class);

    /**
     * Sentinel that dispatch compares by identity: it shuts the WebView down instead of running a
     * script, and its order is the lowest int.
     */
    public static final ScriptCommand SHUTDOWN = new ScriptCommand(Integer.MIN_VALUE)
    {
        @Override
        String getScript()
        {
            throw new IllegalStateException("this should not get called");
        }
    };

    // executor states
    private static final int STATE_ISOLATED = 1;
    private static final int STATE_IDLE = 2;
    private static final int STATE_BUSY = 3;
    private static final int STATE_SHUTDOWN = 4;

    /**
     * Shared by all executors: once evaluateJavascript throws IllegalStateException, every later
     * script in any instance goes through loadUrl.
     */
    protected static boolean sForceUseLoadUrl = false;
    private final String initScript;
    private final EnWebView webView;
    /**
     * Starts isolated so that commands queue until initialize runs; it is read and written only
     * inside synchronized methods.
     */
    private int state = STATE_ISOLATED;
    /**
     * FIFO of commands waiting for drainNext, kept in submission order; reset discards it.
     */
    private final Queue<ScriptCommand> queue = new LinkedList<>();
    /**
     * Bound to the main looper so that handleMessage runs posted scripts on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    private void dispatch(ScriptCommand command)
    {
        // Checked before getScript is called, because the sentinel's getScript throws.
        if (command == SHUTDOWN)
        {
            state = STATE_SHUTDOWN;
            // A failing shutdown is logged and swallowed; the state is already SHUTDOWN, so later
            // submits are still dropped.
            try
            {
                webView.shutdown();
            } catch (Throwable e)
            {
                LOG.error("Failed to shutdown webview", e);
            }
        } else
        {
            runScript(command.getScript());
        }
    }

    @SuppressLint("NewApi")
    private void runScript(final String script)
    {
        // Set to busy before posting as well, so commands submitted in the meantime are queued
        // instead of run directly.
        state = STATE_BUSY;

        if (!DisplayUtils.isMainThread())// not on the main thread: post the script there
        {
            LOG.debug("Posting script for execution on the main thread", null);
            handler.sendMessage(handler.obtainMessage(0, script));
        } else
        {
            LOG.debug("executing js: " + sanitizeForLog(script), null);
            // The script is wrapped in try/catch so a thrown error goes to console.error and the
            // init script appended after it still runs. U+2029, the zero-width characters and the
            // BOM are removed, and U+2028 becomes a literal backslash-n, because these separators
            // can end a line inside JavaScript source.
            final String processedJs = String.format(Locale.US, "try{%s}catch(ex){console.error(ex);};%s;", script, initScript)
                .replaceAll("[\u2029\u200b\u200c\u200d\ufeff]", "")
                .replaceAll("[\u2028]", "\\\\n");
            if (sForceUseLoadUrl)
            {
                LOG.debug("sForceUseLoadUrl: " + sanitizeForLog(script), null);
                // Percent signs become %25 so that URL decoding of the javascript: URL restores
                // them; for example, 50% is sent as 50%25.
                webView.loadUrl(new StringBuilder().append("javascript:").append(processedJs.replace("%", "%25")).toString());
            } else
            {
                try
                {
                    LOG.debug("evaluateJavascript: " + sanitizeForLog(script), null);
                    webView.evaluateJavascript(processedJs, null);
                } catch (IllegalStateException e)
                {
                    LOG.error("evaluateJavascript failed, falling back to loadUrl", e);
                    sForceUseLoadUrl = true;
                    runScript(script);
                }
            }
        }
    }

    /**
     * Checks run in order and the first match wins, so EN.setup(auth) logs as EN.setup. plainText
     * is matched case-sensitively and the rest ignore case; find scripts are masked only when the
     * feature flag disallows logging them.
     */
    private String sanitizeForLog(String script)
    {
        if (script.contains("plainText"))
        {
            return "********";
        } else
        {
            if (StringUtils.indexOfIgnoreCase(script, ".setup") != -1)
            {
                return "EN.setup";
            } else if (StringUtils.indexOfIgnoreCase(script, "auth") != -1)
            {
                return "auth";
            } else if (StringUtils.indexOfIgnoreCase(script, "rte.content") != -1)
            {
                return "rte.content";
            } else if (!AppComponents.features().isFindScriptLoggable() && StringUtils.indexOfIgnoreCase(script, "find") != -1)
            {
                return "find";
            } else if (StringUtils.indexOfIgnoreCase(script, "paste") != -1)
            {
                return "paste";
            } else
            {
                return script;
            }
        }
    }

    public WebViewScriptExecutor(EnWebView enWebView, String initScript)
    {
        this.webView = enWebView;
        this.initScript = initScript;
    }

    /**
     * Drops the command after shutdown, dispatches it immediately when idle, and queues it while
     * isolated or busy.
     */
    public synchronized void submit(ScriptCommand scriptCommand)
    {
        switch (state)
        {
        case STATE_SHUTDOWN: // we won't run anything
            LOG.error("Command submitted after shutdown: " + scriptCommand, null);
            break;
        case STATE_IDLE: // no command was running, run this directly
            LOG.debug("executing directly", null);
            dispatch(scriptCommand);
            break;
        case STATE_ISOLATED:
        case STATE_BUSY:// queue for later
            queue.add(scriptCommand);
            break;
        }
    }

    /**
     * When the executor is already initialized and recreate is false, this only warns. Otherwise
     * the content script runs directly, ahead of any queued commands, which stay queued; the state
     * becomes busy until drainNext.
     */
    public synchronized void initialize(String contentScript, boolean recreate)
    {
        boolean initialized;
        synchronized (this)
        {
            initialized = state != STATE_ISOLATED;
        }
        // already initialized and no re-initialization was requested
        if (initialized && !recreate)
        {
            LOG.warn("this executor was already initialized", null);
        } else // initialize directly, so the init code gets run before any others
        {
            LOG.debug("executing init script", null);
            runScript(contentScript);
        }
    }

    public synchronized boolean isShutDown()
    {
        return state == STATE_SHUTDOWN;
    }

    /**
     * Advances the queue by one step: it dispatches one command, which leaves the executor busy or
     * shut down, or it marks the executor idle when nothing is queued.
     */
    public synchronized void drainNext()
    {
        if (state == STATE_SHUTDOWN)
        {
            LOG.error("Webview is shut down, we should not be here", null);
        } else if (queue.isEmpty())
        {
            state = STATE_IDLE;
        } else
        {
            LOG.debug("executing from queue", null);
            dispatch(queue.remove());
        }
    }

    /**
     * Returns to isolated and discards queued commands, including a queued SHUTDOWN, so new
     * commands queue until initialize runs again.
     */
    public synchronized void reset()
    {
        state = STATE_ISOLATED;
        queue.clear();
    }

    @Override
    public synchronized boolean handleMessage(Message msg)
    {
        // runScript always sets the state to busy; restoring the saved state keeps the posted
        // execution from changing it.
        final int previousState = state;
        runScript((String) msg.obj);
        state = previousState;
        return true;
    }
}
