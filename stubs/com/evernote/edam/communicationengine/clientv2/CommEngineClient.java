// Stand-in for the vendor's in-app messaging engine client: sends the app's calls to the engine as
// one-way Thrift messages (an argument struct whose fields are numbered from 1; a placement goes
// as its name) and flushes the transport after each. No engine answers; the client reads nothing.
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import commdata.CommPlacement;
import commdata.MessageList;
import commdata.SyncRequest;

public class CommEngineClient {

    private static final TField PLACEMENT_FIELD = new TField("placement", TType.STRING, (short) 1);
    private static final TField ACTION_FIELD = new TField("action", TType.STRING, (short) 2);
    private static final TField REQUEST_FIELD = new TField("request", TType.STRUCT, (short) 1);
    private static final TField MESSAGES_FIELD = new TField("messages", TType.STRUCT, (short) 1);
    private static final TField URI_FIELD = new TField("uri", TType.STRING, (short) 1);
    private static final TField HTML_FIELD = new TField("html", TType.STRING, (short) 2);

    private final TProtocol oprot;
    private int seqid;

    public CommEngineClient(TProtocol prot) {
        this.oprot = prot;
    }

    /** Starts the engine with the app's settings. */
    public synchronized void c(SyncRequest request) throws TException {
        begin("sync");
        writeStruct(REQUEST_FIELD, request);
        end();
    }

    /** Tells the engine the message of a placement is on screen. */
    public synchronized void d(CommPlacement placement) throws TException {
        sendPlacement("placementIsVisible", placement);
    }

    /** Tells the engine the user dismissed the message of a placement. */
    public synchronized void e(CommPlacement placement) throws TException {
        sendPlacement("placementWasDismissed", placement);
    }

    /** Tells the engine a placement will not be shown. */
    public synchronized void f(CommPlacement placement) throws TException {
        sendPlacement("placementWillNotBeVisible", placement);
    }

    /** Hands the engine the messages the server returned. */
    public synchronized void g(MessageList messages) throws TException {
        begin("messagesReceived");
        writeStruct(MESSAGES_FIELD, messages);
        end();
    }

    /** Asks the engine for a message for a placement. */
    public synchronized void h(CommPlacement placement) throws TException {
        sendPlacement("requestPlacement", placement);
    }

    /** Reports a user action taken on the message of a placement. */
    public synchronized void i(CommPlacement placement, String action) throws TException {
        begin("userAction");
        writePlacement(placement);
        writeString(ACTION_FIELD, action);
        end();
    }

    /** Answers the engine's fetchHtml call with the page it asked for. */
    public synchronized void htmlFetched(String uri, String html) throws TException {
        begin("htmlFetched");
        writeString(URI_FIELD, uri);
        writeString(HTML_FIELD, html);
        end();
    }

    private void sendPlacement(String method, CommPlacement placement) throws TException {
        begin(method);
        writePlacement(placement);
        end();
    }

    private void begin(String method) throws TException {
        oprot.writeMessageBegin(new TMessage(method, TMessageType.ONEWAY, ++seqid));
    }

    private void end() throws TException {
        oprot.writeFieldStop();
        oprot.writeMessageEnd();
        oprot.a().flush();
    }

    private void writePlacement(CommPlacement placement) throws TException {
        if (placement != null) {
            writeString(PLACEMENT_FIELD, placement.name());
        }
    }

    private void writeString(TField field, String value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(field);
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
    }

    /** The engine's data types are Thrift structs that write themselves. */
    private void writeStruct(TField field, Object struct) throws TException {
        if (struct != null) {
            oprot.writeFieldBegin(field);
            ((TBase<?>) struct).write(oprot);
            oprot.writeFieldEnd();
        }
    }
}
