// Stand-in for the vendor's in-app messaging engine client: decodes one Thrift message from the
// engine, calls the matching MainAppIface method and, for a two-way call, writes the reply (the
// same wire layout CommEngineClient writes: arguments numbered from 1, placements by name).
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

import commdata.AnalyticsEvent;
import commdata.CommPlacement;
import commdata.MessageRequest;
import commdata.ShowRequest;

public class MainAppProcessor {

    /** Error code a reply carries for a method the app does not have. */
    private static final int UNKNOWN_METHOD = 1;

    private final MainAppIface iface;

    public MainAppProcessor(MainAppIface iface) {
        this.iface = iface;
    }

    /** Handles one message read from in; returns false when it named no known method. */
    public boolean process(TProtocol in, TProtocol out) throws TException {
        TMessage msg = in.readMessageBegin();
        boolean known = true;
        switch (msg.name) {
            case "dismissMessage":
                iface.dismissMessage(placement((String) readArg(in, TType.STRING, null)));
                break;
            case "fetchHtml":
                iface.fetchHtml((String) readArg(in, TType.STRING, null));
                break;
            case "log":
                iface.log((String) readArg(in, TType.STRING, null));
                break;
            case "placementsAvailable":
                iface.placementsAvailable(placements((List<?>) readArg(in, TType.LIST, null)));
                break;
            case "sendAnalyticsEvent":
                iface.sendAnalyticsEvent((AnalyticsEvent) readArg(in, TType.STRUCT, new AnalyticsEvent()));
                break;
            case "show":
                iface.show((ShowRequest) readArg(in, TType.STRUCT, new ShowRequest()));
                break;
            case "getMessages":
                iface.getMessages((MessageRequest) readArg(in, TType.STRUCT, new MessageRequest()));
                break;
            default:
                TProtocolUtil.skip(in, TType.STRUCT, Integer.MAX_VALUE);
                known = false;
        }
        in.readMessageEnd();
        if (msg.type == TMessageType.CALL) {
            if (known) {
                out.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
            } else {
                out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                out.writeFieldBegin(new TField("message", TType.STRING, (short) 1));
                out.writeString("Invalid method name: '" + msg.name + "'");
                out.writeFieldEnd();
                out.writeFieldBegin(new TField("type", TType.I32, (short) 2));
                out.writeI32(UNKNOWN_METHOD);
                out.writeFieldEnd();
            }
            out.writeFieldStop();
            out.writeMessageEnd();
            out.a().flush();
        }
        return known;
    }

    /**
     * Reads the argument struct and returns its field 1 when that has the expected type (else
     * null): a string as is, a list as a list of strings, a struct read into the given one.
     */
    private static Object readArg(TProtocol in, byte type, Object struct) throws TException {
        Object value = null;
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == type) {
                if (type == TType.STRING) {
                    value = in.readString();
                } else if (type == TType.LIST) {
                    TList list = in.readListBegin();
                    List<String> names = new ArrayList<>(list.size);
                    for (int i = 0; i < list.size; i++) {
                        if (list.elemType == TType.STRING) {
                            names.add(in.readString());
                        } else {
                            TProtocolUtil.skip(in, list.elemType, Integer.MAX_VALUE);
                        }
                    }
                    in.readListEnd();
                    value = names;
                } else {
                    // The engine's data types are Thrift structs that read themselves.
                    ((TBase<?>) struct).read(in);
                    value = struct;
                }
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            in.readFieldEnd();
        }
        return value;
    }

    private static CommPlacement placement(String name) {
        if (name == null) {
            return null;
        }
        for (CommPlacement placement : CommPlacement.values()) {
            if (placement.name().equals(name)) {
                return placement;
            }
        }
        return null;
    }

    private static List<CommPlacement> placements(List<?> names) {
        List<CommPlacement> result = new ArrayList<>();
        if (names != null) {
            for (Object name : names) {
                CommPlacement placement = placement((String) name);
                if (placement != null) {
                    result.add(placement);
                }
            }
        }
        return result;
    }
}
