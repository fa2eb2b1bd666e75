/*
 * Receives Base64-encoded Thrift messages from page JavaScript and dispatches them to a lazily
 * created DrasaNexListener built around the given DrasaNexManager. handleJavascriptEvent decodes
 * each message and wraps the bytes in an in-memory transport read with the binary protocol.
 * MainAppProcessor then invokes the matching MainAppIface method.
 */
package com.evernote.engine.comm;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import app.drasanex.DrasaNexListener;
import app.drasanex.DrasaNexManager;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.edam.communicationengine.clientv2.MainAppIface;
import com.evernote.edam.communicationengine.clientv2.MainAppProcessor;
import com.evernote.thrift.protocol.BinaryProtocol;
import com.evernote.thrift.transport.StreamTransport;
import com.evernote.ui.helper.BaseHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DrasaNexJavascriptBridge extends BaseHelper {
    protected static final Logger2 log = Logger2.forClass(DrasaNexJavascriptBridge.class);
    private static final boolean debugMode = !Evernote.isBillingEnabled();

    private MainAppIface mainAppIface;
    private DrasaNexManager drasaNex;

    public DrasaNexJavascriptBridge(DrasaNexManager drasaNex) {
        this.drasaNex = drasaNex;
    }

    @Nullable
    public DrasaNexListener getDrasaNexClientHandler() {
        // The cast assumes the cached interface is always a DrasaNexListener, the only type
        // getMainAppIface creates.
        return (DrasaNexListener) getMainAppIface();
    }

    /**
     * Creates the listener on the first call and caches it. While the constructor's manager is
     * null it returns null, and it tries again on each later call.
     */
    @Nullable
    public MainAppIface getMainAppIface() {
        if (mainAppIface == null) {
            if (debugMode) {
                log.debug("getMainAppIface - initializing new DrasaNexClientHandler", null);
            }

            if (drasaNex != null) {
                mainAppIface = new DrasaNexListener(drasaNex);
            } else {
                log.warn("getMainAppIface - mDrasaNex is null!", null);
            }
        }

        return mainAppIface;
    }

    @JavascriptInterface
    public void handleJavascriptEvent(final String requestMessage) {
        try {
            // Any decode, parse or handler failure is caught below and logged with the raw
            // message; nothing is returned to the page.
            byte[] encoded = Base64.decode(requestMessage, Base64.DEFAULT);

            StreamTransport imem = new StreamTransport(new ByteArrayInputStream(encoded),
                    new ByteArrayOutputStream(1024));

            BinaryProtocol protocol = new BinaryProtocol(imem, false, true);
            new MainAppProcessor(getMainAppIface()).process(protocol, protocol);

        } catch (Exception e) {
            log.error("handleJavascriptEvent - exception thrown processing message = " + requestMessage, e);
        }
    }

}
